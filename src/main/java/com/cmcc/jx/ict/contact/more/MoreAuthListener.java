/*
 * Handles AuthUtil results for MoreFragment's password dialog. An error shows its message, and a
 * failed login just closes the dialog. onRegist switches off the logon toggle and the saved logon
 * flag before closing the dialog, and onLogin does nothing.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.auth.AuthUtil;

class MoreAuthListener implements AuthUtil.onAuthListener
{
   final MoreFragment fragment;
   
   MoreAuthListener(MoreFragment fragment)
   {
      this.fragment = fragment;
   }

   public void onError(String message)
   {
      Toast.makeText(this.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
      this.fragment.passwordDialog.dismiss();
   }

   public void onLogin()
   {
   }

   public void onLoginFailded(String message)
   {
      this.fragment.passwordDialog.dismiss();
   }

   public void onRegist()
   {
      this.fragment.logonToggle.setChecked(false);
      ContactConfig.Auth.setLogon(false);
      this.fragment.passwordDialog.dismiss();
   }
}
