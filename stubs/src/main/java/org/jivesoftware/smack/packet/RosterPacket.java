/*
 * Stand-in for aSmack's RosterPacket: the jabber:iq:roster query (in this stand-in an extension of
 * an IQ) with its items' jid and subscription, and ItemType, which the SDK compares.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class RosterPacket implements PacketExtension {

    /** jid to subscription */
    public final Map<String, ItemType> items = new LinkedHashMap<String, ItemType>();

    public String getElementName() {
        return "query";
    }

    public String getNamespace() {
        return "jabber:iq:roster";
    }

    public CharSequence toXML() {
        return "<query xmlns='jabber:iq:roster'/>";
    }

    public enum ItemType {
        none, to, from, both, remove
    }

    public static class Provider implements PacketExtensionProvider {
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            RosterPacket roster = new RosterPacket();
            int depth = parser.getDepth();
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    String sub = parser.getAttributeValue(null, "subscription");
                    roster.items.put(parser.getAttributeValue(null, "jid"), sub == null ? ItemType.none : ItemType.valueOf(sub));
                }
            }
            return roster;
        }
    }
}
