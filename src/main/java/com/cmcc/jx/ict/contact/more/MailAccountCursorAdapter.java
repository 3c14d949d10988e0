/*
 * Binds each row of a mail-account cursor to a mail_settings_list_item view that shows the row's
 * account column. newView only inflates the view. bindView creates the AccountViewHolder on the
 * first bind of each view and reuses it from the tag after that.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class MailAccountCursorAdapter extends CursorAdapter
{
   private LayoutInflater inflater;
   final MailSettingsActivity activity;
   
   public MailAccountCursorAdapter(MailSettingsActivity mailSettingsActivity, Context context, Cursor cursor, boolean autoRequery)
   {
      super(context, cursor, autoRequery);
      this.activity = mailSettingsActivity;
      this.inflater = this.activity.getLayoutInflater();
   }
   
   public void bindView(View view, Context context, Cursor cursor)
   {
      AccountViewHolder holder;
      // newView sets no tag, so a fresh view is detected here by its null tag.
      if (view.getTag() == null)
      {
         holder = new AccountViewHolder(this);
         holder.accountText = (TextView)view.findViewById(R.id.email_account_text);
         view.setTag(holder);
      }
      else
      {
         holder = (AccountViewHolder)view.getTag();
      }
      // Reads the row's account column; CursorAdapter has already positioned the cursor on this
      // row.
      holder.accountText.setText(cursor.getString(cursor.getColumnIndex("account")));
   }
   
   public View newView(Context context, Cursor cursor, ViewGroup parent)
   {
      View view = this.inflater.inflate(R.layout.mail_settings_list_item, parent, false);
      return view;
   }
}
