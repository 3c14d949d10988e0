/*
 * Supplies ViewPager pages from the activity's gridViews list; the page count and every page view
 * are read from that list by position.
 */
package com.cmcc.jx.ict.contact.im;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class ChatPagerAdapter extends PagerAdapter {
	final IMChatActivity owner ;
	
	ChatPagerAdapter(IMChatActivity activity) {
		owner = activity ;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(owner.gridViews.get(position) );
	}

	@Override
	public int getCount() {
		return owner.gridViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(owner.gridViews.get(position));
		// The page view itself is returned as the page key, so the identity test in
		// isViewFromObject matches it.
		return owner.gridViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
