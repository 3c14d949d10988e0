/*
 * Per-row holder of one mail row's icon and text views, tied at construction to the adapter that
 * made it.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.widget.ImageView;
import android.widget.TextView;

class MailViewHolder {
	
	final MailCursorAdapter adapter;
	
	ImageView attachIcon;
	ImageView statusIcon;
	TextView senderView;
	TextView dateView;
	TextView subjectView;
	
	MailViewHolder( MailCursorAdapter adapter ) {
		this.adapter	= adapter ;
	}
	
}
