package com.cmcc.jx.ict.contact.auth;

import android.widget.Toast;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.auth.bean.Result;
import com.google.gson.Gson;

class CheckCodeListener
  implements Response.Listener<String>
{
  final AuthAccountActivity activity;

  CheckCodeListener(AuthAccountActivity paramAuthAccountActivity)
  {
    this.activity = paramAuthAccountActivity;
  }

  public void handleResult(String paramString)
  {
    Result localResult = new Gson().fromJson(paramString, new ResultTypeToken(this).getType());
    if (localResult.getResult_code().equals("0"))
      this.activity.countDownTimer.start();
    else
      Toast.makeText(this.activity.getApplicationContext(), localResult.getResult_msg(), Toast.LENGTH_LONG).show();
  }

  public void onResponse(String paramString)
  {
    handleResult(paramString);
  }
}
