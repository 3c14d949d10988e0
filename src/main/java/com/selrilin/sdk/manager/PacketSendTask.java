/*
 * Sends one prebuilt Smack Message on the current connection when run, and reports onSuccess or
 * onFailed to an optional listener. A missing or closed connection fails without trying. A null
 * listener drops the result silently.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.utils.CMChatListener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

class PacketSendTask implements Runnable {
    final CMMessageManager messageManager;
    private final CMChatListener.OnCMListener listener;
    private final Message packet;
    
    PacketSendTask(final CMMessageManager messageManager, final Message packet, final CMChatListener.OnCMListener listener) {
        super();
        this.messageManager = messageManager;
        this.packet = packet;
        this.listener = listener;
    }
    
    @Override
    public void run() {
        final XMPPConnection xmppconnection = XMPPConnectionManager.getInstance().getConnection();
        if (xmppconnection != null && xmppconnection.isConnected()) {
            try {
                xmppconnection.sendPacket(packet);
            }
            catch (SmackException.NotConnectedException smackexception) {
                smackexception.printStackTrace();
                if (this.listener != null) {
                    this.listener.onFailed("消息报文发送失败");
                }
                return;
            }
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
        else if (this.listener != null) {
            this.listener.onFailed("消息报文发送失败");
        }
    }
}
