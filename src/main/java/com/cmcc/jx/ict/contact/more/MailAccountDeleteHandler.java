package com.cmcc.jx.ict.contact.more;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.cmcc.jx.ict.contact.ContactConfig;

/**
 * Async delete handler for the mail account screen. When the delete completes it clears stored
 * mail data and closes the activity.
 */
class MailAccountDeleteHandler extends AsyncQueryHandler
{
   final MailAcountSettingsActivity activity;
   
   MailAccountDeleteHandler(MailAcountSettingsActivity paramMailAcountSettingsActivity, ContentResolver paramContentResolver)
   {
      super(paramContentResolver);
	  this.activity = paramMailAcountSettingsActivity;
   }

   protected void onDeleteComplete(int paramInt1, Object paramObject, int paramInt2)
   {
      // Runs whatever the deleted row count is. It clears the stored email, the password and both
      // UID markers.
      ContactConfig.User.setEmail("");
      ContactConfig.User.setEmailPassword("");;
      ContactConfig.Mail.setLatestUID("");
      ContactConfig.Mail.setRecentlyUID("");
      this.activity.progressDialog.dismiss();
      // Local broadcast so in-process listeners learn the account changed before the screen
      // finishes.
      LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("mail account change"));
      this.activity.finish();
   }
   
   protected void onQueryComplete(int paramInt, Object paramObject, Cursor paramCursor)
   {
     
   }
}
