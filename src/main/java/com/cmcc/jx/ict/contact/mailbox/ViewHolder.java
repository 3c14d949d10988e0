/*
 * Caches the child views of one attachment row so AttachmentAdapter.getView can skip repeated
 * findViewById calls on recycled rows.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	final AttachmentAdapter adapter;
	ImageView icon;
	TextView nameText;
	TextView sizeText;
	ImageView removeButton;
	LinearLayout container;

	ViewHolder(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}

}
