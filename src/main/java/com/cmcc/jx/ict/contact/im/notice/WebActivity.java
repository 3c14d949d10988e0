/*
 * Shows a notice page in a WebView. When the intent carries a notice id, it also sends a read
 * report through the shared Volley queue. onCreate must run before openReadList, because onCreate
 * sets the id field that openReadList forwards.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.URLHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * A notice's page (extras "url" and "id"), opened by a push notification or the notice list. The
 * page loads with its progress in progressBar; a request marks notice id read by this user (its
 * answer is not used); "阅读情况" opens the notice's read list.
 */
public class WebActivity extends BaseActivity {

	ProgressBar progressBar;
	WebView webView;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_web);
		progressBar = (ProgressBar) findViewById(R.id.pb_notice_web);
		webView = (WebView) findViewById(R.id.wv_notice_web);
		findViewById(R.id.head_btn_back).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.btn_notice_read_list).setOnClickListener(new ReadListClickListener(this));

		// getStringExtra gives null for an extra the intent lacks.
		String url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		// The chrome client gets the activity itself. Installing it before loadUrl lets it follow
		// progress from the first load.
		webView.setWebChromeClient(new WebProgressClient(this));
		// Links of the page open here, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		// With no id nothing is reported as read, and openReadList later sends a null id extra.
		if (id != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "readNews");
			params.put("id", id);
			params.put("mobile_no", User.getMobile());
			// The two-argument StringRequest form is a GET to the URL that URLHandler.getRequest
			// builds from the params. The activity is handed to both listeners.
			ContactApplication.getRequestQueue().add(new StringRequest(URLHandler.getRequest(URLHandler.URL_NEWS, params),
					new WebResponseListener(this), new WebErrorListener(this)));
		}
	}

	/** Opens the read list of this notice. */
	void openReadList() {
		startActivity(new Intent(this, NewsReadListActivity.class).putExtra("id", id));
	}
}
