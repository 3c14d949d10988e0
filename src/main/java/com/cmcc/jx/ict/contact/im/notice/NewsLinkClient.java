/*
 * Decides, for each link the notice list's WebView follows, whether to open a separate screen or
 * keep loading in place.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of the notice list: a notice's page (.../contacts/notice/view?id=<id>) opens in
 * WebActivity with its url and id; other links load in the list's view.
 */
class NewsLinkClient extends WebViewClient {
	final NewsActivity activity;

	NewsLinkClient(NewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// Returning false lets the WebView load the link itself.
		if (uri.getPath() == null || !uri.getPath().endsWith("/notice/view")) {
			return false;
		}
		activity.startActivity(new Intent(activity, WebActivity.class).putExtra("url", url)
				.putExtra("id", uri.getQueryParameter("id")));
		return true;
	}
}
