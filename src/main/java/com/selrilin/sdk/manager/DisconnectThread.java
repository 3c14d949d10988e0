package com.selrilin.sdk.manager;

import com.selrilin.sdk.XMPPConnectionManager;

/**
 * Disconnects off the calling thread; a failure is only printed, so callers never learn whether it
 * worked.
 */
class DisconnectThread extends Thread {
    final CMAccountManager accountManager;
    
    DisconnectThread(final CMAccountManager cmAccountManager) {
        super();
        this.accountManager = cmAccountManager;
    }
    
    @Override
    public void run() {
        try {
            CMAccountManager.sLogger.d("release 断开连接操作   ");
            XMPPConnectionManager.getInstance().disconnect();
        }
        catch (Exception ex) {
            if (ex != null) {
                ex.printStackTrace();
            }
        }
    }
}
