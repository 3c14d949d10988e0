/*
 * Names the visibility table and its columns, and builds its content URI by appending the table
 * name to the provider's authority URI.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Visibility {
	public static final String TABLE_NAME = "visibility";
	
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	
	public static final String KEY_ID = "_id";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_DEPARTMENT_ID = "department_id";
	public static final String KEY_RANK = "rank";
}
