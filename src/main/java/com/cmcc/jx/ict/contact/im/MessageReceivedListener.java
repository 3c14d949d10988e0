/*
 * Receives IM events for the core service. Single and group chat messages become SaveMessageTasks,
 * run one at a time. A newly created group is inserted straight into the chatGroup provider. All
 * other events are ignored.
 */
package com.cmcc.jx.ict.contact.im;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;

import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.entity.AckMessage;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.SystemMessage;
import com.selrilin.sdk.utils.CMChatListener.CMMessageReceivedCallBack;

import java.util.List;

class MessageReceivedListener implements CMMessageReceivedCallBack{
	final IMCoreListener coreListener;
	
	MessageReceivedListener(IMCoreListener coreListener) {
		this.coreListener = coreListener;
	}
	public void onReceivedAckMessage(AckMessage ackMessage) {
	}
	
	public void onReceivedAddMembersMessage(CMMessage message, String groupId,
			List<CMMember> members) {
	}

	@TargetApi(11)
	public void onReceivedChatMessage(CMMessage message) {
		// One message after another (the serial executor), so that they are stored, and so listed,
		// in the order they arrive.
		SaveMessageTask task = new SaveMessageTask(coreListener.service, message,
				ContactContants.CHAT_TYPE.SINGLE_CHAT);
		// executeOnExecutor does not exist before API 11, so plain execute is used there.
		// @TargetApi only silences the lint check on the newer call.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}
	}

	public void onReceivedCreateGroupMessage(CMMessage message, CMGroup group) {
		// A null group stores nothing.
		if (group != null) {
			// The group's id, name, description, maximum and current member count are stored. The
			// id later serves as the address of that group's chat rows, which the chat list
			// matches against groupid.
			ContentValues cv = new ContentValues();
			cv.put("groupid", group.getGroupId());
			cv.put("groupname", group.getGroupName());
			cv.put("describe", group.getGroupDesc());
			cv.put("max", group.getMaxNumbers());
			cv.put("count", group.getMembersCount());
			coreListener.service.getContentResolver().insert(ChatGroup.CONTENT_URI, cv);
		}
	}

	public void onReceivedExitGroupMessage(CMMessage message, String groupId) {
	}

	@TargetApi(11)
	public void onReceivedGroupChatMessage(CMMessage message) {
		// Group messages whose sender is the user's own mobile number are skipped, so the user's
		// own messages coming back through the group are not stored.
		if(!message.getFrom().equals(User.getMobile())) {
			SaveMessageTask task = new SaveMessageTask(coreListener.service, message,
					ContactContants.CHAT_TYPE.MUTLI_CHAT);
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
			} else {
				task.execute(new String[0]);
			}
		}
	}


	public void onReceivedKickMemberMessage(CMMessage message, String groupId,
			CMMember member) {
	}

	public void onReceivedSetGroupNameMessage(CMMessage message, String groupId,
			String groupName) {
	}

	public void onReceivedSystemMessage(SystemMessage systemMessage) {
	}

	public void onReceivedToPullMessages(CMMessage message, int count) {
	}
}
