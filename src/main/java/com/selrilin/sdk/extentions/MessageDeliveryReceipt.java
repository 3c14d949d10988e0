/*
 * Packet extension the client sends to acknowledge a received message by its packet id. toXML
 * builds the element text from the fixed name and namespace plus that id.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 客户端收到消息后发给服务器的确认：&lt;received xmlns='urn:cmcc:xmpp:receipts' id='消息的 packetId'/&gt;。
 * 服务器保留未确认的消息，下次登录时重发。
 */
public class MessageDeliveryReceipt implements PacketExtension {

    private final String packetId;

    public MessageDeliveryReceipt(String packetId) {
        this.packetId = packetId;
    }

    public String getElementName() {
        return "received";
    }

    public String getNamespace() {
        return "urn:cmcc:xmpp:receipts";
    }

    public CharSequence toXML() {
        return "<received xmlns='urn:cmcc:xmpp:receipts' id='" + packetId + "'/>";
    }
}
