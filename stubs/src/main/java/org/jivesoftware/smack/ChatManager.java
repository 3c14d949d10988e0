/*
 * Stand-in for aSmack's ChatManager: makes the Chat objects of a connection.
 */
package org.jivesoftware.smack;

import java.util.Map;
import java.util.WeakHashMap;

public class ChatManager {

    private static final Map<XMPPConnection, ChatManager> MANAGERS = new WeakHashMap<XMPPConnection, ChatManager>();

    private final XMPPConnection connection;

    private ChatManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public static synchronized ChatManager getInstanceFor(XMPPConnection connection) {
        ChatManager manager = MANAGERS.get(connection);
        if (manager == null) {
            manager = new ChatManager(connection);
            MANAGERS.put(connection, manager);
        }
        return manager;
    }

    /** The SDK passes no message listener (null); incoming messages reach its packet listeners. */
    public Chat createChat(String userJID, Object listener) {
        // Ignores the listener and keeps no chat, unlike Smack, which registers both for incoming
        // messages.
        return new Chat(connection, userJID);
    }
}
