/*
 * Parses a verification-code reply with Gson into a Result. Result code "0" starts MoreFragment's
 * countdown timer, which locks the code button. Any other code shows the server's result_msg in a
 * long toast.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.cmcc.jx.ict.contact.auth.bean.Result;
import com.google.gson.Gson;

class MoreVerifyResponseListener implements Listener<String>
{
   final MoreFragment fragment;
   
   MoreVerifyResponseListener(MoreFragment fragment)
   {
      this.fragment = fragment;
   }
   
   public void onResponse(String response)
   {
		parseVerifyResult(response);
    }
    
   public void parseVerifyResult(String result)
    {
      Result res = new Gson().fromJson(result, new ResultTypeToken(this).getType());
		if (res.getResult_code().equals("0")){			
	      this.fragment.countDownTimer.start();
		}else{
			Toast.makeText(fragment.getActivity(), res.getResult_msg() , Toast.LENGTH_LONG).show();	
		}
    }
}
