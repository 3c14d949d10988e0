/*
 * Stand-in for aSmack's Presence: type and status.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Presence extends Packet {

    private Type type;
    private String status;

    /**
     * No mode or priority is kept, unlike Smack's Presence.
     */
    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CharSequence toXML() {
        StringBuilder xml = open("presence", type == Type.available ? null : type.name()).append('>');
        if (status != null) {
            xml.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }
        return close(xml, "presence");
    }

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }
}
