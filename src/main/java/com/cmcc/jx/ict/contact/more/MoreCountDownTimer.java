/*
 * Drives the countdown on the verification-code button. On every tick the button is disabled and
 * shows the seconds left; when time runs out it is re-enabled with its original label.
 */
package com.cmcc.jx.ict.contact.more;

import android.os.CountDownTimer;

class MoreCountDownTimer extends CountDownTimer
{
   final MoreFragment fragment;
   
   MoreCountDownTimer(MoreFragment fragment, long millisInFuture, long countDownInterval)
   {
      super(millisInFuture, countDownInterval);
      this.fragment = fragment;
   }

   public void onFinish()
   {
      this.fragment.codeButton.setText("获取验证码");
      this.fragment.codeButton.setEnabled(true);
   }

   public void onTick(long millisUntilFinished)
   {
      this.fragment.codeButton.setEnabled(false);
      // Integer division truncates, so 59,400 ms left shows 59.
      this.fragment.codeButton.setText(millisUntilFinished / 1000L + "秒后重新获取");
   }
}
