package com.cmcc.jx.ict.contact.im;

import android.view.View;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

/**
 * Removes one picked employee from the shared selection, the members to invite and the member
 * strip.
 */
class RemoveSelectedEmployeeListener implements View.OnClickListener{

	private View view;
	final IMMutliChatSettingsActivity activity;
	
	public RemoveSelectedEmployeeListener(IMMutliChatSettingsActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		// Uses the captured view rather than the clicked one. Its tag must be the key stored in
		// mSelectedEmployees.
		SimpleEmployee employee = ContactApplication.Selector.mSelectedEmployees.remove(view.getTag());
		// Nor is the employee invited any more (pendingMembers is keyed by mobile number).
		if(employee != null && activity.pendingMembers != null){
			activity.pendingMembers.remove(employee.getMobile_no());
		}
		activity.memberContainer.removeView(view);
	}
	
}
