/*
 * Stand-in for aSmack's DeliveryReceiptManager: the XEP-0184 receipt request on an outgoing message.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

public final class DeliveryReceiptManager {

    private DeliveryReceiptManager() {
    }

    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DefaultPacketExtension("request", DeliveryReceipt.NAMESPACE));
    }
}
