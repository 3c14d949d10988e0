/*
 * Receives finished queries for ContactCommonActivity and shows each returned cursor in its common
 * list.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class ContactCommonQueryHandler extends AsyncQueryHandler {
	final ContactCommonActivity activity;

	ContactCommonQueryHandler(ContactCommonActivity activity, ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// A fresh adapter is built for each result, whatever the token.
		ContactCursorAdapter adapter = new ContactCursorAdapter(activity, activity, cursor, true);
		activity.commonList.setAdapter(adapter);
	}
}
