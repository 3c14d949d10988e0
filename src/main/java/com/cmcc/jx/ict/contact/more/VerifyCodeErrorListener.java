/*
 * Shows one fixed long toast saying that getting the verification code failed, whatever the Volley
 * error was; the error itself is not read.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class VerifyCodeErrorListener implements ErrorListener
{
   final MoreFragment fragment;
   
   VerifyCodeErrorListener(MoreFragment fragment)
   {
      this.fragment = fragment;
   }
   
    public void onErrorResponse(VolleyError volleyError)
    {
    	Toast.makeText(fragment.getActivity(), "获取验证码失败！", Toast.LENGTH_LONG).show();
    }
    
}
