/*
 * Builds a SET IQ addressed to the configured XMPP service name, whose payload is an empty request
 * element in a receipts namespace.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.CMChatConfig;

import org.jivesoftware.smack.packet.IQ;

class ReceiptRequestIQ extends IQ {

	final MessageService service;
	
	public ReceiptRequestIQ(MessageService service) {
		this.service = service;
		setTo(CMChatConfig.ServerConfig.xmppServiceName);
		setType(IQ.Type.SET);
    }

    public CharSequence getChildElementXML() {
        return "<request xmlns='urn:cmcc:xmpp:receipts'/>";
    }

}
