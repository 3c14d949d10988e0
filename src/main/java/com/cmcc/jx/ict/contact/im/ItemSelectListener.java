/*
 * Marks one contact view on the settings screen as selected. It shows that view's flipper, hides
 * the flipper of the view recorded in activity.selectedView, and then records the clicked view
 * there.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.View;

import com.cmcc.jx.ict.contact.R;

class ItemSelectListener implements View.OnClickListener{
	
	final IMMutliChatSettingsActivity activity;
	
	ItemSelectListener(IMMutliChatSettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by tag, so clicking the already selected item changes nothing.
		if(activity.selectedView == null || !v.getTag().equals(activity.selectedView.getTag())){
			
			v.findViewById(R.id.multiChatSettingsContactViewFlipper).setVisibility(View.VISIBLE);
			
			if(activity.selectedView != null){
				activity.selectedView.findViewById(R.id.multiChatSettingsContactViewFlipper).setVisibility(View.GONE);
			}
			
			activity.selectedView = v;
		}
	}

}
