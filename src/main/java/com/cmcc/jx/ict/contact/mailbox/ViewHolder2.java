package com.cmcc.jx.ict.contact.mailbox;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder2 {
	
	final MailCursorAdapter adapter;
	
	ImageView attachIcon;
	ImageView statusIcon;
	TextView senderView;
	TextView dateView;
	TextView subjectView;
	
	ViewHolder2( MailCursorAdapter adapter ) {
		this.adapter	= adapter ;
	}
	
}
