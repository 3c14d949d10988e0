/*
 * Stand-in for aSmack's Roster: the user's contacts as the server keeps them. The IM server
 * stand-in keeps none (no client subscribes to another), so no user has an entry.
 */
package org.jivesoftware.smack;

public class Roster {

    /** The entry of a bare or full JID, or null. */
    public RosterEntry getEntry(String user) {
        return null;
    }
}
