/*
 * A group notice for one removed member. It reuses GroupInfo's member-list format with a single
 * entry.
 */
package com.selrilin.sdk.entity.groupinfo;

import android.os.Parcel;

import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.EntityCreator;

import java.util.Collections;

/**
 * 成员被移出群。
 */
public class KickMemberMessage extends GroupInfo {

    public static final Creator<KickMemberMessage> CREATOR = new EntityCreator<KickMemberMessage>(KickMemberMessage.class, KickMemberMessage::new);

    private final CMMember member;

    public KickMemberMessage(String groupId, CMMember member) {
        super(groupId);
        this.member = member;
    }

    private KickMemberMessage(Parcel source) {
        super(source);
        // The member is written as a one-element list, so the list read back has exactly one entry
        // and get(0) returns it.
        member = readMembers(source).get(0);
    }

    public CMMember getMember() {
        return member;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeMembers(dest, Collections.singletonList(member));
    }
}
