/*
 * Turns connection-event codes into OnConnectionListener callbacks on the thread of the Looper
 * this Handler was created on. ConnectionStateListener posts the same codes, with the listener as
 * msg.obj. Codes 100 to 103 map to disconnected, destroyed, conflict and reconnected.
 */
package com.selrilin.sdk.manager;

import android.os.Handler;
import android.os.Message;

import com.selrilin.sdk.utils.CMChatListener;

class ConnectionEventHandler extends Handler {
    final CMAccountManager accountManager;
    
    ConnectionEventHandler(final CMAccountManager cmAccountManager) {
        super();
        this.accountManager = cmAccountManager;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // A message without a listener is dropped, and any code outside 100–103 falls through the
        // switch with no effect.
        final CMChatListener.OnConnectionListener listener = (CMChatListener.OnConnectionListener)msg.obj;
        if (listener != null) {
            switch (msg.what) {
                case 103: {
                    listener.onReConnected();
                    break;
                }
                case 102: {
                    // Conflict and destroyed both stop message resending before notifying the
                    // listener, which also ends FileUploadTask retry loops that poll
                    // isResendMessageAllowed.
                    CMMessageManager.getInstance().stopResendMessage();
                    listener.onAccountConflict();
                    break;
                }
                case 101: {
                    CMMessageManager.getInstance().stopResendMessage();
                    listener.onAccountDestroyed();
                    break;
                }
                case 100: {
                    listener.onDisConnected();
                    break;
                }
            }
        }
    }
}
