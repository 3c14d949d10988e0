/*
 * Stand-in for aSmack's vendor DeliveryReceiptFilter: packets carrying the receipt extension
 * (element, namespace) for the packet id given, as the IM server sends for each routed message.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class DeliveryReceiptFilter implements PacketFilter {

    private final String element;
    private final String namespace;
    private final String packetId;

    public DeliveryReceiptFilter(String element, String namespace, String packetId) {
        this.element = element;
        this.namespace = namespace;
        this.packetId = packetId;
    }

    public boolean accept(Packet packet) {
        PacketExtension receipt = packet.getExtension(element, namespace);
        return receipt instanceof DeliveryReceipt && packetId.equals(((DeliveryReceipt) receipt).getId());
    }
}
