/*
 * Stand-in for aSmack's vendor DeliveryReceipt:
 * <received xmlns='urn:xmpp:receipts' id='<packet id>' guid='<server guid>' receiptType='...'/>.
 * The IM server sends it to the sender of each routed message (receiptType "arrive"); a client sends
 * one with receiptType "readed" and the guid to tell the peer a message was read.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceipt implements PacketExtension {

    public static final String ELEMENT = "received";
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private final String receiptType;
    private final String guid;
    private final String id;

    public DeliveryReceipt(String receiptType, long guid, String id) {
        this(receiptType, String.valueOf(guid), id);
    }

    DeliveryReceipt(String receiptType, String guid, String id) {
        this.receiptType = receiptType;
        this.guid = guid;
        this.id = id;
    }

    /** the id of the packet this receipt is for */
    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<received xmlns='urn:xmpp:receipts'");
        if (id != null) {
            xml.append(" id='").append(id).append('\'');
        }
        return xml.append(" guid='").append(guid).append("' receiptType='").append(receiptType).append("'/>");
    }

    public static class Provider implements PacketExtensionProvider {
        public DeliveryReceipt parseExtension(XmlPullParser parser) throws Exception {
            DeliveryReceipt receipt = new DeliveryReceipt(parser.getAttributeValue(null, "receiptType"),
                    parser.getAttributeValue(null, "guid"), parser.getAttributeValue(null, "id"));
            // nextTag expects the end tag to come next, so a received element with child elements
            // fails to parse here, unlike Smack's provider, which reads nested extensions.
            parser.nextTag();
            return receipt;
        }
    }
}
