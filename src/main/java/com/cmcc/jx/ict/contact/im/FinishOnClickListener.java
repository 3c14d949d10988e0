/*
 * Click handler that closes the group member screen it was built with, whichever view was clicked.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener{

	final GroupMemberActivity activity;
	
	FinishOnClickListener(GroupMemberActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
