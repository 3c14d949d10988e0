/*
 * Static entry point to the SDK. The account manager is created lazily under a lock, and the
 * contact manager once at class load. The message, group and history managers come from their own
 * getInstance calls. addListeners wires the app's callbacks and the presence and contact-info
 * listeners onto the current connection, and only then goes online.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.business.DoPresenceMessage;
import com.selrilin.sdk.business.UpdateContactInfoMessage;
import com.selrilin.sdk.utils.CMChatListener.CMMessageReceivedCallBack;
import com.selrilin.sdk.utils.CMContactListener;

import org.jivesoftware.smack.XMPPConnection;

/**
 * SDK 入口：各管理类的实例与监听注册。
 */
public class CMIMHelper {

    private static CMAccountManager accountManager;

    private static final CMContactManager contactManager = new CMContactManager();

    /** 首次调用须在主线程（连接事件在其上回调） */
    public static synchronized CMAccountManager getCmAccountManager() {
        if (accountManager == null) {
            // Created on the first call, so that call's thread is the one connection events are
            // later posted to.
            accountManager = new CMAccountManager();
        }
        return accountManager;
    }

    public static CMContactManager getCmContactManager() {
        return contactManager;
    }

    public static CMMessageManager getCmMessageManager() {
        return CMMessageManager.getInstance();
    }

    public static CMGroupManager getCmGroupManager() {
        return CMGroupManager.getInstance();
    }

    /** 历史消息与已读回执的查询（登录后使用） */
    public static HistoryMessageManager getHistoryMessageManager() {
        return HistoryMessageManager.getInstance();
    }

    /**
     * 登录成功后调用一次：注册联系人、消息与资料变更的监听，然后上线，服务器从此投递消息（包括离线消息）。
     */
    public static void addListeners(CMContactListener contactListener, CMMessageReceivedCallBack messageCallBack) {
        contactManager.setCMContactListener(contactListener);
        getCmMessageManager().addMessageListener(messageCallBack);
        XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
        DoPresenceMessage.addPresenceListener(connection);
        UpdateContactInfoMessage.addPresenceListener(connection);
        // Goes online last so that every listener is already attached when the server starts
        // delivering, and no queued offline message arrives unhandled.
        XMPPConnectionManager.getInstance().sendOnlinePacket();
    }
}
