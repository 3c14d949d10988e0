/*
 * Packet extension that asks for a delivery receipt, with a receiptType attribute naming the
 * receipt kind. toXML builds the element text straight from the fixed name and namespace plus the
 * given type.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 带回执类型的回执请求：&lt;request xmlns='urn:xmpp:receipts' receiptType='arrive|read'/&gt;。
 */
public class DeliveryReceiptRequestAndType implements PacketExtension {

    private final String receiptType;

    public DeliveryReceiptRequestAndType(String receiptType) {
        this.receiptType = receiptType;
    }

    public String getElementName() {
        return "request";
    }

    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    public CharSequence toXML() {
        return "<request xmlns='urn:xmpp:receipts' receiptType='" + receiptType + "'/>";
    }
}
