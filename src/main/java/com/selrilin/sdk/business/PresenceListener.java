/*
 * Turns incoming XMPP presence subscription packets into contact events for the SDK's contact
 * listener. processPacket hands only Presence packets to handlePresence, which fetches the
 * listener and the shared connection and then switches on the presence type. subscribe reports an
 * invitation, and subscribed reports agreement and an added contact. unsubscribe and unsubscribed
 * report a deletion or a refusal, depending on the roster and the status text. Each event carries
 * the user name taken from the sender's id.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMContactListener;
import com.selrilin.sdk.utils.SdkUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;

class PresenceListener implements PacketListener {

    void handlePresence(Presence presence) {

            // The listener is looked up for every packet, so setting or clearing it takes effect
            // on the next packet; with a null listener, events are only logged.
            CMContactListener cmContactListener = CMIMHelper
                    .getCmContactManager().getCMContactListener();
            Type type = presence.getType();
            XMPPConnection connection = XMPPConnectionManager.getInstance()
                    .getConnection();

            // 该报文属于加/删好友
            if (type != null) {

                switch (type) {
                    case subscribe:
                        DoPresenceMessage.xyjLogger.d(presence.getFrom()
                                + "请求加你为好友");
                        if (cmContactListener != null) {
                            // The presence status text is passed along as the invitation message.
                            cmContactListener
                                    .onContactInvited(SdkUtils
                                                    .getUserNameFromUserId(presence
                                                            .getFrom()),
                                            presence.getStatus());
                        }
                        break;
                    case subscribed:
                        DoPresenceMessage.xyjLogger
                                .d(presence.getFrom() + "同意你的加好友请求");
                        if (cmContactListener != null) {
                            // A single subscribed packet raises both agreed and added, in that
                            // order.
                            cmContactListener.onContactAgreed(SdkUtils
                                    .getUserNameFromUserId(presence.getFrom()));
                            cmContactListener.onContactAdded(SdkUtils
                                    .getUserNameFromUserId(presence.getFrom()));
                        }

                        break;
                    case unsubscribe:
                        // 检查本地是否有这个好友
                        RosterEntry entry = connection.getRoster().getEntry(
                                presence.getFrom());
                        // A deletion is reported only when the sender is in the local roster with
                        // subscription type none, meaning neither side is still subscribed. Any
                        // other type, or no entry at all, produces no event.
                        if (entry != null
                                && entry.getType() == ItemType.none) {
                            // 被删除了
                            if (cmContactListener != null) {
                                DoPresenceMessage.xyjLogger.d("删除了我！");
                                cmContactListener.onContactDeleted(SdkUtils
                                        .getUserNameFromUserId(presence
                                                .getFrom()));
                            }
                        }
                        break;
                    case unsubscribed:
                        // The exact status "[REFUSE]" separates a refusal from a removal. For
                        // example, status "[REFUSE]" yields onContactRefused, while no status plus
                        // a roster entry for the sender yields onContactDeleted.
                        if (presence.getStatus() != null
                                && presence.getStatus().equals("[REFUSE]")) {

                            DoPresenceMessage.xyjLogger.d(presence.getFrom()
                                    + "拒绝你的好友请求");

                            if (cmContactListener != null) {
                                cmContactListener.onContactRefused(SdkUtils
                                        .getUserNameFromUserId(presence
                                                .getFrom()));

                            }
                        } else {
                            // Here a roster entry of any type counts, unlike the unsubscribe
                            // branch, which needs type none.
                            if (connection.getRoster()
                                    .getEntry(presence.getFrom()) != null) {
                                if (cmContactListener != null) {
                                    DoPresenceMessage.xyjLogger.d("删除了我");
                                    cmContactListener
                                            .onContactDeleted(SdkUtils
                                                    .getUserNameFromUserId(presence
                                                            .getFrom()));
                                }

                            }
                        }
                    default:
                        break;
                }
            }
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets of any other class are ignored.
        if (packet instanceof Presence) {
            handlePresence((Presence) packet);
        }

    }
}
