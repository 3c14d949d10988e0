/*
 * Relays a content change to the observer's handler as an empty what 0 message, which starts the
 * requery.
 */
package com.cmcc.jx.ict.contact.mailbox;

class ObserverNotifier implements Runnable {

	final MailContentObserver observer;
	
	ObserverNotifier	( MailContentObserver observer ) {
		this.observer	= observer; 
	}
	
	@Override
	public void run() {
		observer.handler.sendEmptyMessage( 0 );
	}
	
}
