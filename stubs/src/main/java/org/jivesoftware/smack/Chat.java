/*
 * Stand-in for aSmack's Chat: a one-to-one conversation with one address.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;

public class Chat {

    private final XMPPConnection connection;
    private final String participant;

    Chat(XMPPConnection connection, String participant) {
        this.connection = connection;
        this.participant = participant;
    }

    /**
     * Unlike Smack's Chat, no thread ID is put on the message.
     */
    public void sendMessage(Message message) throws NotConnectedException {
        message.setTo(participant);
        message.setType(Message.Type.chat);
        connection.sendPacket(message);
    }
}
