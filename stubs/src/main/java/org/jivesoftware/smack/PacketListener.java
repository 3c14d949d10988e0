/*
 * Stand-in for aSmack's PacketListener: called, off the reading thread, for each received packet
 * its filter accepts.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {

    void processPacket(Packet packet);
}
