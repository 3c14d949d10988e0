/*
 * Stand-in for aSmack's IQ. Unlike Smack's it is not abstract: the child element of a received or
 * built IQ is kept as an extension, and a subclass (such as the SDK's ReceiptRequestIQ) may write
 * its own child in getChildElementXML().
 */
package org.jivesoftware.smack.packet;

public class IQ extends Packet {

    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public CharSequence getChildElementXML() {
        return null;
    }

    public CharSequence toXML() {
        StringBuilder xml = open("iq", type.toString()).append('>');
        CharSequence child = getChildElementXML();
        if (child != null) {
            xml.append(child);
        }
        // close also writes the extensions after the child, which Smack's IQ leaves to
        // getChildElementXML.
        return close(xml, "iq");
    }

    public enum Type {
        GET, SET, RESULT, ERROR;

        public String toString() {
            return name().toLowerCase();
        }
    }
}
