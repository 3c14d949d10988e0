/*
 * Parses the offline-count extension with the shared child-text scan.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OffinePushPullProvider implements PacketExtensionProvider {

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        String count = GroupChatSetNameProvider.childText(parser, "count");
        // A missing count child yields 0, while a non-numeric one throws NumberFormatException out
        // of parseExtension.
        return new OffinePushPull(count == null ? 0 : Integer.parseInt(count));
    }
}
