/*
 * Broadcast receiver that AuthAccountActivity registers for incoming SMS; it holds that activity
 * and is called with each matching broadcast.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsReceiver extends BroadcastReceiver
{
  final AuthAccountActivity activity;

  SmsReceiver(AuthAccountActivity activity)
  {
    super();
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // The action is compared but the result is not used
    intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED");
  }
}
