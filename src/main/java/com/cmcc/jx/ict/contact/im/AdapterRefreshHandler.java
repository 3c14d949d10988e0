/*
 * Receives the chat list's refresh messages: what 0 requeries the adapter's cursor on a new
 * thread, and what 1, sent back when that requery ends, redraws the list.
 */
package com.cmcc.jx.ict.contact.im;

import android.os.Handler;
import android.os.Message;

class AdapterRefreshHandler extends Handler {
	final ChatListAdapter adapter;

	AdapterRefreshHandler(ChatListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			new Thread(new RequeryRunnable(AdapterRefreshHandler.this)).start();
			break;
		case 1:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
