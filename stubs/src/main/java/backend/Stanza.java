/*
 * Part of the backend stand-in's IM server (see ImServer): one XML element of the client's stream
 * with its attributes, text and children, read with StAX and written back as XML.
 */
package backend;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Stanza {

    final String name;
    final String ns;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Stanza> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    private Stanza(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    /** Reads the element the reader stands on, up to its end tag. */
    static Stanza read(XMLStreamReader r) throws XMLStreamException {
        Stanza s = new Stanza(r.getLocalName(), r.getNamespaceURI());
        for (int i = 0; i < r.getAttributeCount(); i++) {
            s.attributes.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        }
        while (true) {
            int event = r.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                s.children.add(read(r));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                s.text.append(r.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return s;
            }
        }
    }

    /** A stanza the server writes itself, given as XML in the stream's jabber:client namespace. */
    static Stanza parse(String xml) throws XMLStreamException {
        XMLStreamReader r = XMLInputFactory.newInstance()
                .createXMLStreamReader(new StringReader("<stream xmlns='jabber:client'>" + xml + "</stream>"));
        r.nextTag();
        r.nextTag();
        return read(r);
    }

    String get(String attribute) {
        return attributes.get(attribute);
    }

    /** The first child of that name and namespace, or null. */
    Stanza child(String name, String ns) {
        for (Stanza c : children) {
            if (c.name.equals(name) && c.ns.equals(ns)) {
                return c;
            }
        }
        return null;
    }

    /** The element as XML inside a stream whose default namespace is jabber:client. */
    String toXml() {
        return toXml("jabber:client");
    }

    private String toXml(String parentNs) {
        StringBuilder xml = new StringBuilder("<").append(name);
        if (!ns.isEmpty() && !ns.equals(parentNs)) {
            xml.append(" xmlns='").append(escape(ns)).append('\'');
        }
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            xml.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
        }
        if (children.isEmpty() && text.length() == 0) {
            return xml.append("/>").toString();
        }
        xml.append('>').append(escape(text.toString()));
        for (Stanza c : children) {
            xml.append(c.toXml(ns));
        }
        return xml.append("</").append(name).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
