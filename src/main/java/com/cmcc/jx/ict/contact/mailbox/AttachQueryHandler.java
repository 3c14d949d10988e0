/*
 * Receives the result of the asynchronous attachment query for the mail detail screen and binds
 * the cursor to the attachment list through a new AttachAdapter, then hands the cursor to the
 * activity to manage.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class AttachQueryHandler extends AsyncQueryHandler{
	
	final MailDetailActivity activity;
	
	AttachQueryHandler(MailDetailActivity activity,ContentResolver cr){
		super(cr);
		this.activity	= activity	;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		MailDetailActivity.AttachAdapter attachAdapter=new MailDetailActivity.AttachAdapter(activity,activity,cursor);
		activity.attachListView.setAdapter(attachAdapter);
		// The layout changes only when there is at least one attachment: the ict_mail_reply_linear
		// and ict_mail_transfer_linear rows are hidden and the attachment list and its count are
		// shown, so three rows show a count of 3. An empty or null cursor leaves the layout as it
		// was.
		if(cursor!=null&&cursor.getCount()>0){
			activity.findViewById(R.id.ict_mail_reply_linear).setVisibility(View.GONE);
			activity.findViewById(R.id.ict_mail_transfer_linear).setVisibility(View.GONE);
			activity.findViewById(R.id.ict_mail_attachlist_linear).setVisibility(View.VISIBLE);
			activity.attachListView.setVisibility(View.VISIBLE);
			TextView attachcount=(TextView) activity.findViewById(R.id.ict_mail_list_attach_count);
			attachcount.setText("附件：共"+cursor.getCount()+"个");
		}
		activity.startManagingCursor(cursor);
	}
	
}
