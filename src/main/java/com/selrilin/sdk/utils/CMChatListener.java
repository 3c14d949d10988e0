/*
 * Groups the SDK's callback interfaces as nested types. They cover single-operation results, the
 * port lookup, group queries, connection state, send progress and each kind of incoming message.
 */
package com.selrilin.sdk.utils;

import android.os.Parcelable;

import com.selrilin.sdk.entity.AckMessage;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.SystemMessage;

import java.util.List;

/**
 * SDK 的各类回调接口。
 */
public interface CMChatListener {

    /** 操作结果 */
    interface OnCMListener {
        void onSuccess();

        void onFailed(String error);
    }

    /** 端口服务的结果，失败时为 -1 */
    interface OnPortListener {
        void onResult(int port);
    }

    interface OnGroupListener {
        void onSuccess(List<CMGroup> groups);

        void onFailed(String error);
    }

    /** 连接状态，在主线程回调 */
    interface OnConnectionListener {
        void onDisConnected();

        void onReConnected();

        /** 账号在其它终端登录 */
        void onAccountConflict();

        /** 账号已失效 */
        void onAccountDestroyed();
    }

    /** 消息发送：progress 为 -1 表示已开始，100 表示完成 */
    interface CallBack {
        void onSuccess(CMMessage message);

        void onError(CMMessage message, String error);

        void onProgress(CMMessage message, int progress);
    }

    /**
     * Adds Parcelable to the send callbacks, so an instance can be written into a Parcel alongside
     * a message.
     */
    interface CMCallBack extends CallBack, Parcelable {
    }

    /** 收到的各类消息 */
    interface CMMessageReceivedCallBack {
        void onReceivedAckMessage(AckMessage ackMessage);

        void onReceivedAddMembersMessage(CMMessage message, String groupId, List<CMMember> members);

        void onReceivedChatMessage(CMMessage message);

        void onReceivedCreateGroupMessage(CMMessage message, CMGroup group);

        void onReceivedExitGroupMessage(CMMessage message, String groupId);

        void onReceivedGroupChatMessage(CMMessage message);

        /**
         * A kick reports one member, while adding members reports a list.
         */
        void onReceivedKickMemberMessage(CMMessage message, String groupId, CMMember member);

        void onReceivedSetGroupNameMessage(CMMessage message, String groupId, String groupName);

        void onReceivedSystemMessage(SystemMessage message);

        /** 还有 count 条离线消息需通过历史消息接口拉取 */
        void onReceivedToPullMessages(CMMessage message, int count);
    }
}
