/*
 * Receives message 0 and refreshes the picker in place: it requeries the adapter's current cursor
 * and redraws the list.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0, sent by ContactObserver once the picker's rows changed in the provider, requeries
 * the picker's cursor and redraws the list.
 */
class SelectRefreshHandler extends Handler {
	final ContactSelectAdapter adapter;

	SelectRefreshHandler(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skips the refresh when the cursor is null or already closed, for example after
		// changeCursor has replaced it.
		if (msg.what == 0 && adapter.cursor != null && !adapter.cursor.isClosed()) {
			adapter.cursor.requery();
			adapter.notifyDataSetChanged();
		}
	}
}
