package com.cmcc.jx.ict.contact.im;

import android.view.View;

import com.cmcc.jx.ict.contact.ContactApplication;

/**
 * Removes one picked employee from the shared selection and from the member strip.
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
		ContactApplication.Selector.mSelectedEmployees.remove(view.getTag());
		activity.memberContainer.removeView(view);
	}
	
}
