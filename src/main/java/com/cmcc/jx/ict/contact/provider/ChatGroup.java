/*
 * Names the chatGroup table, its content URI and its columns under URI code 6. Count and max are
 * created as text columns. The group id column here is groupid, while GroupMember names its column
 * group_id.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class ChatGroup {
	public static final String TABLE_NAME = "chatGroup";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	
	public static final String KEY_ID = "_id";
	public static final String KEY_GROUP_ID = "groupid";
	public static final String KEY_GROUP_NAME = "groupname";
	public static final String KEY_DESCRIBE = "describe";
	public static final String KEY_COUNT = "count";
	public static final String KEY_MAX = "max";
	public static final String KEY_MEMBERS = "members";
	
}
