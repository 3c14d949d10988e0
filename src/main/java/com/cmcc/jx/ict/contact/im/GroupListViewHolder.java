/*
 * Caches the name TextView of one group list item so GroupListAdapter can skip repeated view
 * lookups.
 */
package com.cmcc.jx.ict.contact.im;

import android.widget.TextView;

class GroupListViewHolder {
	
	TextView nameView;
	
	final GroupListAdapter adapter;
	
	GroupListViewHolder(GroupListAdapter adapter){
		this.adapter = adapter;
	}
}
