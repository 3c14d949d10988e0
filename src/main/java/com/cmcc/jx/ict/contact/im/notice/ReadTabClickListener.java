/*
 * Forwards clicks on one of the read list's two tabs to NewsReadListActivity.showTab. Each
 * listener holds a fixed flag, so two instances serve the two tabs.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.view.View;

/**
 * The 已读 / 未读 tabs of the read list.
 */
class ReadTabClickListener implements View.OnClickListener {
	final NewsReadListActivity activity;
	/**
	 * Fixed at construction: each click passes the same flag.
	 */
	private final boolean read;

	ReadTabClickListener(NewsReadListActivity activity, boolean read) {
		this.activity = activity;
		this.read = read;
	}

	@Override
	public void onClick(View v) {
		activity.showTab(read);
	}
}
