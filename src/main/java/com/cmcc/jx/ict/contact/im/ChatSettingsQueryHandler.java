/*
 * Shows a chat's block state on the settings screen from an asynchronous query: any row returned
 * for the block query token switches the block toggle on.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class ChatSettingsQueryHandler extends AsyncQueryHandler {
	final IMChatSettingsActivity activity;

	ChatSettingsQueryHandler(IMChatSettingsActivity activity,
			ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch (token) {
		case ProviderHandler.QUERY_CHAT_BLOCK:
			// When no row comes back, the toggle keeps its state. The cursor is closed here
			// because nothing else holds it.
			if (cursor != null && cursor.moveToNext()) {
				ToggleButton blockView = (ToggleButton) activity
						.findViewById(R.id.tb_im_chat_settings_main_block);
				blockView.setChecked(true);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			break;
		default:
			break;
		}
	}
}
