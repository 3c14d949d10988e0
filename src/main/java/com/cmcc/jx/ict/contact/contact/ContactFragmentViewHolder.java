/*
 * Caches the name view of company and department rows, plus the short-name, post and background
 * views of contact rows.
 */
package com.cmcc.jx.ict.contact.contact;

import android.widget.LinearLayout;
import android.widget.TextView;

class ContactFragmentViewHolder {
    final ContactFragmentAdapter adapter;
    
	TextView nameView;
	TextView shortNameView;
	TextView postView;
	LinearLayout layout;
	
	ContactFragmentViewHolder(ContactFragmentAdapter adapter){
		this.adapter = adapter;
	}

}
