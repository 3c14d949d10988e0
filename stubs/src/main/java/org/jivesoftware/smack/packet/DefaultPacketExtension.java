/*
 * Stand-in for aSmack's DefaultPacketExtension: an extension without a registered provider, kept
 * as the text of its child elements by name (<x xmlns='ns'><name>value</name>...</x>); null values
 * are not sent.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultPacketExtension implements PacketExtension {

    private final String elementName;
    private final String namespace;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public synchronized String getValue(String name) {
        return values.get(name);
    }

    public synchronized void setValue(String name, String value) {
        values.put(name, value);
    }

    public synchronized CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<").append(elementName).append(" xmlns='").append(namespace).append("'>");
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            xml.append('<').append(e.getKey()).append('>').append(StringUtils.escapeForXML(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        return xml.append("</").append(elementName).append('>');
    }
}
