/*
 * Packet extension that announces a group membership change. It carries the change type by its
 * enum name, the group id and name, and the members as a JSON array of objects keyed by the
 * CMMember constants.
 */
package com.selrilin.sdk.extentions;

import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.manager.CMGroupManager;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 群成员变更：&lt;x xmlns='jabber:x:MemberUpdatedMessageExtention'&gt; 含 member_updated_type（类型名）、
 * groupId、groupName 与 members（JSON 数组 [{"memberId","memberNick"}]）。
 */
public class MemberUpdatedMessageExtention extends DefaultPacketExtension {

    public MemberUpdatedMessageExtention(CMGroupManager.Type type) {
        super("x", "jabber:x:MemberUpdatedMessageExtention");
        // Uses name(), so renaming an enum constant changes the text that is sent.
        setValue("member_updated_type", type.name());
    }

    public void setGroupId(String groupId) {
        setValue("groupId", groupId);
    }

    public void setGroupName(String groupName) {
        setValue("groupName", groupName);
    }

    public void setMembers(List<CMMember> members) {
        JSONArray array = new JSONArray();
        try {
            for (CMMember member : members) {
                // Each member becomes one object keyed by CMMember.MEMBERID and
                // CMMember.MEMBERNICK, so member id u1 with nick Ann gives one object with those
                // two values. A null nick leaves its key out, because JSONObject.put removes a key
                // when given null.
                array.put(new JSONObject().put(CMMember.MEMBERID, member.getMemberId())
                        .put(CMMember.MEMBERNICK, member.getMemberNick()));
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked, and the members value is then
            // never set.
            throw new IllegalArgumentException(e);
        }
        setValue("members", array.toString());
    }
}
