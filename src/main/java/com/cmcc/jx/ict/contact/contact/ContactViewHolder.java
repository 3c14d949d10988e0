/*
 * Caches the views that ContactCursorAdapter.bindView fills, so findViewById runs only on a row's
 * first bind.
 */
package com.cmcc.jx.ict.contact.contact;

import android.widget.LinearLayout;
import android.widget.TextView;

class ContactViewHolder {
	final ContactCursorAdapter adapter;
	// 用户姓名名片
	TextView nameView;
	// 用户名片显示背景
	LinearLayout layout;
	// 姓名末尾
	TextView shortNameView;
	// 岗位职位
	TextView postView;

	ContactViewHolder(ContactCursorAdapter adapter) {
		this.adapter = adapter;
	}

}
