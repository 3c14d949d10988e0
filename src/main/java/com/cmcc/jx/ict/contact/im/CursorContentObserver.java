/*
 * Watches the chat list's cursor and debounces its changes: each change cancels any pending
 * refresh and schedules a new one a second later, so a burst of inserts ends in a single requery.
 */
package com.cmcc.jx.ict.contact.im;

import android.database.ContentObserver;
import android.os.Handler;

class CursorContentObserver extends ContentObserver {
	final ChatListAdapter adapter;

	private Runnable refreshTask = new RefreshRunnable(CursorContentObserver.this);

	Handler handler;

	public CursorContentObserver(ChatListAdapter adapter, Handler handler) {
		// Change callbacks arrive on the thread that builds this observer, and the refresh itself
		// goes through the adapter's handler.
		super(new Handler());
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		if (adapter.cursor != null && !adapter.cursor.isClosed()) {
			if (adapter.cursor != null && !adapter.cursor.isClosed()) {
				handler.removeCallbacks(refreshTask);
				handler.postDelayed(refreshTask, 1000);
			}
		}
		super.onChange(selfChange);
	}
}
