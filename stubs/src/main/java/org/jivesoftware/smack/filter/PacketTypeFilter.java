/*
 * Stand-in for aSmack's PacketTypeFilter: packets of one class (the SDK subclasses it).
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketTypeFilter implements PacketFilter {

    private final Class<?> packetType;

    /**
     * Any class is taken here; Smack's constructor rejects non-Packet classes.
     */
    public PacketTypeFilter(Class<?> packetType) {
        this.packetType = packetType;
    }

    public boolean accept(Packet packet) {
        return packetType.isInstance(packet);
    }
}
