/*
 * Marks which emoji page is showing by swapping the dot backgrounds under the pager. On each page
 * selection it walks every child of the activity's dotsLayout and highlights only the one whose
 * index equals the new page.
 */
package com.cmcc.jx.ict.contact.im;

import android.support.v4.view.ViewPager;

import com.cmcc.jx.ict.contact.R;

/**
 * The emoji pager: the dot of the page shown is the selected one.
 */
class ChatPageChangeListener implements ViewPager.OnPageChangeListener {
	final IMChatActivity activity;

	ChatPageChangeListener(IMChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes one dot child per page, in page order; extra children just stay unselected.
		for (int i = 0; i < activity.dotsLayout.getChildCount(); i++) {
			activity.dotsLayout.getChildAt(i).setBackgroundResource(i == position ? R.drawable.ic_emoji_do : R.drawable.ic_emoji_dot);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
