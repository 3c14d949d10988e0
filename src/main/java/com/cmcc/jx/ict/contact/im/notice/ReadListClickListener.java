/*
 * Opens the read list of the notice the WebActivity shows.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.view.View;

/**
 * "阅读情况" on a notice's page: opens its read list.
 */
class ReadListClickListener implements View.OnClickListener {
	final WebActivity activity;

	ReadListClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openReadList();
	}
}
