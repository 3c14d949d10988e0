/*
 * Collects free-text feedback and, when it is non-empty, sends it with the user's mobile number,
 * device model, OS version and app version as a Volley string request through the application's
 * shared queue; the header-left button closes the screen.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.URLHandler;
import com.cmcc.jx.ict.contact.util.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements OnClickListener{

	private void bindClickListeners(){
		findViewById(R.id.header_left).setOnClickListener(this);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}
	
	private void submitFeedback(){
		String feedback = ((EditText)findViewById(R.id.feedback_edit)).getText().toString();
		// Only an empty field is rejected; whitespace-only text is still sent.
		if(TextUtils.isEmpty(feedback)){
			Toast.makeText(getApplicationContext(), "亲，说点什么吧", Toast.LENGTH_LONG).show();
		}else{
			try {
				Map<String,String> params = new HashMap<String,String>();
				params.put("method", "saveAdvice");
				params.put("phone", ContactConfig.User.getMobile());
				// The one-argument URLEncoder.encode percent-encodes using the platform default
				// charset.
				params.put("content", URLEncoder.encode(feedback));
				params.put("mobiletype", Util.Device.getModel());
				params.put("osversion", Util.Device.getVersion());
				params.put("appversion", Util.getAppVersionName(this));
				// FeedbackResponseListener and FeedbackErrorListener both receive this activity,
				// so the outcome is handled in those classes.
				StringRequest request = new StringRequest(URLHandler.getRequest("User", params), new FeedbackResponseListener(this), new FeedbackErrorListener(this));
				ContactApplication.getRequestQueue().add(request);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.header_left:
				finish();
				break;
			case R.id.feedback_submit:
				submitFeedback();
				break;
		}
	}
	
}
