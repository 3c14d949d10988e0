/*
 * Names the attach table, its content URI under the provider's authority, and its columns. Each
 * row stores a file path, a name and a size against a message id. ContactProvider maps this table
 * to URI code 9.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Attach {
	
	public static final String TABLE_NAME = "attach";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	
	public static final String KEY_ID = "_id";
	
	public static final String KEY_MESSAGEID = "message_id";
	public static final String KEY_PATH = "path";
	public static final String KEY_NAME = "attachmentname";
	public static final String KEY_SIZE = "attachmentsize";
}
