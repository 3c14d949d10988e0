/*
 * Names the black table, its content URI and its four columns. ContactDatabaseHelper builds the
 * table from these names and stores every column except _id as text. ContactProvider maps the
 * table to URI code 11.
 */
package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

public class Black {
	
	public static final String TABLE_NAME = "black";                    //黑名单
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	
	public static final String KEY_ID = "_id";                           //_id
	public static final String KEY_NUMBER = "number";                    //号码
	public static final String KEY_COUNT = "count";                      //计数
	public static final String KEY_AREA_CODE = "areacode";               //区号
}
