/*
 * Part of the aSmack stand-in, in place of Smack's MUCOwner, MUCAdmin, DiscoverItems and
 * DiscoverInfo: the child element of a room IQ's answer (owner, admin and disco queries), kept as
 * an element tree that MultiUserChat reads. The provider reads any element that way.
 */
package org.jivesoftware.smackx.muc.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomQuery implements PacketExtension {

    private final String elementName;
    private final String namespace;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<RoomQuery> children = new ArrayList<RoomQuery>();
    private final StringBuilder text = new StringBuilder();

    public RoomQuery(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getText() {
        return text.toString();
    }

    /** The child elements of that name, in order. */
    public List<RoomQuery> getChildren(String name) {
        List<RoomQuery> named = new ArrayList<RoomQuery>();
        for (RoomQuery c : children) {
            if (c.elementName.equals(name)) {
                named.add(c);
            }
        }
        return named;
    }

    /** The first child of that name, or null. */
    public RoomQuery getChild(String name) {
        List<RoomQuery> named = getChildren(name);
        return named.isEmpty() ? null : named.get(0);
    }

    /** Only received, never sent. */
    public CharSequence toXML() {
        throw new UnsupportedOperationException("a received room query");
    }

    public static class Provider implements PacketExtensionProvider {

        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            RoomQuery element = new RoomQuery(parser.getName(), parser.getNamespace());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    element.children.add((RoomQuery) parseExtension(parser));
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    element.text.append(parser.getText());
                }
            }
            return element;
        }
    }
}
