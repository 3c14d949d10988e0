/*
 * Static chat option saying whether read receipts are requested; it defaults to false and has only
 * a getter here.
 */
package com.selrilin.sdk.manager;

/**
 * 聊天选项。
 */
public class CMChatOption {

    /** 是否请求已读回执（否则只请求送达回执） */
    private static boolean requireReadedAck = false;

    public static boolean isRequireReadedAck() {
        return requireReadedAck;
    }
}
