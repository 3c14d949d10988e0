package com.cmcc.jx.ict.contact.provider;

import android.net.Uri;

import java.util.Arrays;

/**
 * Column names for the contact table, which holds departments and employees side by side, told
 * apart by type.
 */
public class Contact {
	
	public static final String TABLE_NAME = "contact";
	public static Uri CONTENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME);
	/**
	 * Served as match code 3, which limits rows to type=2.
	 */
	public static Uri CONTENT_EMPLOYEE_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME +"/2");
	/**
	 * Served as match code 2, which limits rows to type=1.
	 */
	public static Uri CONTENT_DEPARTMENT_URI = Uri.withAppendedPath(ContactProvider.AUTHORITY_URI, TABLE_NAME+"/1");
	
	public static final String KEY_ID = "_id";
	public static final String KEY_DEPARTMENT_ID = "department_id";
	public static final String KEY_DEPARTMENT_NAME = "department_name";
	public static final String KEY_PARENT_ID = "parent_id";             //上级部门
	/**
	 * Declared unique in the schema, so a repeated contact_id is not inserted.
	 */
	public static final String KEY_CONTACT_ID = "contact_id";
	public static final String KEY_CONTACT_NAME = "contact_name";
	public static final String KEY_TYPE = "type";                     // 部门or联系人
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_SHORT = "short";                   //短号
	public static final String KEY_HOME = "home";                    //座机
	public static final String KEY_POST = "post";
	public static final String KEY_EMAIL = "email";
	/**
	 * The column name is spelled imvaild; SQL must use that exact string.
	 */
	public static final String KEY_COMMON = "imvaild";                 //飞信号
	
	public static final String KEY_LASTNAME_PY = "lastname_py";      // 姓拼音
	public static final String KEY_LASTNAME_NUM = "lastname_num";     //姓笔画数
	public static final String KEY_NAME_PY = "name_py";               //名拼音
	public static final String KEY_NAME_NUM = "name_num";             //名笔画数
	
	public static final String KEY_MOBILE_IS_DISPLAY = "mobile_isdisplay";
	public static final String KEY_RANK = "rank";                    // 级别
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_ORDER_ID = "order_id";    //用来记录部门、人员的排列
	public static final String KEY_IS_VISIBILITY = "is_visibility";

	/**
	 * An employee whose name, full pinyin, initials, mobile or short number holds the searched
	 * text; searchArgs gives its arguments.
	 */
	public static final String SEARCH_SELECTION = "(" + KEY_CONTACT_NAME + " LIKE ? OR " + KEY_NAME_PY
			+ " LIKE ? OR " + KEY_LASTNAME_PY + " LIKE ? OR " + KEY_MOBILE + " LIKE ? OR " + KEY_SHORT + " LIKE ?)";

	/**
	 * The arguments of the placeholders that come before SEARCH_SELECTION (say a company id), then
	 * its five: the text as the pattern "%text%".
	 */
	public static String[] searchArgs(String text, String... leading) {
		String[] args = new String[leading.length + 5];
		System.arraycopy(leading, 0, args, 0, leading.length);
		Arrays.fill(args, leading.length, args.length, "%" + text + "%");
		return args;
	}
}
