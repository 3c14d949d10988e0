/*
 * Packet extension that carries the user names mentioned in a group message as one child value.
 */
package com.selrilin.sdk.extentions;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

import java.util.List;

/**
 * 群内 @ 的用户名，以 ";" 分隔：&lt;x xmlns='jabber:x:atMessageExtention'&gt;&lt;names&gt;a;b&lt;/names&gt;。
 */
public class AtMessageExtention extends DefaultPacketExtension {

    public AtMessageExtention(List<String> names) {
        super("x", "jabber:x:atMessageExtention");
        // Names are joined as they are, so [a, b] becomes "a;b", and an empty list yields an empty
        // value.
        setValue("names", TextUtils.join(";", names));
    }
}
