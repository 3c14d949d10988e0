/*
 * Shows one image full screen in a MultiImageView, loaded by Universal Image Loader from the url
 * extra, and attaches a tap listener. The URL is saved in onSaveInstanceState and read back after
 * recreation, so the image reloads from the same address.
 */
package com.cmcc.jx.ict.contact.im;

import android.os.Bundle;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.widget.MultiImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZoomImageActivity extends BaseActivity {
    private String imageUrl ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_image);
        // On a fresh start without a url extra, imageUrl stays null.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("url")) {
                imageUrl = getIntent().getStringExtra("url");
            }
        } else {
        	imageUrl = savedInstanceState.getString("url");
        }
        MultiImageView multiImageView = (MultiImageView) findViewById(R.id.zoom_image);
        ImageLoader.getInstance().displayImage(imageUrl, multiImageView);
        multiImageView.setTapListener(new ZoomSingleTapListener(this)) ;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    savedInstanceState.putString("url", imageUrl);
	    super.onSaveInstanceState(savedInstanceState);
	}
}
