/*
 * Lazily created singleton that builds JSON POST bodies for message-history and ACK queries. It
 * hands each body, with a Content-Type of application/json, to a HistoryMessageTask or
 * AckMessageTask, and results arrive through the callback interfaces. Bad arguments throw
 * synchronously to the caller. A JSON error or an empty server address produces no request and no
 * callback at all.
 */
package com.selrilin.sdk.manager;

import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.entity.MessageHistory;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.HashMap;
import com.selrilin.sdk.entity.CMMessage;
import java.util.List;

import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_GROUP;
import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_SINGLE;

public class HistoryMessageManager {
    private static final int DEFAULTNUMBERS = 100;

    private static final int MAXNUMBERS = 10;

    public static int ERROR_DATA_RESOLVE = 1;

    public static int ERROR_RESPONSE = 0;

    MyLogger logger = MyLogger.getLogger("HistoryMessageManager");

    private static HistoryMessageManager hisMsgManger = null;

    private HistoryMessageManager() {

    }

    /**
     * chatType 0 sends the peer as "to" and 1 sends it as "group"; any other value sends neither. A
     * count of zero or below fails at once with Error(3000, -1), and no request is made.
     */
    private void getHistoryMessage(int chatType, MessageHistory messageHistory, HistoryMessageManager.HistoryMessageCallback callback) {

        // A count of zero or below is rejected before any other work, using error code 3000 and
        // type -1.
        String targetUserName = SdkUtils.getStringWithAppkey(messageHistory.getTargetUserName());
        if (messageHistory.getCount() <= 0) {
            callback.Error(3000, -1);
            return;
        }
        // The sender name is the part of the own JID before "@" plus the service name, e.g.
        // "alice@svc/res" with service "svc" gives "alice".
        String fromUserName = SdkUtils.myJid.split("@" + CMChatConfig.ServerConfig.xmppServiceName)[0];
        HistoryMessageTask task = new HistoryMessageTask(this, callback);
        String uri = CMChatConfig.ServerConfig.getHistoryServerAddress(chatType);

        JSONObject param = new JSONObject();
        try {
            if (chatType == TYPE_SINGLE) {
                param.put("to", targetUserName);
            } else if (chatType == TYPE_GROUP) {
                param.put("group", targetUserName);
            }
            param.put("from", fromUserName);
            // Begin and end are sent only when positive, so 0 leaves that side of the range open.
            if (messageHistory.getBeginGuid() > 0) {
                param.put("begin", messageHistory.getBeginGuid());
            }
            if (messageHistory.getEndGuid() > 0) {
                param.put("end", messageHistory.getEndGuid());
            }
            param.put("limit", messageHistory.getCount());
            // Direction is "1" when inverse and "0" otherwise. includebegin is sent only when
            // requested, never as "0".
            param.put("direction", messageHistory.isInverse() ? "1" : "0");
            if (messageHistory.isInclude()) {
                param.put("includebegin", "1");
            }
            task.addJsonEntity(param.toString());
            task.addHeadValuePair("Content-Type", "application/json");
            logger.e("uri 是：" + uri);
            logger.e(param.toString());
            // With an empty address the task never runs, so the callback is never invoked.
            if (!TextUtils.isEmpty(uri)) {
                task.execute(uri);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls still share one instance.
     */
    protected static HistoryMessageManager getInstance() {
        synchronized (HistoryMessageManager.class) {
            if (hisMsgManger == null) {
                hisMsgManger = new HistoryMessageManager();
            }
        }
        return hisMsgManger;
    }

    /**
     * 获取相互收到ACK的消息列表
     * 注： 收到消息方收到消息，并向发送方已发送收到消息的ACK后，可通过本接口获取到相应的信息
     *
     * @param targetUserName 可选参数，为空则获取自己所有的已收到ACK的消息信息列表
     */
    public void getAckMessages(String targetUserName, HistoryMessageManager.AckMessageCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        String fromUserName = SdkUtils.myJid.split("@" + CMChatConfig.ServerConfig.xmppServiceName)[0];
        // The history address is requested with -1, a value different from both conversation types
        // used for history.
        String uri = CMChatConfig.ServerConfig.getHistoryServerAddress(-1);
        AckMessageTask task = new AckMessageTask(this, callback);
        JSONObject param = new JSONObject();
        try {
            param.put("from", fromUserName);
            // A null target omits "to" and asks for every ACKed message of the user. A target that
            // fails checkUserName throws IllegalArgumentException, which the JSONException handler
            // does not catch.
            if (targetUserName != null) {
                if (SdkUtils.checkUserName(targetUserName)) {
                    param.put("to", SdkUtils.getStringWithAppkey(targetUserName));
                } else {
                    throw new IllegalArgumentException("targetUserName illegal");
                }
            }
            task.addJsonEntity(param.toString());
            task.addHeadValuePair("Content-Type", "application/json");
            logger.v("url 是：" + uri);
            logger.v("post数据：" + param.toString());
            if (!TextUtils.isEmpty(uri)) {
                task.execute(uri);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单聊消息记录
     *
     * @param msgHistory 消息记录对象
     * @param callback   消息记录获取的监听函数
     */
    public void getChatMessages(MessageHistory msgHistory, HistoryMessageManager.HistoryMessageCallback callback) {
        if (msgHistory == null || msgHistory.getTargetUserName() == null || callback == null) {
            throw new NullPointerException();
        }
        // Single-chat targets must pass checkUserName, which is stricter than the group check
        // below.
        if (SdkUtils.checkUserName(msgHistory.getTargetUserName())) {
            getHistoryMessage(TYPE_SINGLE, msgHistory, callback);
        } else {
            throw new IllegalArgumentException("targetUserName illegal");
        }
    }

    /**
     * 获取群聊消息记录
     *
     * @param msgHistory 消息记录对象
     * @param callback   消息记录获取的监听函数
     */
    public void getGroupChatMessages(MessageHistory msgHistory, HistoryMessageManager.HistoryMessageCallback callback) {
        if (msgHistory == null || msgHistory.getTargetUserName() == null || callback == null) {
            throw new NullPointerException();
        }
        // A group target is rejected only when blank after trimming, but the untrimmed name is
        // what gets sent.
        if (!TextUtils.isEmpty(msgHistory.getTargetUserName().trim())) {
            getHistoryMessage(TYPE_GROUP, msgHistory, callback);
        } else {
            throw new IllegalArgumentException("targetUserName illegal");
        }
    }

	/**
	 * Receives ACKed messages as a map from String keys to Long values, or an error code and type.
	 */
	public interface AckMessageCallback {
	   public abstract void Success(HashMap<String, Long> messages);
   
	   public abstract void Error(int errorCode, int errorType);
	}

	/**
	 * Receives a page of history messages, a notice that everything has been requested, or an
	 * error code and type.
	 */
	public interface HistoryMessageCallback {
	   public abstract void Success(List<CMMessage> messages);
   
	   public abstract void RequestedAll();
   
	   public abstract void Error(int errorCode, int errorType);
	}
}
