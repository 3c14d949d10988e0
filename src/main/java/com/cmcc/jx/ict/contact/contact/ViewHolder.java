/*
 * Holds the views of one ContactSelectAdapter row, so a reused row needs no new view lookups.
 */
package com.cmcc.jx.ict.contact.contact;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	final ContactSelectAdapter adapter;
	LinearLayout itemLayout;
	TextView nameText;
	CheckBox checkBox;
	TextView departmentText;
	TextView countText;

	ViewHolder(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}
}
