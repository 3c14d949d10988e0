package com.cmcc.jx.ict.contact.auth;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer
{
  final AuthAccountActivity activity;

  SmsCountDownTimer(AuthAccountActivity paramAuthAccountActivity, long paramLong1, long paramLong2)
  {
    super(paramLong1, paramLong2);
    this.activity = paramAuthAccountActivity;
  }

  public void onFinish()
  {
    this.activity.sendCodeButton.setText("获取验证码");
    this.activity.sendCodeButton.setEnabled(true);
  }

  public void onTick(long paramLong)
  {
    this.activity.sendCodeButton.setEnabled(false);
    this.activity.sendCodeButton.setText(paramLong / 1000L + "秒后重新获取");
  }
}
