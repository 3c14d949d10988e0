/*
 * Names the chat table, its content URI and its columns, which ContactDatabaseHelper uses to build
 * the table and ContactProvider maps to URI code 5. Every column except _id is created as text, so
 * date, direction, status and length come back as strings.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Chat {
	public static final String TABLE_NAME = "chat";
	/**
	 * The provider's default sort for this URI is _id, so rows come back in insertion order unless
	 * a sort order is passed.
	 */
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
		
	public static final String KEY_ID = "_id";
	public static final String KEY_ADDRESS = "address"; // 会话窗口ID(人或者群)
	public static final String KEY_DATE = "date";
	public static final String KEY_CHAT_TYPE = "chatType"; // 单聊or群聊
	public static final String KEY_SEND_OR_RECV = "sendOrRecv"; // 消息方向
	public static final String KEY_STATUS = "status";
	public static final String KEY_CONTENT_TYPE = "contentType"; // 语音 or 文本
	public static final String KEY_MESSAGEID = "message_id";
	public static final String KEY_FROM = "sender";
	public static final String KEY_FROM_ADDRESS = "senderAddress";
	public static final String KEY_MESSAGE_BODY = "messageBody";
	public static final String KEY_LENGTH = "length"; // 音频长度
}
