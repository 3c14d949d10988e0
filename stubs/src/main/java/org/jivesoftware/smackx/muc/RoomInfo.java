/*
 * Stand-in for aSmack's RoomInfo with the vendor room name.
 */
package org.jivesoftware.smackx.muc;

public class RoomInfo {

    private final String roomName;
    private final String subject;
    private final String description;

    public RoomInfo(String roomName, String subject, String description) {
        this.roomName = roomName;
        this.subject = subject;
        this.description = description;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
