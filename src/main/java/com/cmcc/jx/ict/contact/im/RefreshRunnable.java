/*
 * The delayed step of the debounce: sends what 0 to the adapter's handler, which starts the
 * requery.
 */
package com.cmcc.jx.ict.contact.im;

class RefreshRunnable implements Runnable {
	final CursorContentObserver observer;

	RefreshRunnable(CursorContentObserver observer) {
		this.observer = observer;
	}

	public void run() {
		observer.handler.sendEmptyMessage(0);
	}
}
