/*
 * Names the version table and its columns and builds its content URI under the provider's
 * authority; asyncQueryContactVersion reads it by company id.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Version {
	public static final String TABLE_NAME = "version";
	
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	
	public static final String KEY_ID = "_id";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_DEPARTMENT_VERSION = "department_version";
	public static final String KEY_EMPLOYEE_VERSION = "employee_version";
}
