/*
 * Group rename notice holding the new name as one child value; built for sending and produced by
 * GroupChatSetNameProvider when parsing.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 群改名通知：&lt;x xmlns='set-natural-name'&gt;&lt;name&gt;新群名&lt;/name&gt;&lt;/x&gt;，由 GroupChatSetNameProvider 解析。
 */
public class GroupChatSetName extends DefaultPacketExtension {

    public GroupChatSetName(String groupName) {
        super("x", "set-natural-name");
        setValue("name", groupName);
    }

    public String getGroupName() {
        return getValue("name");
    }
}
