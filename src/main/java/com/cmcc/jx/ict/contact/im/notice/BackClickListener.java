/*
 * Closes the activity it was built with when its view is clicked.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.app.Activity;
import android.view.View;

/**
 * The back button of the notice screens: closes the screen.
 */
class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
