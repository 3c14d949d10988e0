/*
 * A group notice carrying the added members. It parcels the group id through GroupInfo, then the
 * member list in GroupInfo's count-then-pairs format.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;

import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.EntityCreator;

import java.util.List;

/**
 * 新成员加入群。
 */
public class AddMembersMessage extends GroupInfo {

    public static final Creator<AddMembersMessage> CREATOR = new EntityCreator<AddMembersMessage>(AddMembersMessage.class, AddMembersMessage::new);

    private final List<CMMember> members;

    public AddMembersMessage(String groupId, List<CMMember> members) {
        super(groupId);
        this.members = members;
    }

    private AddMembersMessage(Parcel source) {
        super(source);
        // Reads follow the order of writeToParcel, group id first and then members; a list written
        // as null comes back null.
        members = readMembers(source);
    }

    public List<CMMember> getMembers() {
        return members;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeMembers(dest, members);
    }
}
