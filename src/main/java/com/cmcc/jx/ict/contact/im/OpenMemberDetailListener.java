/*
 * Opens the detail screen for a tapped group member. The member's id column is passed as the
 * address extra and its name column as the name extra.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class OpenMemberDetailListener implements AdapterView.OnItemClickListener{

	final GroupMemberActivity activity;
	
	OpenMemberDetailListener(GroupMemberActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A cursor adapter's item is its cursor moved to that position, so the columns read below
		// belong to the tapped member.
		final Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		
		if(cursor != null){
			activity.startActivity(new Intent(activity, GroupMemberDetailActivity.class)
					.putExtra("address", cursor.getString(cursor.getColumnIndex("id")))
					.putExtra("name", cursor.getString(cursor.getColumnIndex("name")))
			);
		}
		
	}
	

}
