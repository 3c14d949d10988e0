/*
 * Handles the server reply to a feedback submission. The string is parsed with Gson into a
 * FeedBack and its message is shown as a long toast. The activity closes only when the result code
 * is "0"; a null reply does nothing.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.more.bean.FeedBack;
import com.google.gson.Gson;

class FeedbackResponseListener implements Response.Listener {
	
	final FeedbackActivity activity;
	
	FeedbackResponseListener(FeedbackActivity activity){
		this.activity = activity;
	}
	
	public void parseFeedback(String str) {
		if(str != null) {
			Gson gson = new Gson();
			FeedBack feedBack = gson.fromJson(str, new FeedBackTypeToken(this).getType());
			Toast.makeText(activity.getApplicationContext(), feedBack.result_msg, Toast.LENGTH_LONG).show();
			
			if(feedBack.result_code.equals("0")) {
				activity.finish();
			}
		}
	}

	@Override
	public void onResponse(Object obj) {
		parseFeedback((String) obj);		
	}	
}
