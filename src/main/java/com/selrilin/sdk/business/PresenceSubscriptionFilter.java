/*
 * Admits only presence packets of type subscribe, subscribed, unsubscribe or unsubscribed.
 * Listeners registered with it therefore see invitation, acceptance and removal traffic but not
 * availability updates.
 */
package com.selrilin.sdk.business;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 出席提醒拦截器 ，只处理好友邀请或同意/删除好友 等提醒
 * 
 */
class PresenceSubscriptionFilter extends PacketTypeFilter {

    PresenceSubscriptionFilter(Class packetType) {
        super(packetType);
    }

    @Override
    public boolean accept(Packet packet) {
        // accept checks for Presence itself and does not consult the packetType given to the
        // constructor.
        if (packet instanceof Presence) {
            Presence presence = (Presence) packet;
            if (presence.getType().equals(Presence.Type.subscribed)
                    || presence.getType().equals(Presence.Type.subscribe)
                    || presence.getType().equals(
                    Presence.Type.unsubscribed)
                    || presence.getType().equals(
                    Presence.Type.unsubscribe)) {
                return true;
            }
        }
        return false;
    }
}
