/*
 * Stand-in for aSmack's PacketExtensionProvider: parses one extension element, the parser standing
 * on its start tag and left on its end tag.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

public interface PacketExtensionProvider {

    PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}
