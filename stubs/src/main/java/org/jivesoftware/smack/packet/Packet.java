/*
 * Stand-in for aSmack's Packet: id, addresses, extensions and error of a stanza. toString() is
 * toXML(), which is what travels on the wire.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Packet {

    private static final String PREFIX = StringUtils.randomString(5) + "-";
    private static final AtomicLong ID = new AtomicLong();

    private String packetID = PREFIX + ID.incrementAndGet();
    private String to;
    private String from;
    private XMPPError error;
    private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    public void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    public PacketExtension getExtension(String elementName, String namespace) {
        for (PacketExtension e : extensions) {
            if (e.getElementName().equals(elementName) && e.getNamespace().equals(namespace)) {
                return e;
            }
        }
        return null;
    }

    public abstract CharSequence toXML();

    /** The opening tag of element with this packet's id, to, from and type. */
    StringBuilder open(String element, String type) {
        StringBuilder xml = new StringBuilder("<").append(element);
        attribute(xml, "id", packetID);
        attribute(xml, "to", to);
        attribute(xml, "from", from);
        attribute(xml, "type", type);
        return xml;
    }

    /** The extensions, then the error (as its condition element), then the closing tag. */
    StringBuilder close(StringBuilder xml, String element) {
        for (PacketExtension e : extensions) {
            xml.append(e.toXML());
        }
        if (error != null) {
            // Always type cancel, no text and placed after the extensions; Smack's error XML
            // carries the error's own type and text, and Message puts it before the extensions.
            xml.append("<error type='cancel'><").append(error.getCondition())
                    .append(" xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
        }
        return xml.append("</").append(element).append('>');
    }

    static void attribute(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append(' ').append(name).append("='").append(StringUtils.escapeForXML(value.toString())).append('\'');
        }
    }

    public String toString() {
        return toXML().toString();
    }
}
