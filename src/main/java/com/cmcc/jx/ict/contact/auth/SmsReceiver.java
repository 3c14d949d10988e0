package com.cmcc.jx.ict.contact.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsReceiver extends BroadcastReceiver
{
  final AuthAccountActivity activity;

  SmsReceiver(AuthAccountActivity paramAuthAccountActivity)
  {
    super();
    this.activity = paramAuthAccountActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // The action is compared but the result is not used
    paramIntent.getAction().equals("android.provider.Telephony.SMS_RECEIVED");
  }
}
