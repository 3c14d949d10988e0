/*
 * Click handler for the login button. It rejects a blank phone or password with a toast. Otherwise
 * it starts a password login through AuthUtil, passing the device model, app version name and OS
 * version, with AuthLoginActivity as the result listener.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.util.Util;

class LoginClickListener
  implements View.OnClickListener
{
  final AuthLoginActivity activity;

  LoginClickListener(AuthLoginActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    String phone = this.activity.phoneEdit.getText().toString();
    String password = this.activity.passwordEdit.getText().toString();
    if ((TextUtils.isEmpty(phone.trim())) || (TextUtils.isEmpty(password.trim())))
    {
      Toast.makeText(this.activity.getApplicationContext(), "用户名、密码不能为空！", Toast.LENGTH_LONG).show();
      return;
    }
    try
    {
      // forceFull is true when the typed number differs from the stored one, e.g. typed
      // "13900000000" against stored "13800000000"; the phone is sent untrimmed.
      AuthUtil.getInstance(this.activity.getApplicationContext()).login(phone, password, Util.Device.getModel(), Util.getAppVersionName(this.activity), Util.Device.getVersion(), !phone.equals(ContactConfig.User.getMobile()), this.activity);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // If the app version name cannot be looked up, no login is sent.
      e.printStackTrace();
    }
  }
}
