/*
 * Attaches a new PresenceListener to a connection, passing only packets that
 * PresenceSubscriptionFilter accepts for the Presence class. A null connection is ignored, and
 * each call adds one more listener.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.MyLogger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 处理presence消息，用户状态的变化
 */
public class DoPresenceMessage {
	static MyLogger xyjLogger = MyLogger.getLogger("xyj");

	public static void addPresenceListener(XMPPConnection connection) {

		if (connection != null) {
			PresenceSubscriptionFilter filter = new PresenceSubscriptionFilter(Presence.class);

			connection.addPacketListener(new PresenceListener(), filter);

		}

	}
}
