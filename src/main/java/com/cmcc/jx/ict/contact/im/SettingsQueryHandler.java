/*
 * Applies the results of the settings screen's asynchronous provider calls to the activity,
 * dispatching on the token each call was started with.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class SettingsQueryHandler extends AsyncQueryHandler{

	final  IMMutliChatSettingsActivity activity;
	
	SettingsQueryHandler(IMMutliChatSettingsActivity activity, ContentResolver resolver){
		super(resolver);
		this.activity = activity;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch (token) {
		case ProviderHandler.QUERY_GROUP_MEMBER:
			// A non-empty member cursor is kept open in activity.memberCursor and drawn as
			// avatars. moveToNext has already placed it on the first row.
			if(cursor != null && cursor.moveToNext()){
				activity.memberCursor = cursor;
				activity.showMemberAvatars(cursor);
			}
			break;
			
		case ProviderHandler.QUERY_CHAT_BLOCK:
			
			// Any row in the result turns the stick-on-top toggle on; an empty result leaves the
			// toggle unchanged.
			if(cursor != null && cursor.moveToNext()){
				((ToggleButton)activity.findViewById(R.id.stick_on_top)).setChecked(true);
			}
			// This cursor is read only once, so it is closed here, unlike the member cursor kept
			// above.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			break;
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		switch (token) {
		case ProviderHandler.DELETE_CHAT_MESSAGE:
			if(activity.progressDialog != null && activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
				// Nulling the field means a later delete finds no dialog left to dismiss.
				activity.progressDialog = null;
			}
			break;
			
		default:
			break;
		}
	}
	
	
}
