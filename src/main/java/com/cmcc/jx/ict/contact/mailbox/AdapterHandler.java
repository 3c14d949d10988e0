package com.cmcc.jx.ict.contact.mailbox;

import android.os.Handler;
import android.os.Message;

class AdapterHandler extends Handler {
	
	final MailCursorAdapter	adapter;
	
	AdapterHandler(MailCursorAdapter adaptor) {
		this.adapter	= adaptor;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			new Thread(new RequeryTask(this)).start();
			break;
		case 1:
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
