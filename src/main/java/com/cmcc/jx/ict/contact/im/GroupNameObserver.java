/*
 * Refreshes the chat title when the watched content changes. It requeries the activity's cursor if
 * it is open and shows that cursor's groupname column for the next row, if there is one. The
 * Handler binds callbacks to the Looper of the constructing thread.
 */
package com.cmcc.jx.ict.contact.im;

import android.database.ContentObserver;
import android.os.Handler;

class GroupNameObserver extends ContentObserver {
	final IMChatActivity owner ;
	
	public GroupNameObserver(IMChatActivity activity) {
		super(new Handler());
		this.owner = activity;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		if (owner.cursor != null && !owner.cursor.isClosed()) {
			owner.cursor.requery();
			if (owner.cursor.moveToNext()) {
				owner.titleView.setText(owner.cursor.getString(owner.cursor.getColumnIndex("groupname")));
			}
		}
		super.onChange(selfChange);
	}
}
