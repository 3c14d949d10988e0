/*
 * Routes asynchronous provider query results for the data sync settings. Only the all-company
 * query is handled, and its cursor becomes the source of the company picker list. Null cursors and
 * other tokens are ignored.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class DataSyncQueryHandler extends AsyncQueryHandler {
	final DataSyncSettingsActivity activity;
	
	DataSyncQueryHandler(DataSyncSettingsActivity activity,ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if(null != cursor) {
			switch(token) {
            case ProviderHandler.QUERY_ALLCOMPANY:
            	// company list for the dialog
            	activity.companyListView.setAdapter(new DefaultCompanyAdapter(activity, cursor));
            	break;
			default:
				break;
			}
		}
	}
}
