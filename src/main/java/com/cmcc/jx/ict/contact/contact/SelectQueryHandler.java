/*
 * Delivers finished queries from ProviderHandler to ContactSelectActivity, which shows the cursor
 * in its list.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class SelectQueryHandler extends AsyncQueryHandler {
	final ContactSelectActivity activity;

	public SelectQueryHandler(ContactSelectActivity activity,
			ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Company, contact and department results are all treated alike; a null cursor or other
		// token leaves the current list as it is.
		switch (token) {
		case ProviderHandler.QUERY_ALLCOMPANY:
			if (cursor != null)
				activity.setCursor(cursor);
			break;
		case ProviderHandler.QUERY_CONTACT:
			if (cursor != null)
				activity.setCursor(cursor);
			break;
		case ProviderHandler.QUERY_DEPARTMENT:
			if (cursor != null)
				activity.setCursor(cursor);
			break;
		default:
			break;
		}
	}
}
