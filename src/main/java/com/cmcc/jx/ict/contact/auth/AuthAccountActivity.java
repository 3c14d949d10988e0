/*
 * Registration screen where the user enters a phone number, a password and an SMS check code. The
 * get-code button asks AuthUtil for a code: CheckCodeListener starts the 60-second
 * SmsCountDownTimer on success, and this activity's onErrorResponse reports a network failure. The
 * register button validates the fields, stops the background services and the IM session, then
 * calls AuthUtil.register with this activity as the onAuthListener. An SMS receiver is registered
 * in onCreate and unregistered in onDestroy, and onRegist closes this screen and opens the
 * desktop.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.daemon.DaemonService;
import com.cmcc.jx.ict.contact.desktop.DesktopMainActivity;
import com.cmcc.jx.ict.contact.im.IMCoreService;
import com.cmcc.jx.ict.contact.util.Util;
import com.selrilin.sdk.manager.CMIMHelper;

public class AuthAccountActivity extends BaseActivity
  implements View.OnClickListener, Response.ErrorListener, AuthUtil.onAuthListener
{

 private EditText phoneEdit;
  private EditText passwordEdit;
   private EditText codeEdit;
    /**
     * Package-visible so that SmsCountDownTimer can disable it and show the remaining seconds.
     */
    Button sendCodeButton;
     private Button registerButton;
      /**
       * Runs 60 s in total with 1 s ticks; CheckCodeListener starts it after a successful code
       * request.
       */
      CountDownTimer countDownTimer = new
        SmsCountDownTimer(this, 60000L, 1000L);
         private BroadcastReceiver smsReceiver = new
        SmsReceiver(this);

   private void initViews()
 {
 this.phoneEdit = ((EditText)
      findViewById(R.id.auth_phone));
   this.passwordEdit = ((EditText)
        findViewById(R.id.auth_password));
     this.codeEdit = ((EditText)
          findViewById(R.id.auth_sms_code));
       this.phoneEdit.
      addTextChangedListener(new
     PhoneTextWatcher(this));
   findViewById(R.id.auth_back).setOnClickListener
       (this);
    this.registerButton = ((Button)
         findViewById(R.id.auth_register));
      this.registerButton.setOnClickListener
      (this);
   this.sendCodeButton = ((Button)
        findViewById(R.id.auth_get_code));
     this.sendCodeButton.setOnClickListener
     (this);
 }

private void registerAccount(String checkCode)
 {
 // Strips a "+86" prefix and any dashes, so "+86138-0000-0000" becomes "13800000000"; spaces are
 // kept.
 String phone = this.phoneEdit.getText().toString().replace("+86",
            "").replace("-", "");
         String password = this.passwordEdit.getText().toString();
          // The if covers only the DaemonService stop; IMCoreService is stopped in every case.
          if (Util.isServiceRunning(this,
           "com.cmcc.jx.ict.contact.daemon.DaemonService"))
         stopService(new Intent(this, DaemonService.class));
           stopService(new Intent(this, IMCoreService.class));
            try
       {
          // Any exception from logging out is swallowed, so registration still goes ahead.
          CMIMHelper.getCmAccountManager().doLogOut();
           }
           catch (Exception e)
            {
             }
           String imei =
           Util.Device.getTelephoneIMEI(getApplicationContext());
           String imsi =
            Util.Device.getTelephoneIMSI(getApplicationContext());
           AuthUtil.getInstance(getApplicationContext()).register(phone,
           password, checkCode, imei, imsi, this);
          }

       private void requestCheckCode()
         {
         String phone = this.phoneEdit.getText().toString().replace("+86",
           "").replace("-", "");
       // Checks the normalised number, so input made only of "+86" or dashes counts as empty.
       if (TextUtils.isEmpty(phone.trim()))
          Toast.makeText(getApplicationContext(), "请输入手机号码",
          Toast.LENGTH_LONG).show();
       else
    AuthUtil.getInstance(this).
    getMessageAuthenticationCode(phone, new CheckCodeListener
   (this), this);
     }

     public void onClick(View view)
   {
       switch (view.getId())
         {
    case R.id.auth_back:
         finish();
       break;
    case R.id.auth_get_code:
        requestCheckCode();
            break;
    case R.id.auth_register:
       {
     String checkCode = this.codeEdit.getText().toString();
        // Trimmed only for the emptiness check; registerAccount rereads and normalises the raw
        // field.
        String phone = this.phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone.trim()))
        {
    Toast.makeText(getApplicationContext(), "请输入手机号码",
     Toast.LENGTH_LONG).show();
          break;
        }
     if (TextUtils.isEmpty(checkCode.trim()))
     {
   Toast.makeText(getApplicationContext(), "请输入验证码",
   Toast.LENGTH_LONG).show();
        break;
     }
           registerAccount(checkCode);
                break;
       }
       default:
            break;
        }
        }

       protected void onCreate(Bundle savedInstanceState)
        {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.auth_account);
          initViews();
          IntentFilter filter = new
           IntentFilter("android.provider.Telephony.SMS_RECEIVED");
         // The highest priority puts this receiver among the first to get the ordered SMS
         // broadcast.
         filter.setPriority(Integer.MAX_VALUE);
             registerReceiver(this.smsReceiver, filter);
         }

       protected void onDestroy()
        {
          // Pairs with registerReceiver in onCreate, so the receiver does not outlive the
          // activity.
          unregisterReceiver(this.smsReceiver);
          super.onDestroy();
         }

        public void onError(String message)
       {
        Toast.makeText(getApplicationContext(),
        message, Toast.LENGTH_LONG).show();
      }

      /**
       * Only the check-code request uses this activity as its Volley error listener, hence the
       * fixed code-request failure text.
       */
      public void onErrorResponse(VolleyError error)
       {
        Toast.makeText(getApplicationContext(),
        "获取验证码失败！", Toast.LENGTH_LONG).show();
        }

       /**
        * Login is not started from this screen, so nothing is done.
        */
       public void onLogin()
      {
      }

       public void onLoginFailded(String message)
       {
        Toast.makeText(getApplicationContext(),
        message, Toast.LENGTH_LONG).show();
      }

      public void onRegist()
      {
      // Finishing first keeps this screen from staying on the back stack behind the desktop.
      finish();
            startActivity(new Intent(this, DesktopMainActivity.class).setFlags(335544320));
          }
       }
