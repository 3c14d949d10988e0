/*
 * Stand-in for aSmack's MultipleAddresses (XEP-0033): the address list of a message to many.
 */
package org.jivesoftware.smackx.address.packet;

import org.jivesoftware.smack.packet.PacketExtension;

public class MultipleAddresses implements PacketExtension {

    private final StringBuilder addresses = new StringBuilder();

    /** node, desc, delivered and uri are not used by the SDK's callers and not sent. */
    public void addAddress(String type, String jid, String node, String desc, boolean delivered, String uri) {
        addresses.append("<address type='").append(type).append("' jid='").append(jid).append("'/>");
    }

    public String getElementName() {
        return "addresses";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/address";
    }

    public CharSequence toXML() {
        return "<addresses xmlns='http://jabber.org/protocol/address'>" + addresses + "</addresses>";
    }
}
