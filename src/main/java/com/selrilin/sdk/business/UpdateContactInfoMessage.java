/*
 * Connects contact-update handling to an XMPP connection and sends delivery receipts.
 * addPresenceListener registers a ContactUpdateListener for normal-type messages.
 * responseDeliverReceipt acknowledges a packet by sending a receipt with its packet id to the XMPP
 * service.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.extentions.MessageDeliveryReceipt;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class UpdateContactInfoMessage {
	 public static void addPresenceListener(XMPPConnection connection) {

	        // A null connection is ignored and nothing is registered.
	        if (null != connection) {
	            // 消息拦截器
	            OrFilter filter = new OrFilter(new MessageTypeFilter(
	                    Message.Type.normal));

	            // The OrFilter wraps a single MessageTypeFilter, so only messages of type normal
	            // reach the listener.
	            connection.addPacketListener(new ContactUpdateListener(), filter);
	        }
	    }

	    /**
	     * 回执消息
	     */
	    static void responseDeliverReceipt(Packet packet) {

	        // Packets without an id cannot be acknowledged and are skipped. A send on a
	        // disconnected connection is printed and dropped.
	        if (packet.getPacketID() != null) {
	            // 告诉服务器收到消息（deliver me!）
	            Message msg = new Message(ServerConfig.xmppServiceName);
	            msg.addExtension(new MessageDeliveryReceipt(packet.getPacketID()));
	            try {
	                XMPPConnectionManager.getInstance().getConnection()
	                        .sendPacket(msg);
	            } catch (NotConnectedException e) {
	                e.printStackTrace();
	            }
	        }
	    }
}
