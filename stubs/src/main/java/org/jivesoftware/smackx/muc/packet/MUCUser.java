/*
 * Stand-in for aSmack's MUCUser (x / http://jabber.org/protocol/muc#user) and its item, with the
 * vendor actor nick. Its provider is issue B7's.
 */
package org.jivesoftware.smackx.muc.packet;

import org.jivesoftware.smack.packet.PacketExtension;

public class MUCUser implements PacketExtension {

    private final Item item;

    public MUCUser(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public String getElementName() {
        return "x";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/muc#user";
    }

    public CharSequence toXML() {
        throw new UnsupportedOperationException("B7");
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
}
