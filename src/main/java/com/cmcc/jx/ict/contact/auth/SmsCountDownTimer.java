/*
 * Countdown that keeps the activity's get-code button disabled and labelled with the seconds left
 * while it runs.
 */
package com.cmcc.jx.ict.contact.auth;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer
{
  final AuthAccountActivity activity;

  SmsCountDownTimer(AuthAccountActivity activity, long millisInFuture, long countDownInterval)
  {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  public void onFinish()
  {
    // When the time runs out, the button label is reset and the button is enabled again.
    this.activity.sendCodeButton.setText("获取验证码");
    this.activity.sendCodeButton.setEnabled(true);
  }

  public void onTick(long millisUntilFinished)
  {
    this.activity.sendCodeButton.setEnabled(false);
    // Shows whole seconds left, truncated, so 45500 ms displays "45秒后重新获取".
    this.activity.sendCodeButton.setText(millisUntilFinished / 1000L + "秒后重新获取");
  }
}
