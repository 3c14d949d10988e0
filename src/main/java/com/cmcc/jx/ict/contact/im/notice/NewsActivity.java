/*
 * Shows the server's notice list page in a WebView. onCreate wires the back button and a link
 * client that intercepts notice links. onResume builds the request URL from the method name and
 * this user's mobile number and loads it.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.os.Bundle;
import android.webkit.WebView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.URLHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice list (opened from the chat list's header): the server's page of this user's notices,
 * loaded again on every return so that read marks follow; a notice's link opens it in WebActivity.
 */
public class NewsActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		webView = (WebView) findViewById(R.id.wv_news);
		findViewById(R.id.head_btn_back).setOnClickListener(new BackClickListener(this));
		// Must be set before any load so notice links go through NewsLinkClient.
		webView.setWebViewClient(new NewsLinkClient(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getNewsList");
		params.put("mobile_no", User.getMobile());
		// Loading here, not in onCreate, also runs when returning from a notice, so its read mark
		// appears.
		webView.loadUrl(URLHandler.getRequest(URLHandler.URL_NEWS, params));
	}
}
