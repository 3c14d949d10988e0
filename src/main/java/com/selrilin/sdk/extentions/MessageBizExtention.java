/*
 * Packet extension that tags a message with a business type string, such as sms or voicemail, sent
 * as one child value.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 消息业务类型（"sms"、"voicemail"）：&lt;x xmlns='jabber:x:messageBizExtention'&gt;&lt;biz/&gt;。
 */
public class MessageBizExtention extends DefaultPacketExtension {

    public MessageBizExtention(String biz) {
        super("x", "jabber:x:messageBizExtention");
        setValue("biz", biz);
    }
}
