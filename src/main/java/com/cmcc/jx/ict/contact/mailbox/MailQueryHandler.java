/*
 * Receives the result of the fragment's asynchronous mail query. It records the messageid of the
 * last row as fragment.oldestUid and hands the cursor to the fragment's mail adapter.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MailQueryHandler extends AsyncQueryHandler {
	final MailBoxFragment fragment;

	MailQueryHandler(MailBoxFragment fragment, ContentResolver cr) {
		super(cr);
		this.fragment = fragment;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// With an empty result, oldestUid keeps its earlier value, and the empty cursor is still
		// given to the adapter.
		if (cursor.getCount() > 0) {
			cursor.moveToPosition(cursor.getCount() - 1);
			fragment.oldestUid = cursor.getString(cursor
					.getColumnIndex("messageid"));
			// The cursor is moved back to the first row after the last row is read.
			cursor.moveToFirst();
		}

		// CursorAdapter.changeCursor closes the cursor it replaces, so the previous query result
		// must not be used after this.
		fragment.mailAdapter.changeCursor(cursor);
	}
}
