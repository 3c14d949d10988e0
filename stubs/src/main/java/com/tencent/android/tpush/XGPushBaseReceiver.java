/*
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (com.tencent.android.tpush). Not the
 * SDK: no push service, no registration with Tencent. A push arrives when a broadcast with one of
 * the two actions below reaches the receiver (declared in the manifest with both actions), as a
 * test or a runner sends it; this class hands the broadcast's extras to the callbacks.
 *
 *   ACTION_PUSH_MESSAGE: a text ("pass-through") message -> onTextMessage; extra "content", the
 *     text (for this app the JSON of a NewsBean, which the backend stand-in gives for a notice at
 *     /contacts/notice/push?id=<id>).
 *   ACTION_FEEDBACK: extra "feedback" names the callback, with its extras:
 *     "register" (errorCode, token), "unregister" (errorCode), "set_tag" / "delete_tag"
 *     (errorCode, tagName), "clicked" (action_type, custom_content),
 *     "showed" (msg_id, title, content, notification_action_type, activity).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errorCode", 0);
            String feedback = String.valueOf(intent.getStringExtra("feedback"));
            switch (feedback) {
                case "register":
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                    break;
                case "unregister":
                    onUnregisterResult(context, errorCode);
                    break;
                case "set_tag":
                    onSetTagResult(context, errorCode, intent.getStringExtra("tagName"));
                    break;
                case "delete_tag":
                    onDeleteTagResult(context, errorCode, intent.getStringExtra("tagName"));
                    break;
                case "clicked":
                    onNotifactionClickedResult(context, new XGPushClickedResult(
                            intent.getLongExtra("action_type", 0L), intent.getStringExtra("custom_content")));
                    break;
                case "showed":
                    onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msg_id", 0L),
                            intent.getStringExtra("title"), intent.getStringExtra("content"),
                            intent.getIntExtra("notification_action_type", 0), intent.getStringExtra("activity")));
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
