/*
 * Stand-in for aSmack's XMPPException: the message of a stream error is "stream:error (<condition>)"
 * (ConnectionStateListener compares it), and XMPPErrorException carries a stanza error whose message
 * is its text, else its condition (CMMessageManager compares it with "recipient-unavailable").
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPException extends Exception {

    public XMPPException(String message) {
        super(message);
    }

    public static class XMPPErrorException extends XMPPException {

        private final XMPPError error;

        public XMPPErrorException(XMPPError error) {
            super(error.toString());
            this.error = error;
        }

        public XMPPError getXMPPError() {
            return error;
        }
    }
}
