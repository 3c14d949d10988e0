/*
 * Holds the name, short-name, background and avatar views of one ConfirmAdapter row, stored as
 * that row's tag.
 */
package com.cmcc.jx.ict.contact.contact;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConfirmViewHolder {
    final ConfirmAdapter adapter;
    
	TextView nameView;
	TextView shortNameView;
	LinearLayout layout;
	ImageView avatarView;
	
	ConfirmViewHolder(ConfirmAdapter adapter){
		this.adapter = adapter;
	}
	
}
