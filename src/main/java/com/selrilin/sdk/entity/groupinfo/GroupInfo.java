/*
 * Base of the group notices: it parcels the group id first, and subclasses call super before
 * adding their own fields. writeMembers and readMembers give every subclass the same member-list
 * layout.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.EntityCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息所属的群；子类为群通知（改名、退群、踢人、加人、建群）的内容。
 */
public class GroupInfo implements Parcelable {

    public static final Creator<GroupInfo> CREATOR = new EntityCreator<GroupInfo>(GroupInfo.class, GroupInfo::new);

    private final String groupId;

    public GroupInfo(String groupId) {
        this.groupId = groupId;
    }

    GroupInfo(Parcel source) {
        groupId = source.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
    }

    static void writeMembers(Parcel dest, List<CMMember> members) {
        // A size of -1 marks a null list, so null and empty lists come back unchanged; each member
        // then takes two strings, id and then nickname.
        dest.writeInt(members == null ? -1 : members.size());
        if (members != null) {
            for (CMMember member : members) {
                dest.writeString(member.getMemberId());
                dest.writeString(member.getMemberNick());
            }
        }
    }

    static List<CMMember> readMembers(Parcel source) {
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        List<CMMember> members = new ArrayList<CMMember>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the first string read becomes the id and
            // the second the nickname, matching writeMembers.
            members.add(new CMMember(source.readString(), source.readString()));
        }
        return members;
    }
}
