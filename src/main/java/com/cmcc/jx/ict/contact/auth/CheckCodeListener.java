/*
 * Success listener for the check-code request. It parses the JSON reply with Gson into a Result,
 * then starts the activity's resend countdown when result_code is "0" or otherwise shows the
 * server's result_msg as a toast.
 */
package com.cmcc.jx.ict.contact.auth;

import android.widget.Toast;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.auth.bean.Result;
import com.google.gson.Gson;

class CheckCodeListener
  implements Response.Listener<String>
{
  final AuthAccountActivity activity;

  CheckCodeListener(AuthAccountActivity activity)
  {
    this.activity = activity;
  }

  public void handleResult(String response)
  {
    // ResultTypeToken supplies the Result type to Gson.
    Result result = new Gson().fromJson(response, new ResultTypeToken(this).getType());
    if (result.getResult_code().equals("0"))
      this.activity.countDownTimer.start();
    else
      Toast.makeText(this.activity.getApplicationContext(), result.getResult_msg(), Toast.LENGTH_LONG).show();
  }

  public void onResponse(String response)
  {
    handleResult(response);
  }
}
