/*
 * Opens the group chat for a tapped row of the group list, passing the row's groupid as the
 * address, its groupname as the title, and the multi-chat type.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.ContactContants;

class GroupItemClickListener implements AdapterView.OnItemClickListener{
	final IMGroupActivity activity;

	GroupItemClickListener(IMGroupActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Adapter adapter = parent.getAdapter();
		// The cast needs the list's adapter to return a cursor positioned at the tapped row.
		Cursor cr = (Cursor) adapter.getItem(position);
		activity.startActivity(new Intent(activity, IMChatActivity.class)
				.putExtra(
						"address",
						cr.getString(cr.getColumnIndex("groupid")))
				.putExtra("name",
						cr.getString(cr.getColumnIndex("groupname")))
				.putExtra("type", ContactContants.CHAT_TYPE.MUTLI_CHAT));
	}
}
