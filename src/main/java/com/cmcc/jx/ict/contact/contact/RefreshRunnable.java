/*
 * Re-runs the host fragment's adapter cursor query, then sends message 1 to the adapter's handler.
 */
package com.cmcc.jx.ict.contact.contact;

class RefreshRunnable implements Runnable {
	final ContactFragment host;

	RefreshRunnable(ContactFragment host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.adapter.cursor.requery();
		host.adapter.handler.sendEmptyMessage(1);
	}
}
