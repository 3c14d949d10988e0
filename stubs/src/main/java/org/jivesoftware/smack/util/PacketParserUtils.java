/*
 * Stand-in for aSmack's PacketParserUtils: turns received stanza XML back into packets. The parser
 * stands on the stanza's start tag and is left on its end tag. Child elements become extensions
 * through ProviderManager, else DefaultPacketExtension.
 */
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public final class PacketParserUtils {

    private PacketParserUtils() {
    }

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        String type = parser.getAttributeValue(null, "type");
        // An unknown type throws IllegalArgumentException here; Smack's Message.Type.fromString
        // falls back to normal.
        message.setType(type == null ? Message.Type.normal : Message.Type.valueOf(type));
        String guid = parser.getAttributeValue(null, "guid");
        message.setGuid(guid == null ? 0 : Long.parseLong(guid));
        String time = parser.getAttributeValue(null, "timestamp");
        message.setTimeStamp(time == null ? 0 : Long.parseLong(time));
        return parseChildren(parser, message);
    }

    public static Packet parsePresence(XmlPullParser parser) throws Exception {
        String type = parser.getAttributeValue(null, "type");
        // An unknown type throws here, where Smack's parser keeps available.
        return parseChildren(parser, new Presence(type == null ? Presence.Type.available : Presence.Type.valueOf(type)));
    }

    public static Packet parseIQ(XmlPullParser parser) throws Exception {
        IQ iq = new IQ();
        // A missing or unknown type throws here; Smack's parser ends with GET.
        iq.setType(IQ.Type.valueOf(parser.getAttributeValue(null, "type").toUpperCase()));
        // Every child becomes an extension; Smack's parseIQ hands it to a registered IQ provider
        // instead.
        return parseChildren(parser, iq);
    }

    private static Packet parseChildren(XmlPullParser parser, Packet packet) throws Exception {
        packet.setPacketID(parser.getAttributeValue(null, "id"));
        packet.setTo(parser.getAttributeValue(null, "to"));
        packet.setFrom(parser.getAttributeValue(null, "from"));
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("body") && packet instanceof Message) {
                ((Message) packet).setBody(parser.nextText());
            } else if (name.equals("status") && packet instanceof Presence) {
                ((Presence) packet).setStatus(parser.nextText());
            } else if (name.equals("error")) {
                packet.setError(parseError(parser));
            } else {
                // Subject, thread and other standard children land here as extensions, where
                // Smack's parser reads them into fields.
                packet.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
            }
        }
        return packet;
    }

    private static XMPPError parseError(XmlPullParser parser) throws Exception {
        String condition = null;
        String text = null;
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("text")) {
                    text = parser.nextText();
                } else {
                    // Any non-text child name becomes the condition, the last one winning,
                    // whatever its namespace; Smack's parser also keeps the error type.
                    condition = parser.getName();
                }
            }
        }
        return new XMPPError(condition, text);
    }

    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser)
            throws Exception {
        PacketExtensionProvider provider = ProviderManager.getExtensionProvider(elementName, namespace);
        if (provider != null) {
            return provider.parseExtension(parser);
        }
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        int depth = parser.getDepth();
        String name = null;
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                name = parser.getName();
                extension.setValue(name, "");
            } else if (parser.getEventType() == XmlPullParser.TEXT && name != null) {
                // Text events of one child are joined; Smack's parser keeps only the text event
                // right after the start tag.
                extension.setValue(name, extension.getValue(name) + parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        return extension;
    }
}
