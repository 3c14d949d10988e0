/*
 * Stand-in for aSmack's Affiliate: a room owner or member.
 */
package org.jivesoftware.smackx.muc;

/**
 * Keeps no affiliation or role, unlike Smack's Affiliate, which takes both from the admin or owner
 * item it is built from.
 */
public class Affiliate {

    private final String jid;
    private final String nick;

    public Affiliate(String jid, String nick) {
        this.jid = jid;
        this.nick = nick;
    }

    public String getJid() {
        return jid;
    }

    public String getNick() {
        return nick;
    }
}
