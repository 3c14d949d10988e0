/*
 * Delivers the result of an asynchronous group-member query to the member screen. Its adapter
 * shows the cursor, and the activity manages that cursor across its lifecycle.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class GroupMemberQueryHandler extends AsyncQueryHandler {
	final GroupMemberActivity activity;

	GroupMemberQueryHandler(GroupMemberActivity activity,
			ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		activity.adapter.changeCursor(cursor);
		activity.startManagingCursor(cursor);
	}
}
