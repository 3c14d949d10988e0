/*
 * Click handler for the login screen's register link; it opens AuthAccountActivity on top of the
 * login screen, which stays on the back stack.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.Intent;
import android.view.View;

class RegisterClickListener
  implements View.OnClickListener
{
  final AuthLoginActivity activity;

  RegisterClickListener(AuthLoginActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.startActivity(new Intent(this.activity, AuthAccountActivity.class));
  }
}
