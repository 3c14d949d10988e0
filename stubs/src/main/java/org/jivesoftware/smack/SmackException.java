/*
 * Stand-in for aSmack's SmackException and the nested kinds the IM SDK catches or throws.
 */
package org.jivesoftware.smack;

public class SmackException extends Exception {

    public SmackException(String message) {
        super(message);
    }

    public SmackException(Throwable cause) {
        super(cause);
    }

    /** Sending on a connection that is not (or no longer) connected. */
    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    /** The TCP connection to the server could not be made. */
    public static class ConnectionException extends SmackException {
        public ConnectionException(Throwable cause) {
            super(cause);
        }
    }

    /** No answer arrived within the wait time. */
    public static class NoResponseException extends SmackException {
        public NoResponseException() {
            super("No response received within reply timeout");
        }
    }
}
