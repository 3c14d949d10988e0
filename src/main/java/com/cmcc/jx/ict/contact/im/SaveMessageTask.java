/*
 * Stores a received message as a row of the Chat provider off the main thread, then notifies if
 * the app is in the background. doInBackground returns the stored row's conversation address, or
 * null when nothing was stored. onPostExecute starts a NewMessageNotifyTask only for a non-null
 * result. Voice clips are downloaded first, so the row points at a local file.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.download.HttpDownloader;
import com.cmcc.jx.ict.contact.provider.Chat;
import com.cmcc.jx.ict.contact.util.Util;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.messagebody.AudioMessageBody;
import com.selrilin.sdk.entity.messagebody.ImageMessageBody;

import java.io.File;

class SaveMessageTask extends AsyncTask {
	private CMMessage message;
	final IMCoreService service;

	private int chatType;

	public SaveMessageTask(IMCoreService service, CMMessage message,
			int chatType) {
		this.service = service;
		this.message = message;
		this.chatType = chatType;
	}

	protected String saveMessage(String... params) {
		if (message != null) {
			// A blocked sender's message is neither stored nor notified.
			if (service.isBlocked(message.getFrom())) {
				return null;
			}
			ContentValues cv = new ContentValues();
			cv.put("date", message.getTime());
			cv.put("sendOrRecv",
					service.convertRecvToFlag(message.getContentType()));
			// 2: unread
			cv.put("status", ContactContants.MESSAGE_STATUS.UNREAD);
			// Content type 0 stores the text, 1 stores the image's original URI, and 2 stores a
			// downloaded local path. Any other type stores no body.
			switch (message.getContentType()) {
			case 0:
				cv.put("messageBody", message.getMessageBody().getContent());
				break;
			case 1:
				ImageMessageBody imageMessageBody = (ImageMessageBody) message
						.getMessageBody();
				cv.put("messageBody", imageMessageBody.getOriginalUri());
				break;
			case 2:
				AudioMessageBody voiceMessageBody = (AudioMessageBody) message
						.getMessageBody();
				// Only the last segment of the SDK's file name is kept, so the download lands
				// inside the voice folder. A missing or empty name leaves the row with no body and
				// no length.
				String voiceFileName = baseFileName(voiceMessageBody.getFileName());
				if (voiceFileName == null) {
					break;
				}
				int length;
				try {
					length = service.getVoiceLength(voiceFileName);
				} catch (RuntimeException noLengthInName) {
					// a clip not named "<name>_<tenths>.amr": its length in whole seconds
					length = voiceMessageBody.getDuration() * 10;
				}
				cv.put("length", length);
				int result = new HttpDownloader().downFile(
						voiceMessageBody.getOriginalUri(),
						ContactContants.FILE_VOICE_PATH,
						voiceFileName);
				// When downFile returns -1, the row is still stored, but without a body.
				if (result != -1) {
					cv.put("messageBody", ContactContants.FILE_VOICE_PATH
							+ voiceFileName);
				}
				break;
			default:
				break;
			}
			// Group rows take the group id as the address and keep the sender, while single rows
			// use the sender as the address. Either way, the chat list groups each conversation
			// under one address.
			if (ContactContants.CHAT_TYPE.MUTLI_CHAT == chatType) {
				cv.put("address", message.getGroupInfo().getGroupId());
				cv.put("chatType", ContactContants.CHAT_TYPE.MUTLI_CHAT);
				cv.put("sender", message.getFrom());
			} else {
				cv.put("address", message.getFrom());
				cv.put("chatType", ContactContants.CHAT_TYPE.SINGLE_CHAT);
			}
			service.getContentResolver().insert(Chat.CONTENT_URI, cv);
			// stored: onPostExecute may notify of it
			return cv.getAsString("address");
		}
		// nothing stored (no message, or a blocked sender's): nothing to notify
		return null;
	}

	/**
	 * Backslashes become slashes before File.getName, so "dir\clip.amr" and "dir/clip.amr" both
	 * give "clip.amr". An empty name, "." or ".." gives null.
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = new File(fileName.replace('\\', '/')).getName();
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return null;
		}
		return name;
	}

	protected void notifyIfBackground(String param) {
		boolean isRunningBg = Util.isAppRunningBackground(service
				.getApplicationContext());
		if (isRunningBg && param != null) {
			NewMessageNotifyTask task = new NewMessageNotifyTask(service,
					message, chatType);
			task.execute(new String[0]);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return saveMessage((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyIfBackground((String) result);
	}
}
