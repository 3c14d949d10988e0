/*
 * Handles callbacks from the push library: results of registering, unregistering and setting or
 * deleting tags, notifications being shown or clicked, and pushed text messages. Result callbacks
 * build a status text from the error code, where 0 means success, and pass it to showNotice. A
 * shown notification is copied into an XGNotification, saved through NotificationService and
 * announced with a global broadcast. Pushed text is parsed as a notice and posted as one system
 * notification whose tap opens WebActivity, then announced with a local broadcast.
 */
package com.cmcc.jx.ict.contact.push;

import com.cmcc.jx.ict.contact.ContactContants;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.im.bean.NewsBean;
import com.cmcc.jx.ict.contact.im.notice.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Message receiver.
 *
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * The constant LogTag.
     */
    public static final String LogTag = "TPushReceiver";

    /**
     * Global broadcast sent after each shown notification is saved; a receiver must filter on this
     * action to hear it.
     */
    private Intent listUpdateIntent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

    private void showNotice(Context context, String text) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // An errorCode of 0 means the tag was deleted; any other value is put into the text.
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        showNotice(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }

        String text = "";
        // Action type 0 is a click in the notification bar and 2 is a clear; any other value
        // leaves the text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // The toast appears for every click result, whatever its action type.
        Toast.makeText(context, "广播接收到通知被点击:" + message.toString(), Toast.LENGTH_SHORT).show();
        String customContent = message.getCustomContent();
        // Custom content is optional: null or empty content skips parsing, and malformed JSON is
        // caught and printed so the method still reaches showNotice.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // 获取自定义key-value
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showNotice(context, text);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }

        // Copies the shown notification's fields into an XGNotification so that
        // NotificationService can store it.
        XGNotification notifiction = new XGNotification();
        notifiction.setMsg_id(message.getMsgId());
        notifiction.setTitle(message.getTitle());
        notifiction.setContent(message.getContent());
        notifiction.setNotificationActionType(message.getNotificationActionType());
        notifiction.setActivity(message.getActivity());
        notifiction.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        

        NotificationService service = NotificationService.getInstance(context);
        service.save(notifiction);

        // Sent after save returns, to every receiver registered for the list-update action.
        context.sendBroadcast(listUpdateIntent);

        showNotice(context, "您有1条新消息, " + "通知被展示 ， " + message.toString());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        showNotice(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        showNotice(context, text);
    }

    /**
     * 解析通知内容并在通知栏显示新通知
     * @param context
     * @param message
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Parses the pushed JSON into a NewsBean. Its content becomes the path tail of the page
        // opened on tap, and its id is passed as the "id" extra. A push whose text is empty or not
        // a notice's JSON shows nothing.
        String content = message.getContent();
        Gson gson = new Gson();
        NewsBean bean;
        try {
            bean = gson.fromJson(content, new NewsBeanTypeToken().getType());
        } catch (JsonSyntaxException e) {
            return;
        }
        if (bean == null) {
            return;
        }
        
        // Created on the first text message and kept in the fields below, so later messages reuse
        // the same objects.
        if (notification == null)
        	notification = new Notification();
        if (manager == null)
        	manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        		
		notification.icon = R.drawable.stat_notify_msg;
		notification.tickerText = "您收到1条新通知";
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose url and id extras
		// are replaced by each new notice, which matches the single notification id used below.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
				new Intent(context, WebActivity.class)
				.putExtra("url", ("http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/" + bean.content))
				.putExtra("id", bean.id), PendingIntent.FLAG_UPDATE_CURRENT);
		// setLatestEventInfo, which SDK 23 dropped, as its nearest current call: a Builder that
		// takes over the fields set above and adds title, text and intent.
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText("您有新的通知未阅读").setContentIntent(contentIntent).build();
		notification.contentIntent = contentIntent;
		// The id is fixed at 0, so a new notice replaces the one already in the bar instead of
		// adding another.
		manager.notify(0, notification);
		// Only receivers registered with LocalBroadcastManager in this app hear this action.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("rec new notice"));
    }
    
    private Notification notification;
    private NotificationManager manager;
    
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An errorCode of 0 means unregistering worked; otherwise the code is appended to the
        // text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        showNotice(context, text);
    }
}
