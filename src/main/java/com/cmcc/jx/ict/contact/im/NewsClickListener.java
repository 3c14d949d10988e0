/*
 * Opens the notice list from the chat screen. It clears the unread-notice flag first, so the badge
 * that NoticeReceiver sets is not shown again.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.view.View;

import com.cmcc.jx.ict.contact.ContactConfig.Guide;
import com.cmcc.jx.ict.contact.im.notice.NewsActivity;

class NewsClickListener implements View.OnClickListener {
	final IMFragment fragment;

	NewsClickListener(IMFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View view) {
		Guide.setNoticeUnread(false);
		fragment.startActivity(new Intent(fragment.getActivity(), NewsActivity.class));
	}
}
