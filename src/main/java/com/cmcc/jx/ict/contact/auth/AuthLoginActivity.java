/*
 * Login screen that pre-fills the phone field with the mobile number stored in ContactConfig.User.
 * The login button is routed to LoginClickListener and the underlined register link to
 * RegisterClickListener. The AuthUtil outcome comes back through the onAuthListener methods: a
 * successful login closes this screen and opens the desktop, and failures are shown as toasts.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.desktop.DesktopMainActivity;

public class AuthLoginActivity extends BaseActivity
  implements AuthUtil.onAuthListener
{
 /**
  * Package-visible so that LoginClickListener can read the entered values.
  */
 EditText phoneEdit;
  EditText passwordEdit;

   private void initViews()
 {
 this.phoneEdit = ((EditText)
       findViewById(R.id.auth_phone));
  this.passwordEdit = ((EditText)
         findViewById(R.id.auth_password));
    findViewById(R.id.auth_login).setOnClickListener(new
                   LoginClickListener(this));
   findViewById(R.id.auth_register_link).setOnClickListener(new
    RegisterClickListener(this));
  }

protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
                setContentView(R.layout.auth_login);
                initViews();
                this.phoneEdit.setText(ContactConfig.User.getMobile());
                TextView registerLink = (TextView)
                findViewById(R.id.auth_register_link);
                // setFlags replaces all paint flags with the underline flag alone.
                registerLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
             }

      public void onError(String message)
        {
            Toast.makeText(getApplicationContext(),
         message, Toast.LENGTH_LONG).show();
      }

   public void onLogin()
    {
         finish();
        startActivity(new Intent(this,
        DesktopMainActivity.class));
       }

 public void onLoginFailded(String message)
     {

   Toast.makeText(getApplicationContext(),
      message, Toast.LENGTH_LONG).show();
  }

    /**
     * Registration is handled in AuthAccountActivity, so no action is taken here.
     */
    public void onRegist()
     {
     }
  }
