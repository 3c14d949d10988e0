/*
 * When a feedback request fails, shows the Volley error's message in a long toast on the
 * application context.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class FeedbackErrorListener implements ErrorListener
{
   final FeedbackActivity activity;
   
   FeedbackErrorListener(FeedbackActivity activity)
   {
      this.activity = activity;
   }
   
    public void onErrorResponse(VolleyError volleyError)
    {
    	Toast.makeText(activity.getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
    }
    
}
