/*
 * Stand-in for aSmack's RosterEntry: one contact of the roster and its subscription.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.RosterPacket;

public class RosterEntry {

    private final RosterPacket.ItemType type;

    RosterEntry(RosterPacket.ItemType type) {
        this.type = type;
    }

    public RosterPacket.ItemType getType() {
        return type;
    }
}
