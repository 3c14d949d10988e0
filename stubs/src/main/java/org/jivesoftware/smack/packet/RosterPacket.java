/*
 * Stand-in for aSmack's RosterPacket: only its ItemType, which the SDK compares.
 */
package org.jivesoftware.smack.packet;

public class RosterPacket {

    public enum ItemType {
        /**
         * Only none; Smack's also has to, from, both and remove.
         */
        none
    }
}
