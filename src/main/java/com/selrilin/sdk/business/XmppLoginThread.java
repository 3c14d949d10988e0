/*
 * Runs Login.doXMPPLoginServer off the calling thread, passing along the listener given at
 * construction.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;

class XmppLoginThread extends Thread {
	private final CMChatListener.OnCMListener listener;
	final Login login;

	XmppLoginThread(Login login, CMChatListener.OnCMListener xmppLoginListener) {
		this.login = login;
	
		this.listener = xmppLoginListener;
	}

	public void run() {
		login.doXMPPLoginServer(this.listener);
	}
}
