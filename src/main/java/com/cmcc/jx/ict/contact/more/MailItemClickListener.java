package com.cmcc.jx.ict.contact.more;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class MailItemClickListener implements AdapterView.OnItemClickListener
{
   final MailSettingsActivity activity;
   
   MailItemClickListener(MailSettingsActivity paramMailSettingsActivity)
   {
      this.activity = paramMailSettingsActivity;
   }

   /**
    * The adapter item is a Cursor positioned at the tapped row. Its "account" column is passed
    * under the key "eamil", and the receiving screen must read that exact key.
    */
   public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
   {
      Cursor localCursor = (Cursor)paramAdapterView.getAdapter().getItem(paramInt);
      Intent localIntent = new Intent(this.activity, MailAcountSettingsActivity.class);
      localIntent.putExtra("eamil", localCursor.getString(localCursor.getColumnIndex("account")));
      this.activity.startActivity(localIntent);
   }
}
