/*
 * A lazily created singleton that owns at most one XMPPConnection and a flag recording whether
 * available presence has been sent on it. init replaces the connection and clears the flag, and
 * detach and disconnect drop the connection. sendOnlinePacket sends presence once while the flag
 * is false. Every method except disconnect holds the instance lock, so these steps never
 * interleave.
 */
package com.selrilin.sdk;

import com.selrilin.sdk.extentions.GroupChatSetNameProvider;
import com.selrilin.sdk.extentions.OffinePushPullProvider;
import com.selrilin.sdk.utils.MyLogger;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 持有唯一的 XMPP 连接。上线（available）报文不随登录发出，而在监听就绪后或发送消息前按需发送一次。
 */
public class XMPPConnectionManager {

    private static final MyLogger logger = MyLogger.getLogger("XMPPConnectionManager");

    private static XMPPConnectionManager instance;

    private XMPPConnection connection;

    private boolean onlineAvailable;

    static {
        // 这两个扩展会被强转为 SDK 自己的类型，需注册解析器；其余扩展按 DefaultPacketExtension 解析
        ProviderManager.addExtensionProvider("x", "set-natural-name", new GroupChatSetNameProvider());
        // The providers are registered once, when the class loads, which happens before
        // getInstance can return and so before any connection from init exists.
        ProviderManager.addExtensionProvider("x", "cmcc:offline:pushpull:count", new OffinePushPullProvider());
    }

    private XMPPConnectionManager() {
    }

    public static synchronized XMPPConnectionManager getInstance() {
        if (instance == null) {
            instance = new XMPPConnectionManager();
        }
        return instance;
    }

    /** 未 init 或 disconnect 之后为 null */
    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    public synchronized void init(String host, int port) {
        connection = new XMPPConnection(host, port);
        // A new connection has not sent presence yet, so the flag is reset along with it.
        onlineAvailable = false;
    }

    /** 断开并丢弃连接，下次登录重新 init */
    public void disconnect() {
        // Only detach takes the lock; the network disconnect runs afterwards, so other
        // synchronized calls are not held up while the old connection closes.
        XMPPConnection old = detach();
        if (old != null) {
            old.disconnect();
        }
    }

    /**
     * 丢弃连接（不断开），返回它，可能为 null：注销时先丢弃，再在别的线程断开，紧接着的登录不会被断开
     */
    public synchronized XMPPConnection detach() {
        XMPPConnection old = connection;
        connection = null;
        onlineAvailable = false;
        return old;
    }

    /** 尚未上线时发送 available 出席，服务器此后才投递消息（包括离线消息） */
    public synchronized void sendOnlinePacket() {
        // An authenticated connection is required; before login or after detach the call does
        // nothing.
        if (!onlineAvailable && connection != null && connection.isAuthenticated()) {
            try {
                connection.sendPacket(new Presence(Presence.Type.available));
                // The flag is set only after a successful send, so a NotConnectedException leaves
                // it false and the next call tries again.
                onlineAvailable = true;
            } catch (NotConnectedException e) {
                logger.e("online presence not sent: " + e.getMessage());
            }
        }
    }

    public synchronized void sendOnlinePacketAfterReconected() {
        // Clearing the flag first forces a new presence even if one was already sent before the
        // connection dropped.
        onlineAvailable = false;
        sendOnlinePacket();
    }

    /**
     * Lets callers mark presence as sent or unsent outside the send methods.
     */
    public synchronized void setOnlineAvailable(boolean onlineAvailable) {
        this.onlineAvailable = onlineAvailable;
    }
}
