/*
 * Packet extension holding an offline message count as decimal text; the constructor stores it and
 * getCount parses it back.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 离线消息条数：&lt;x xmlns='cmcc:offline:pushpull:count'&gt;&lt;count&gt;n&lt;/count&gt;&lt;/x&gt;，由 OffinePushPullProvider 解析。
 */
public class OffinePushPull extends DefaultPacketExtension {

    public OffinePushPull(int count) {
        super("x", "cmcc:offline:pushpull:count");
        setValue("count", String.valueOf(count));
    }

    public int getCount() {
        // Throws NumberFormatException if the stored value is not a decimal int.
        return Integer.parseInt(getValue("count"));
    }
}
