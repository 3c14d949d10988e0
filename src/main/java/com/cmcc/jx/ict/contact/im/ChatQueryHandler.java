/*
 * Passes the cursor of a finished asynchronous chat-list query to the fragment's adapter, which
 * takes ownership of it and closes the cursor it replaces.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class ChatQueryHandler extends AsyncQueryHandler {
	final IMFragment fragment;

	ChatQueryHandler(IMFragment fragment, ContentResolver cr) {
		super(cr);
		this.fragment = fragment;
	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		fragment.chatAdapter.changeCursor(cursor);
	}
}
