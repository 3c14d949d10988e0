package com.cmcc.jx.ict.contact.auth;

import android.content.Intent;
import android.view.View;

class RegisterClickListener
  implements View.OnClickListener
{
  final AuthLoginActivity activity;

  RegisterClickListener(AuthLoginActivity paramAuthLoginActivity)
  {
    this.activity = paramAuthLoginActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.startActivity(new Intent(this.activity, AuthAccountActivity.class));
  }
}
