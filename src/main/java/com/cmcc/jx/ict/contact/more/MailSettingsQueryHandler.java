/*
 * Shows the result of the mail-account query. A non-null cursor is handed to the activity to
 * manage and wrapped in a new MailAccountCursorAdapter with auto-requery on. A null cursor leaves
 * the list as it was.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MailSettingsQueryHandler extends AsyncQueryHandler
{
 
   final MailSettingsActivity activity;
   
   MailSettingsQueryHandler(MailSettingsActivity mailSettingsActivity, ContentResolver contentResolver)
   {
      super(contentResolver);
      this.activity = mailSettingsActivity;
   }
   
   protected void onQueryComplete(int i, Object obj, Cursor cursor)
   {
      if (cursor != null)
      {
         activity.startManagingCursor(cursor);
         MailAccountCursorAdapter adapter = new MailAccountCursorAdapter(activity, activity, cursor, true);
         this.activity.listView.setAdapter(adapter);
      }
   }
}
