/*
 * Callback interface for friend additions, agreements, deletions, refusals and invitations, each
 * keyed by user name, plus contact detail updates.
 */
package com.selrilin.sdk.utils;

/**
 * 联系人（好友）变化的回调。
 */
public interface CMContactListener {

    void onContactAdded(String userName);

    void onContactAgreed(String userName);

    void onContactDeleted(String userName);

    void onContactRefused(String userName);

    void onContactInvited(String userName, String reason);

    /** newPhone 与 newNick 中只有一个不为 null */
    void onContactInfoUpdated(String userName, String newPhone, String newNick);
}
