/*
 * Receives the chat screen's asynchronous query results on the thread that created the handler,
 * and hands each cursor to its owner. The message cursor goes to the message adapter. The group
 * cursor is stored on the activity, which keeps and later closes it.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;

/**
 * The chat screen's queries: its messages (token 7) fill the message list, the group row (token 14)
 * gives the title of a group chat.
 */
class IMChatQueryHandler extends AsyncQueryHandler {
	final IMChatActivity activity;

	IMChatQueryHandler(IMChatActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// If the screen is closing, nobody will take ownership of the cursor, so it is closed here
		// and never handed out.
		if (activity.isFinishing()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		switch (token) {
		case ProviderHandler.QUERY_CHAT_MESSAGES:
			// The first result creates and attaches the adapter. Later results swap cursors, and
			// changeCursor closes the old one.
			if (activity.messageAdapter == null) {
				activity.messageAdapter = new ChatMessageAdapter(activity, cursor);
				activity.messageList.setAdapter(activity.messageAdapter);
			} else {
				activity.messageAdapter.changeCursor(cursor);
			}
			// Scrolls to the newest message, since rows are ordered oldest first.
			activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
			break;
		case ProviderHandler.QUERY_GROUP_BY_ID:
			// Kept for GroupNameObserver, which requeries it when the group changes; onDestroy closes it.
			activity.cursor = cursor;
			if (cursor != null && cursor.moveToFirst()) {
				activity.titleView.setText(cursor.getString(cursor.getColumnIndex("groupname")));
			}
			break;
		default:
			break;
		}
	}
}
