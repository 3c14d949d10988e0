/*
 * Stand-in for aSmack's Roster: the user's contacts as the server keeps them, loaded at login and
 * changed by the server's roster pushes.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.RosterPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Roster {

    private final Map<String, RosterEntry> entries = new ConcurrentHashMap<String, RosterEntry>();

    /** The entry of a bare or full JID, or null. */
    public RosterEntry getEntry(String user) {
        return entries.get(user.split("/")[0].toLowerCase());
    }

    void update(RosterPacket packet) {
        for (Map.Entry<String, RosterPacket.ItemType> item : packet.items.entrySet()) {
            if (item.getValue() == RosterPacket.ItemType.remove) {
                entries.remove(item.getKey());
            } else {
                entries.put(item.getKey(), new RosterEntry(item.getValue()));
            }
        }
    }
}
