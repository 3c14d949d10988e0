/*
 * Stand-in for aSmack's Message, with the vendor fields the IM server stamps on every routed
 * message: getGuid() and getTimeStamp() (attributes guid and timestamp, milliseconds).
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

    private Type type = Type.normal;
    private String body;
    private long guid;
    private long timeStamp;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getGuid() {
        return guid;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public CharSequence toXML() {
        StringBuilder xml = open("message", type == Type.normal ? null : type.name());
        attribute(xml, "guid", guid == 0 ? null : guid);
        attribute(xml, "timestamp", timeStamp == 0 ? null : timeStamp);
        xml.append('>');
        if (body != null) {
            xml.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
        }
        // close writes the error whatever the type, where Smack's Message writes it only for type
        // error.
        return close(xml, "message");
    }

    public enum Type {
        normal, chat, groupchat, headline, error
    }
}
