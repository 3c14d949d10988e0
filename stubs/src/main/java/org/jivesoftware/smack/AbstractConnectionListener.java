/*
 * Stand-in for aSmack's AbstractConnectionListener (and the ConnectionListener it implements): the
 * three events the IM SDK handles. This stand-in does not reconnect by itself, so
 * reconnectionSuccessful is never called.
 */
package org.jivesoftware.smack;

public class AbstractConnectionListener {

    /** The connection was closed by XMPPConnection.disconnect(). */
    public void connectionClosed() {
    }

    /** The server ended the stream (e.g. "stream:error (conflict)") or the socket broke. */
    public void connectionClosedOnError(Exception e) {
    }

    public void reconnectionSuccessful() {
    }
}
