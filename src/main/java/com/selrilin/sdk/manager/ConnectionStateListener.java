/*
 * Reacts to Smack connection events and forwards them as codes 100–103 through the account
 * manager's mHandler, so listeners are notified on that handler's thread instead of Smack's. Each
 * close clears the online flag. Errors are classified by exact message text. A successful
 * reconnection restores login state, delivery receipts and presence before the listener hears of
 * it.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.business.MessageService;
import com.selrilin.sdk.entity.EnumLoginStatus;
import com.selrilin.sdk.utils.CMChatGlobalStorage;
import com.selrilin.sdk.utils.CMChatListener;

import org.jivesoftware.smack.AbstractConnectionListener;

class ConnectionStateListener extends AbstractConnectionListener {
    final CMAccountManager accountManager;
    private final CMChatListener.OnConnectionListener listener;
    
    ConnectionStateListener(final CMAccountManager cmAccountManager, final CMChatListener.OnConnectionListener listener) {
        super();
        this.accountManager = cmAccountManager;
        this.listener = listener;
    }
    
    @Override
    public void connectionClosed() {
        // An orderly close only clears the online flag and notifies no listener.
        XMPPConnectionManager.getInstance().setOnlineAvailable(false);
    }
    
    @Override
    public void connectionClosedOnError(final Exception ex) {
        CMAccountManager.sLogger.e("connectionClosedOnError");
        XMPPConnectionManager.getInstance().setOnlineAvailable(false);
        boolean conflict;
        boolean notAuthorized;
        // A null exception message leaves both flags false, so it is handled as a plain
        // disconnect.
        if (ex.getMessage() != null) {
            // The comparison is exact, so any extra text in the message sends the error to the
            // generic branch.
            conflict = ex.getMessage().equals("stream:error (conflict)");
            notAuthorized = ex.getMessage().equals("stream:error (not-authorized)");
        }
        else {
            notAuthorized = false;
            conflict = false;
        }
        if (conflict) {
            CMAccountManager.sLogger.e("======账号conflict=======");
            this.accountManager.mHandler.obtainMessage(102, this.listener).sendToTarget();
        }
        else if (notAuthorized) {
            CMAccountManager.sLogger.e("======账号 destroyed =======");
            this.accountManager.mHandler.obtainMessage(101, this.listener).sendToTarget();
        }
        else {
            // Only the generic disconnect resets the login status to standby; conflict and
            // destroyed leave it as it was.
            CMChatGlobalStorage.getInstance().setLoginStatus(EnumLoginStatus.STATE_STANDBY);
            this.accountManager.mHandler.obtainMessage(100, this.listener).sendToTarget();
        }
    }
    
    @Override
    public void reconnectionSuccessful() {
        CMAccountManager.sLogger.e("reconnectionSuccessful");
        CMChatGlobalStorage.getInstance().setLoginStatus(EnumLoginStatus.STATE_LOGINED);
        // Receipts and the online packet are restored before code 103 is posted, so the listener's
        // onReConnected sees a usable session.
        MessageService.getService().enableDeliverReceiptPacket();
        XMPPConnectionManager.getInstance().sendOnlinePacketAfterReconected();
        this.accountManager.mHandler.obtainMessage(103, this.listener).sendToTarget();
    }
}
