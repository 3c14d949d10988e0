/*
 * Stand-in for aSmack's HostedRoom with the vendor mute flag: one room of the service's room list.
 */
package org.jivesoftware.smackx.muc;

public class HostedRoom {

    private final String jid;
    private final String name;
    private final boolean mute;

    public HostedRoom(String jid, String name, boolean mute) {
        this.jid = jid;
        this.name = name;
        this.mute = mute;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public boolean isMute() {
        return mute;
    }
}
