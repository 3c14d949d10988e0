package com.cmcc.jx.ict.contact.mailbox;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MailDetailActivity$AttachAdapter$ViewHolder {
	
	public ImageView icon, download;
	
	public TextView title, size;
	
	public LinearLayout textLayout;
	
	final MailDetailActivity$AttachAdapter owner;
	
	public MailDetailActivity$AttachAdapter$ViewHolder(MailDetailActivity$AttachAdapter owner) {
		this.owner= owner;
	}

}
