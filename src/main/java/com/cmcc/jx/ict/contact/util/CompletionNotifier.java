/*
 * Runnable that, once posted to a handler, tells the SMS send listener that the whole batch has
 * finished by calling onComplete.
 */
package com.cmcc.jx.ict.contact.util;

class CompletionNotifier implements Runnable {
    final SmsBatchSender sender;
    private final Util.Device.onSmsSendListener listener;

    CompletionNotifier(SmsBatchSender sender,
	    Util.Device.onSmsSendListener listener) {
	this.sender = sender;
	this.listener = listener;
    }

    @Override
    public void run() {
	listener.onComplete();
    }
}
