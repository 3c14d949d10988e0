/*
 * Completes the mail-account deletion started through this AsyncQueryHandler. Once the delete
 * finishes, the stored email, the password and both mail UIDs are blanked, the progress dialog is
 * closed, a local "mail account change" broadcast is sent and the settings screen is closed.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.cmcc.jx.ict.contact.ContactConfig;

class MailAccountDeleteHandler extends AsyncQueryHandler
{
   final MailAcountSettingsActivity activity;
   
   MailAccountDeleteHandler(MailAcountSettingsActivity activity, ContentResolver resolver)
   {
      super(resolver);
	  this.activity = activity;
   }

   /**
    * The deleted row count is ignored, so the clearing runs even when result is 0.
    */
   protected void onDeleteComplete(int token, Object cookie, int result)
   {
      ContactConfig.User.setEmail("");
      ContactConfig.User.setEmailPassword("");;
      ContactConfig.Mail.setLatestUID("");
      ContactConfig.Mail.setRecentlyUID("");
      this.activity.progressDialog.dismiss();
      LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("mail account change"));
      this.activity.finish();
   }
   
   protected void onQueryComplete(int token, Object cookie, Cursor cursor)
   {
     
   }
}
