/*
 * Turns provider changes on the adapter's cursor into a requery: each change posts the same
 * ObserverNotifier to the handler, which then sends what 0 to AdapterHandler.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.database.ContentObserver;
import android.os.Handler;

class MailContentObserver extends ContentObserver {
	
	final MailCursorAdapter adapter ;
	Handler handler;
	private Runnable notifyRunnable = new ObserverNotifier( this );
	
	public MailContentObserver(MailCursorAdapter adapter, Handler handler) {
		super(handler);
		this.adapter	= adapter	;
		this.handler	= handler	;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		// Changes that arrive after the cursor has been cleared or closed are ignored.
		if ((adapter.cursor != null) && (!adapter.cursor.isClosed())){
			handler.post(notifyRunnable);
		}
		super.onChange(selfChange);
	}
	
}
