/*
 * A group notice with no data beyond the group id, so it parcels through GroupInfo alone and needs
 * no writeToParcel of its own.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

/**
 * 成员主动退群。
 */
public class ExitGroupMessage extends GroupInfo {

    public static final Creator<ExitGroupMessage> CREATOR = new EntityCreator<ExitGroupMessage>(ExitGroupMessage.class, ExitGroupMessage::new);

    public ExitGroupMessage(String groupId) {
        super(groupId);
    }

    private ExitGroupMessage(Parcel source) {
        super(source);
    }
}
