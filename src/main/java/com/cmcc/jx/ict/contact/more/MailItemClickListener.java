/*
 * Opens MailAcountSettingsActivity for the tapped account and passes its account column under the
 * extra key "eamil", which the receiving screen must read with the same spelling.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class MailItemClickListener implements AdapterView.OnItemClickListener
{
   final MailSettingsActivity activity;
   
   MailItemClickListener(MailSettingsActivity activity)
   {
      this.activity = activity;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      // For a CursorAdapter, getItem returns the shared cursor moved to this row, so it is read
      // right away.
      Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
      Intent intent = new Intent(this.activity, MailAcountSettingsActivity.class);
      intent.putExtra("eamil", cursor.getString(cursor.getColumnIndex("account")));
      this.activity.startActivity(intent);
   }
}
