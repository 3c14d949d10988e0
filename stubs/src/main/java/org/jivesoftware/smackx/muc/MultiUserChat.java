/*
 * Stand-in for aSmack's MultiUserChat with the vendor calls the SDK makes (changeGroupName,
 * slientGroup). Only the room address and sending a room message work here; the room calls that
 * need the IM server's rooms are left to issue B7 and throw UnsupportedOperationException.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.xdata.Form;

import java.util.Collection;

public class MultiUserChat {

    private final XMPPConnection connection;
    private final String room;

    public MultiUserChat(XMPPConnection connection, String room) {
        this.connection = connection;
        this.room = room;
    }

    public String getRoom() {
        return room;
    }

    public void sendMessage(Message message) throws NotConnectedException {
        message.setTo(room);
        message.setType(Message.Type.groupchat);
        connection.sendPacket(message);
    }

    public static Collection<HostedRoom> getHostedRooms(XMPPConnection connection, String serviceName) {
        throw new UnsupportedOperationException("B7");
    }

    public static RoomInfo getRoomInfo(XMPPConnection connection, String room) {
        throw new UnsupportedOperationException("B7");
    }

    public void create(String nickname) throws SmackException, XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public Form getConfigurationForm() throws XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public void sendConfigurationForm(Form form) throws XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public void destroy(String reason, String alternateJID) throws SmackException, XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public Collection<Affiliate> getMembers() throws SmackException, XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public Collection<Affiliate> getOwners() throws SmackException, XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public void grantMembership(Collection<String> jids) throws XMPPErrorException {
        throw new UnsupportedOperationException("B7");
    }

    public void revokeMembership(String jid) {
        throw new UnsupportedOperationException("B7");
    }

    public void changeNickname(String nickname) {
        throw new UnsupportedOperationException("B7");
    }

    public void changeGroupName(String name) {
        throw new UnsupportedOperationException("B7");
    }

    public void slientGroup(String jid, boolean mute) {
        throw new UnsupportedOperationException("B7");
    }
}
