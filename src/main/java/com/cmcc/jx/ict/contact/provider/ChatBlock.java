/*
 * Names the chatblock table and its content URI under URI code 7; besides _id, each row holds only
 * an address, stored as text.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class ChatBlock {
	public static final String TABLE_NAME = "chatblock";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
		
	public static final String KEY_ID = "_id";
	public static final String KEY_ADDRESS = "address";
}
