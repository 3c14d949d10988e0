/*
 * Debounces content changes for ContactSelectAdapter into message 0 on its handler.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.ContentObserver;
import android.os.Handler;

class ContactObserver extends ContentObserver {
	private Runnable notifyRunnable = new DelayedNotifyRunnable(this);
	final ContactSelectAdapter adapter;
	Handler handler;

	public ContactObserver(ContactSelectAdapter adapter, Handler handler) {
		super(handler);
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
			// Removing then reposting makes a burst of changes yield one message, 1 second after
			// the last; nothing is queued while the cursor is null or closed.
			handler.removeCallbacks(notifyRunnable);
			handler.postDelayed(notifyRunnable, 1 * 1000);
		}
		super.onChange(selfChange);
	}
}
