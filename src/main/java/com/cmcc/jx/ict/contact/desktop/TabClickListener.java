/*
 * Switches the main screen to a fixed tab index when clicked.
 */
package com.cmcc.jx.ict.contact.desktop;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final DesktopMainActivity activity;
	private final int index;

	TabClickListener(DesktopMainActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.showTab(index);
	}
}
