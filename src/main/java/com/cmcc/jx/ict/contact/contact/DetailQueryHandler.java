/*
 * Receives the detail query result and stores the cursor on the activity even when it is null or
 * empty. Only when a row exists does it bind that row and reveal the scroll view.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

class DetailQueryHandler extends AsyncQueryHandler {
    final ContactDetailActivity activity;
    
    DetailQueryHandler(ContactDetailActivity activity, ContentResolver cr) {
    	super(cr);
		this.activity = activity;
	}

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
		activity.cursor = c;
		if (c != null && c.moveToNext()) {
			activity.bindCursor(c);
			activity.scrollView.setVisibility(View.VISIBLE);
		}
	}
	
}
