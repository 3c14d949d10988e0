/*
 * Reports a failed read-list request in the list's hint. This ends paging, because no further page
 * is requested.
 */
package com.cmcc.jx.ict.contact.im.notice;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The read list could not be fetched: says so in the list's hint.
 */
class ReadListErrorListener implements Response.ErrorListener {
	final NewsReadListActivity activity;

	ReadListErrorListener(NewsReadListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley error, network or server, gives the same message.
		activity.onFailed("网络错误，请稍后重试");
	}
}
