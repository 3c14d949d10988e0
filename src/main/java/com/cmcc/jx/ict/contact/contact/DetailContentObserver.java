/*
 * Keeps ContactDetailActivity in step with provider changes. On each change it requeries the
 * activity's open cursor and, when the cursor yields a row, binds it again.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.ContentObserver;
import android.os.Handler;

class DetailContentObserver extends ContentObserver {
    final ContactDetailActivity activity;
    
	public DetailContentObserver(ContactDetailActivity activity) {
		// new Handler() binds to the looper of the thread constructing the observer, so onChange
		// is delivered there.
		super(new Handler());
		this.activity = activity;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		if (activity.cursor!=null&&!activity.cursor.isClosed()) {
			activity.cursor.requery();
			if (activity.cursor!=null&&activity.cursor.moveToNext()) {
				activity.bindCursor(activity.cursor);
			}
		}
		super.onChange(selfChange);
	}
}
