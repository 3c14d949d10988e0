/*
 * Shows the about screen: it fills in the app version label and routes three buttons to closing
 * the screen, starting a client update check or opening the feedback screen.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.update.ClientUpdate;
import com.cmcc.jx.ict.contact.util.Util;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		bindClickListeners();
		// If the version name cannot be found, the exception is only logged and the label keeps
		// its layout text; otherwise it reads like "V 2.1".
		try {
			TextView versionView = (TextView) findViewById(R.id.version_name);
			versionView.setText("V " + Util.getAppVersionName(getApplicationContext()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * All three buttons share this activity as their listener, so onClick tells them apart by view
	 * id.
	 */
	private void bindClickListeners() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.update_btn).setOnClickListener(this);
		findViewById(R.id.feedback_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.update_btn:
			new ClientUpdate(AboutUsActivity.this, false).update();
			break;
		case R.id.feedback_btn:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
		
	}

}
