/*
 * Handles incoming Smack messages that carry an Instruction extension in its protocol namespace.
 * It reads the extension's type and content values and reports a contact's new phone number or
 * nickname to the listener held by the contact manager. The contact name comes from the sender
 * address, and a delivery receipt is then answered through UpdateContactInfoMessage.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.SdkUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

class ContactUpdateListener implements PacketListener {

	public void processPacket(Packet packet) {
		if (packet != null && packet instanceof Message) {
			Message message = (Message) packet;
			PacketExtension packetExtension = message.getExtension(
					"Instruction",
					"http://jabber.org/protocol/Instruction");
			if (packetExtension != null) // 联系人信息变更请求
				handleContactUpdate(packetExtension, message);
		}
	}

	/**
	 * 处理联系人信息变更请求
	 * 
	 * @param pe
	 * @param message
	 */
	private void handleContactUpdate(PacketExtension pe, Message message) {
		// With no contact listener registered the method returns at once, so neither a callback
		// nor the delivery receipt happens.
		if (CMIMHelper.getCmContactManager().getCMContactListener() == null) {
			return;
		}

		DefaultPacketExtension dpe = (DefaultPacketExtension) pe;
		String type = dpe.getValue("type");
		if (type != null) {
			if (type.equals("ContactnewPhone")) {
				String phone = dpe
						.getValue("content");
				String contactName = SdkUtils.getAddressFromString(
						message.getFrom(), false);
				// A phone change passes null as the nickname, and the nickname branch below does
				// the reverse, so the listener can tell which field changed from which argument is
				// non-null.
				CMIMHelper.getCmContactManager().getCMContactListener()
						.onContactInfoUpdated(contactName, phone, null);
			} else if (type.equals("contactNewNickName")) {
				String nickName = dpe
						.getValue("content");
				String contactName = SdkUtils.getAddressFromString(
						message.getFrom(), false);
				CMIMHelper.getCmContactManager().getCMContactListener()
						.onContactInfoUpdated(contactName, null,
						nickName);
			}
			// Runs for any non-null type, including ones matching neither branch, so such
			// instructions still get a receipt but no callback.
			UpdateContactInfoMessage.responseDeliverReceipt(message);
		}

	}
}
