/*
 * A group notice carrying the new name, parcelled after the group id from GroupInfo.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

/**
 * 群改名。
 */
public class SetNameMessage extends GroupInfo {

    public static final Creator<SetNameMessage> CREATOR = new EntityCreator<SetNameMessage>(SetNameMessage.class, SetNameMessage::new);

    private final String newName;

    public SetNameMessage(String groupId, String newName) {
        super(groupId);
        this.newName = newName;
    }

    private SetNameMessage(Parcel source) {
        super(source);
        // The name is read after super so the order matches writeToParcel.
        newName = source.readString();
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(newName);
    }
}
