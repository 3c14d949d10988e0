/*
 * Delivers a parsed page's Bundle to NewsReadListActivity.onPage on the main thread.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes ReadListRunnable's report of a page to the read list on the UI thread.
 */
class ReadListHandler extends Handler {
	final NewsReadListActivity activity;

	ReadListHandler(NewsReadListActivity activity) {
		// Bound to the main looper, so onPage touches views on the UI thread whatever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.onPage(msg.getData());
	}
}
