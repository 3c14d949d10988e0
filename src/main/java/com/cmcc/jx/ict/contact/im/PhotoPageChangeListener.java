/*
 * Keeps the photo preview's page counter up to date as the pager moves, using the activity's list
 * of file paths for the total.
 */
package com.cmcc.jx.ict.contact.im;

import android.support.v4.view.ViewPager;

/**
 * The photo preview's pager: the count shows the page as "i/N".
 */
class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
	final PhotoPreViewActivity activity;

	PhotoPageChangeListener(PhotoPreViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Pages are 0-based, so position 0 of 5 shows "1/5".
		activity.countView.setText((position + 1) + "/" + activity.filePaths.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
