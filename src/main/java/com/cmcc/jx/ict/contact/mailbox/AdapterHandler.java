/*
 * Drives the adapter's refresh on this handler's thread: what 0 posts a RequeryTask, which
 * requeries the cursor and sends what 1, and what 1 redraws the list.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.os.Handler;
import android.os.Message;

class AdapterHandler extends Handler {
	
	final MailCursorAdapter	adapter;
	
	AdapterHandler(MailCursorAdapter adaptor) {
		this.adapter	= adaptor;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// On this (the UI) thread: a requery on another thread moved the cursor under the
			// list while it drew its rows.
			post(new RequeryTask(this));
			break;
		case 1:
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
