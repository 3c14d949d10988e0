package com.cmcc.jx.ict.contact.im;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Each page is the view at that index in owner.gridViews, and the page object is the view itself.
 * gridViews must not change size without notifyDataSetChanged.
 */
class ChatPagerAdapter extends PagerAdapter {
	final IMChatActivity owner ;
	
	ChatPagerAdapter(IMChatActivity activity) {
		owner = activity ;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) owner.gridViews.get(arg1) );
	}

	@Override
	public int getCount() {
		return owner.gridViews.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView((View) owner.gridViews.get(arg1));
		return owner.gridViews.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
