package com.cmcc.jx.ict.contact.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.jx.ict.contact.ContactConfig.Guide;

class NoticeReceiver extends BroadcastReceiver {
	final IMFragment fragment;

	NoticeReceiver(IMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Guide.setNoticeUnread(true);
	}
}
