/*
 * Runnable posted to a handler before each message is sent; it passes the recipient's display name
 * to the listener's onProgress on the handler's thread.
 */
package com.cmcc.jx.ict.contact.util;

class ProgressNotifier implements Runnable {
    private final Util.Device.onSmsSendListener listener;
    private final String message;
    final SmsBatchSender sender;

    ProgressNotifier(SmsBatchSender sender,
	    Util.Device.onSmsSendListener listener, String message) {
	this.sender = sender;
	this.listener = listener;
	this.message = message;
    }

    @Override
    public void run() {
	listener.onProgress(message);
    }
}
