/*
 * Stand-in for aSmack's ProviderManager: extension providers by element and namespace. Extensions
 * without one arrive as DefaultPacketExtension. Like Smack's configuration, it starts with the
 * providers of the stand-in itself (vendor delivery receipts, MUC user items, room queries).
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.packet.RoomQuery;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no IQ providers, unlike Smack's ProviderManager, which also maps IQ child elements to IQ
 * providers.
 */
public final class ProviderManager {

    private static final Map<String, PacketExtensionProvider> PROVIDERS = new ConcurrentHashMap<String, PacketExtensionProvider>();

    static {
        addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
        addExtensionProvider("x", MUCUser.NAMESPACE, new MUCUser.Provider());
        for (String room : new String[] {"http://jabber.org/protocol/muc#owner", "http://jabber.org/protocol/muc#admin",
                "http://jabber.org/protocol/disco#items", "http://jabber.org/protocol/disco#info"}) {
            addExtensionProvider("query", room, new RoomQuery.Provider());
        }
    }

    private ProviderManager() {
    }

    public static void addExtensionProvider(String elementName, String namespace, PacketExtensionProvider provider) {
        PROVIDERS.put(elementName + ' ' + namespace, provider);
    }

    public static PacketExtensionProvider getExtensionProvider(String elementName, String namespace) {
        return PROVIDERS.get(elementName + ' ' + namespace);
    }
}
