/*
 * Parses the rename extension by scanning to its closing tag and taking the text of its name
 * child. The scan helper is shared with OffinePushPullProvider.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupChatSetNameProvider implements PacketExtensionProvider {

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return new GroupChatSetName(childText(parser, "name"));
    }

    /** 读到扩展元素结束，返回子元素 name 的文本 */
    static String childText(XmlPullParser parser, String name) throws Exception {
        String text = null;
        int depth = parser.getDepth();
        // The loop ends only at the END_TAG found at the starting depth, so the parser stops on
        // the extension's own closing tag. If several children match, the last one wins, and null
        // means none was found.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(name)) {
                text = parser.nextText();
            }
        }
        return text;
    }
}
