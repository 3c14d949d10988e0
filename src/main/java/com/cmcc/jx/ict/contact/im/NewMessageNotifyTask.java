/*
 * Shows the new-message notification for a received message. doInBackground resolves the
 * conversation address and display name off the main thread and keeps them in fields; the name is
 * an employee name for single chats and a group name for group chats. onPostExecute then builds
 * the notification, reusing the notification objects held on the service. Tapping it opens
 * IMChatActivity for that conversation.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.selrilin.sdk.entity.CMMessage;

class NewMessageNotifyTask extends AsyncTask {
	private CMMessage message;
	final IMCoreService service;

	private int chatType;
	private String address;
	private String displayName;

	public NewMessageNotifyTask(IMCoreService service, CMMessage message,
			int chatType) {
		this.service = service;
		this.message = message;
		this.chatType = chatType;
	}

	protected String resolveDisplayName(String... params) {
		// Results go into the fields, not the return value. An unknown chat type leaves both
		// fields null.
		switch (chatType) {
		case ContactContants.CHAT_TYPE.SINGLE_CHAT:
			address = message.getFrom();
			displayName = service.getEmployeeName(address);
			break;
		case ContactContants.CHAT_TYPE.MUTLI_CHAT:
			address = message.getGroupInfo().getGroupId();
			displayName = service.getGroupName(address);
			break;
		default:
			break;
		}
		return null;
	}

	protected void showNotification(String param) {
		if (service.notification == null) {
			service.notification = new Notification();
		}
		if (service.notificationManager == null) {
			service.notificationManager = (NotificationManager) service
					.getSystemService(IMCoreService.NOTIFICATION_SERVICE);
		}
		service.notification.icon = R.drawable.notification_icon;
		service.notification.tickerText = "您收到1条新消息";
		service.notification.when = System.currentTimeMillis();
		// Auto-cancel removes the notification once it is tapped.
		service.notification.flags = Notification.FLAG_AUTO_CANCEL;
		service.remoteViews = new RemoteViews(service.getPackageName(),
				R.layout.notification_layout);
		service.remoteViews.setTextViewText(R.id.tv_person, displayName);
		service.remoteViews.setTextViewText(R.id.tv_text, "你收到了一条消息");
		service.notification.contentView = service.remoteViews;
		Intent intent = new Intent(service, IMChatActivity.class)
				.putExtra("address", address)
				.putExtra("name", displayName).putExtra("type", chatType);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by the newest message's conversation.
		PendingIntent contentIntent = PendingIntent.getActivity(
				service.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		service.notification.contentIntent = contentIntent;
		// The id is always 0, so each new message replaces the previous notification instead of
		// adding another one.
		service.notificationManager.notify(0, service.notification);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return resolveDisplayName((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showNotification((String) result);
	}
}
