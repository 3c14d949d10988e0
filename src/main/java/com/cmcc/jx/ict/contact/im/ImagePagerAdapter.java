/*
 * Pages through local image files, one MultiImageView page per path in the preview activity.
 * instantiateItem inflates a page, loads the file through the shared ImageLoader, attaches a tap
 * listener that toggles the activity's controls, and adds the page to the pager; destroyItem
 * removes it again. The page view itself is the key object, which is why isViewFromObject compares
 * by equality.
 */
package com.cmcc.jx.ict.contact.im;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.widget.MultiImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page per entry in activity.filePaths.
 */
class ImagePagerAdapter extends PagerAdapter{

	private LayoutInflater inflater;
	final PhotoPreViewActivity activity;
	
	public ImagePagerAdapter(PhotoPreViewActivity activity) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return activity.filePaths == null ? 0 : activity.filePaths.size();
	}
	
	@Override
	public Object instantiateItem(View view, int position) {
		// Inflated without a parent because the page is added to the pager by hand below.
		View imageLayout = inflater.inflate(R.layout.activity_multi_chat_image_page, null);
		MultiImageView imageView = (MultiImageView) imageLayout.findViewById(R.id.multi_image_view);

		String imageLocalPath = activity.filePaths.get(position);
		ImageLoader.getInstance().displayImage("file://" + imageLocalPath, imageView);
		
		imageView.setTapListener(new ToggleControlsListener(this));
		
		((ViewPager) view).addView(imageLayout);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
