/*
 * On a notice broadcast, records that a notice is unread and shows the fragment's notice badge if
 * the fragment's view exists. NewsClickListener clears the flag once the notices are opened.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cmcc.jx.ict.contact.ContactConfig.Guide;

class NoticeReceiver extends BroadcastReceiver {
	final IMFragment fragment;

	NoticeReceiver(IMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Guide.setNoticeUnread(true);
		// onResume shows the badge from the flag; a chat list already on screen shows it now.
		if (fragment.noticeImage != null) {
			fragment.noticeImage.setVisibility(View.VISIBLE);
		}
	}
}
