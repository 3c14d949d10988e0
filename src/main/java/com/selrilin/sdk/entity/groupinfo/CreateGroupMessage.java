/*
 * A group notice carrying the new group. Its id travels in the GroupInfo part, and the other group
 * fields are written field by field and rebuilt into a CMGroup on reading.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;

import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.EntityCreator;

/**
 * 建群。
 */
public class CreateGroupMessage extends GroupInfo {

    public static final Creator<CreateGroupMessage> CREATOR = new EntityCreator<CreateGroupMessage>(CreateGroupMessage.class, CreateGroupMessage::new);

    private final CMGroup group;

    public CreateGroupMessage(String groupId, CMGroup group) {
        super(groupId);
        this.group = group;
    }

    private CreateGroupMessage(Parcel source) {
        super(source);
        // The id comes from the GroupInfo part already read, so the parcel holds only the name at
        // this point.
        group = new CMGroup(getGroupId(), source.readString());
        group.setGroupDesc(source.readString());
        group.setMaxNumbers(source.readInt());
        // Booleans travel as ints, 1 for true; any other value reads as false.
        group.setMute(source.readInt() == 1);
        group.setPublic(source.readInt() == 1);
        group.setMembers(readMembers(source));
    }

    public CMGroup getGroup() {
        return group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, description, max, mute, public, members must match the Parcel
        // constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeString(group.getGroupName());
        dest.writeString(group.getGroupDesc());
        dest.writeInt(group.getMaxNumbers());
        dest.writeInt(group.isMute() ? 1 : 0);
        dest.writeInt(group.isPublic() ? 1 : 0);
        writeMembers(dest, group.getMembers());
    }
}
