/*
 * Consumes the result of an asynchronous content query: each row's "path" column becomes an
 * attachment appended to the send activity's list, and the activity refreshes its attachment views
 * after each row is added.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class AttachPathQueryHandler extends AsyncQueryHandler {
	
	final MailSendActivity sendActivity;
	
	AttachPathQueryHandler(MailSendActivity sendActivity, ContentResolver cr) {
		super(cr);
		
		this.sendActivity = sendActivity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		
		// A null cursor adds nothing.
		if (cursor != null) {

			while (cursor.moveToNext()) {
				sendActivity.attachments.add(sendActivity.createAttach(cursor.getString(cursor.getColumnIndex("path"))));
				if (sendActivity.attachments.size() != 0) {
			        sendActivity.refreshAttachments();
				}
		    }

		}
	}
}
