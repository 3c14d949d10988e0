/*
 * Base WebViewClient of the mail views. Every navigation a page starts is handed to the system as
 * an ACTION_VIEW intent, so the WebView itself never navigates.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the mail views on the mail: a tapped link opens in another app (the browser) instead of
 * replacing the mail in the view.
 */
class MailWebViewClient extends WebViewClient {
	final Activity activity;

	MailWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// nothing on the device opens it: the mail stays shown
		}
		// Returns true even when no app took the link, which tells the WebView the link was
		// handled, so the mail page is never replaced.
		return true;
	}
}
