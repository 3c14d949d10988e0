/*
 * Requeries the chat list's cursor off the main thread, then sends what 1 so the handler redraws
 * the list on its own thread.
 */
package com.cmcc.jx.ict.contact.im;

class RequeryRunnable implements Runnable {
	final AdapterRefreshHandler handler;

	RequeryRunnable(AdapterRefreshHandler handler) {
		this.handler = handler;
	}

	public void run() {
		handler.adapter.cursor.requery();
		handler.adapter.handler.sendEmptyMessage(1);
	}
}
