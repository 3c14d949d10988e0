/*
 * Stand-in for aSmack's PacketIDFilter: packets with one id.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketIDFilter implements PacketFilter {

    private final String packetID;

    public PacketIDFilter(String packetID) {
        this.packetID = packetID;
    }

    public boolean accept(Packet packet) {
        return packetID.equals(packet.getPacketID());
    }
}
