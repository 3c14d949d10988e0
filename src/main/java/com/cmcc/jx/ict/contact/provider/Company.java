/*
 * Names the company table, its content URI and its columns. ContactProvider maps the table to URI
 * code 0 and sorts it by _id when no order is given.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Company {
	
	public static final String TABLE_NAME = "company";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
		
	public static final String KEY_ID = "_id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_COMPANY_NAME = "company_name";
	public static final String KEY_LOCKED = "lock";
}
