/*
 * Single-tap handler for the zoomed image that finishes the zoom activity, so one tap leaves the
 * zoom screen.
 */
package com.cmcc.jx.ict.contact.im;

import com.cmcc.jx.ict.contact.widget.MultiImageView;

class ZoomSingleTapListener implements MultiImageView.OnSingleTap{

	final ZoomImageActivity activity;
	
	ZoomSingleTapListener(ZoomImageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onSingleTap() {
		activity.finish();
	}

}
