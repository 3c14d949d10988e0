/*
 * Names the mail table, its content URI and its columns under URI code 8. ContactDatabaseHelper
 * creates every column except _id as text.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Mail{
	
	public static final String TABLE_NAME = "mail";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
		
	public static final String KEY_ID = "_id";
	public static final String KEY_UID = "uid";
	public static final String KEY_MAIL_ACCOUNT = "account"; //登陆账号
	public static final String KEY_STATUS = "status"; //邮件状态
	public static final String KEY_SEND_OR_RECV = "sendOrRecv";
	/**
	 * ContactDatabaseHelper makes this column unique, so inserting a mail whose message id is
	 * already stored fails and ContactProvider.insert returns null.
	 */
	public static final String KEY_MESSAGE_ID = "messageid";
	public static final String KEY_FROM = "sender";
	public static final String KEY_TO = "receiver";
	public static final String KEY_CC = "cc";
	public static final String KEY_REPLYSIGN = "replysign";
	public static final String KEY_SEND_DATE = "senddate";
	public static final String KEY_RECV_DATE = "recvdate";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_CONTENT = "content";
	/**
	 * Stored as a text column of the mail row; attachment files themselves go to the attach table,
	 * keyed by message_id.
	 */
	public static final String KEY_ATTACHMENT = "attachment";
}
