/*
 * Stand-in for aSmack's OrFilter: accepts what any of its filters accepts.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class OrFilter implements PacketFilter {

    private final PacketFilter[] filters;

    /**
     * No null check here; Smack's OrFilter rejects a null array.
     */
    public OrFilter(PacketFilter... filters) {
        this.filters = filters;
    }

    public boolean accept(Packet packet) {
        for (PacketFilter f : filters) {
            if (f.accept(packet)) {
                return true;
            }
        }
        return false;
    }
}
