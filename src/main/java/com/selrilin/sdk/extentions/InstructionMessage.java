/*
 * Packet extension for a contact-info change instruction. The content is escaped for XML. The type
 * comes from the static field shared by all instances and is read only when toXML runs. It must
 * therefore be set before sending, and it applies to every instance serialized afterwards.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人资料变更指令：&lt;Instruction xmlns='http://jabber.org/protocol/Instruction'&gt;&lt;type/&gt;&lt;content/&gt;。
 * type 为静态字段，发送时读取。
 */
public class InstructionMessage implements PacketExtension {

    public static Type type;

    private final String content;

    public InstructionMessage(String content) {
        this.content = content;
    }

    public String getElementName() {
        return "Instruction";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/Instruction";
    }

    public CharSequence toXML() {
        return "<Instruction xmlns='http://jabber.org/protocol/Instruction'><type>" + type + "</type><content>"
                + StringUtils.escapeForXML(content) + "</content></Instruction>";
    }

    /** 名称的大小写即协议内容 */
    public enum Type {
        ContactnewPhone, contactNewNickName
    }
}
