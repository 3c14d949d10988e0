/*
 * Posted by ContactObserver after its delay; sends empty message 0 to the observer's handler.
 */
package com.cmcc.jx.ict.contact.contact;

class DelayedNotifyRunnable implements Runnable {
	final ContactObserver observer;

	DelayedNotifyRunnable(ContactObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		observer.handler.sendEmptyMessage(0);
	}
}
