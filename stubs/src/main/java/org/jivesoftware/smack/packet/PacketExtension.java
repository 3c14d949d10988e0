/*
 * Stand-in for aSmack's PacketExtension: a child element of a stanza, sent as its toXML().
 */
package org.jivesoftware.smack.packet;

public interface PacketExtension {

    String getElementName();

    String getNamespace();

    CharSequence toXML();
}
