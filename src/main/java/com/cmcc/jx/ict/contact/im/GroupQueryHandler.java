/*
 * Delivers the result of an asynchronous group-list query to the group screen, whose adapter takes
 * the cursor through changeCursor.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class GroupQueryHandler extends AsyncQueryHandler {
	final IMGroupActivity activity;

	GroupQueryHandler(IMGroupActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		activity.adapter.changeCursor(cursor);
	}
}
