/*
 * Lazy singleton that asks the server for delivery receipts by sending a ReceiptRequestIQ over the
 * shared XMPP connection. Login calls initMessageListener after a successful sign-in, and it only
 * forwards to enableDeliverReceiptPacket. destory clears the singleton, so the next getService
 * builds a new instance.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.utils.MyLogger;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;

public class MessageService {
    private static final String TAG = "MessageService";

    private MyLogger logger = MyLogger.getLogger("XXX");

    private static MessageService sService = null;

    public static MessageService getService() {
        synchronized (MessageService.class) {
            if (sService == null) {
                sService = new MessageService();
            }
        }
        return sService;
    }

    private void releaseListener() {
    }

    public void destory() {
        sService = null;
    }

    /**
     * Sends over whatever connection XMPPConnectionManager holds. A NotConnectedException is
     * printed and not rethrown, so the caller is not told that no request went out.
     */
    public void enableDeliverReceiptPacket() {
        XMPPConnection connection = XMPPConnectionManager.getInstance()
                .getConnection();
        try {
            ReceiptRequestIQ dri = new ReceiptRequestIQ(this);
            connection.sendPacket(dri);
        } catch (NotConnectedException e) {

            // such as client disconnected from the tcp connection.

            e.printStackTrace();
        }
    }

    public void initMessageListener() {
        enableDeliverReceiptPacket();
    }

}
