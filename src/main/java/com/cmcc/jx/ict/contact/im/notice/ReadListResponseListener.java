/*
 * Receives one page's raw response and starts its parsing away from the UI thread, passing along
 * the page number.
 */
package com.cmcc.jx.ict.contact.im.notice;

import com.android.volley.Response;

/**
 * A page of the read list arrived: ReadListRunnable parses it off the UI thread; the page number
 * goes with it as its type.
 */
class ReadListResponseListener implements Response.Listener<String> {
	final NewsReadListActivity activity;
	private final int page;

	ReadListResponseListener(NewsReadListActivity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		// Starts a new thread for each page. The page number goes along as a string so onPage can
		// ask for the next one.
		new Thread(new ReadListRunnable(activity, response, String.valueOf(page))).start();
	}
}
