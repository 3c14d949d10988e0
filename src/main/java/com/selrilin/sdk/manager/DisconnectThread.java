package com.selrilin.sdk.manager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Disconnects off the calling thread; a failure is only printed, so callers never learn whether it
 * worked. The connection is the one of the logout (XMPPConnectionManager.detach), not whatever
 * connection a login started meanwhile.
 */
class DisconnectThread extends Thread {
    final CMAccountManager accountManager;
    private final XMPPConnection connection;
    
    DisconnectThread(final CMAccountManager cmAccountManager, XMPPConnection connection) {
        super();
        this.accountManager = cmAccountManager;
        this.connection = connection;
    }
    
    @Override
    public void run() {
        try {
            CMAccountManager.sLogger.d("release 断开连接操作   ");
            if (connection != null) {
                connection.disconnect();
            }
        }
        catch (Exception ex) {
            if (ex != null) {
                ex.printStackTrace();
            }
        }
    }
}
