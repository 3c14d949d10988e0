/*
 * Single-tap handler for a preview page. It flips the preview activity's top bar and its resend
 * control between visible and gone, and each one is flipped from its own current visibility.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.View;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.widget.MultiImageView;

class ToggleControlsListener implements MultiImageView.OnSingleTap{

	final ImagePagerAdapter adapter;
	
	ToggleControlsListener(ImagePagerAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onSingleTap() {
		adapter.activity.findViewById(R.id.topLayout).setVisibility(
				adapter.activity.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE ?  View.GONE : View.VISIBLE);
		
		adapter.activity.findViewById(R.id.photo_preview_more_resend).setVisibility(
				adapter.activity.findViewById(R.id.photo_preview_more_resend).getVisibility() == View.VISIBLE ?  View.GONE : View.VISIBLE);
	}

}
