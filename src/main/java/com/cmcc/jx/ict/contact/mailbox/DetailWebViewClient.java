/*
 * Extends MailWebViewClient so that mailto: links open this app's compose screen. Every other link
 * still goes to the parent's handling outside the app.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Intent;
import android.webkit.WebView;

import com.cmcc.jx.ict.contact.ContactContants;

/**
 * The read view's links: a mailto: link starts a new mail to that address, others open in another
 * app.
 */
class DetailWebViewClient extends MailWebViewClient {

	DetailWebViewClient(MailDetailActivity activity) {
		super(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// ignoreCase true also catches forms like MAILTO:.
		if (url.regionMatches(true, 0, "mailto:", 0, 7)) {
			String address = url.substring(7);
			int query = address.indexOf('?');
			activity.startActivity(new Intent(activity, MailSendActivity.class).putExtra(
					ContactContants.EXTRA_ACTION.EMAIL, query < 0 ? address : address.substring(0, query)));
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
