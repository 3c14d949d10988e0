/*
 * Stand-in for aSmack's AndFilter: accepts what all its filters accept.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class AndFilter implements PacketFilter {

    private final PacketFilter[] filters;

    /**
     * No null check here; Smack's AndFilter rejects a null array.
     */
    public AndFilter(PacketFilter... filters) {
        this.filters = filters;
    }

    public boolean accept(Packet packet) {
        for (PacketFilter f : filters) {
            if (!f.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
