/*
 * Stand-in for aSmack's MUCUser (x / http://jabber.org/protocol/muc#user): its item, with the
 * vendor actor nick, and its status code (201 when a room was created). It is only received: the
 * provider reads it from a room's presence or notification message.
 */
package org.jivesoftware.smackx.muc.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MUCUser extends DefaultPacketExtension {

    public static final String NAMESPACE = "http://jabber.org/protocol/muc#user";

    private final Item item;
    private final String status;

    public MUCUser(Item item, String status) {
        super("x", NAMESPACE);
        this.item = item;
        this.status = status;
    }

    public Item getItem() {
        return item;
    }

    /** the code of the status element, or null */
    public String getStatus() {
        return status;
    }

    public static class Item {

        private final String affiliation;
        private final String role;
        private final String jid;
        private final String actor;
        private final String actorNick;

        public Item(String affiliation, String role, String jid, String actor, String actorNick) {
            this.affiliation = affiliation;
            this.role = role;
            this.jid = jid;
            this.actor = actor;
            this.actorNick = actorNick;
        }

        public String getAffiliation() {
            return affiliation;
        }

        public String getRole() {
            return role;
        }

        public String getJid() {
            return jid;
        }

        public String getActor() {
            return actor;
        }

        public String getActorNick() {
            return actorNick;
        }
    }

    /** Reads &lt;x&gt;&lt;item affiliation role jid&gt;&lt;actor jid nick/&gt;&lt;/item&gt;&lt;status code/&gt;&lt;/x&gt;. */
    public static class Provider implements PacketExtensionProvider {

        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Invite, decline, destroy and password elements, and the item's nick and reason, are
            // not read, though Smack's provider parses them.
            String[] item = null;
            String status = null;
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    item = new String[] {parser.getAttributeValue(null, "affiliation"), parser.getAttributeValue(null, "role"),
                            parser.getAttributeValue(null, "jid"), null, null};
                } else if (parser.getName().equals("actor") && item != null) {
                    item[3] = parser.getAttributeValue(null, "jid");
                    item[4] = parser.getAttributeValue(null, "nick");
                } else if (parser.getName().equals("status")) {
                    status = parser.getAttributeValue(null, "code");
                }
            }
            return new MUCUser(item == null ? null : new Item(item[0], item[1], item[2], item[3], item[4]), status);
        }
    }
}
