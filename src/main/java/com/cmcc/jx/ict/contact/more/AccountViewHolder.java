/*
 * Caches the account TextView of one mail list row, so MailAccountCursorAdapter.bindView looks it
 * up only once per recycled view.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.TextView;

class AccountViewHolder
{
   TextView accountText;
   final MailAccountCursorAdapter adapter;
   
   AccountViewHolder(MailAccountCursorAdapter adapter)
   {
      this.adapter = adapter;
   }
}
