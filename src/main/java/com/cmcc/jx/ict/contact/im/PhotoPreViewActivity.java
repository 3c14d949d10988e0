/*
 * Previews a list of image file paths in a swipeable pager and returns the chosen one. The list
 * comes from the url extra on first launch, or from the saved paths key after recreation. It is
 * loaded before initViews builds the pager. Insert finishes with RESULT_OK and puts the current
 * page's path in the filePath extra.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;

import java.util.ArrayList;

public class PhotoPreViewActivity extends BaseActivity implements OnClickListener {
	ViewPager viewPager ;
	TextView countView ;
	/**
	 * Stays an empty list when the intent carries no url extra.
	 */
	ArrayList<String> filePaths = new ArrayList<String>() ;
	
	private void initViews() {
		countView = (TextView) findViewById(R.id.page_count) ;
		findViewById(R.id.back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.preview_pager);
		viewPager.setAdapter(new ImagePagerAdapter(this));
		PhotoPageChangeListener pageListener = new PhotoPageChangeListener(this);
		viewPager.setOnPageChangeListener(pageListener) ;
		// Setting a listener does not fire it for the page already shown. Calling onPageSelected
		// once by hand lets the listener handle the starting page before any swipe.
		pageListener.onPageSelected(viewPager.getCurrentItem());
		findViewById(R.id.insert).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.insert:
			setResult(RESULT_OK, new Intent().putExtra("filePath", filePaths.get(viewPager.getCurrentItem()))) ;
			finish() ;
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		if (savedInstanceState == null) {
	        if (getIntent().getExtras() != null
	                && getIntent().getExtras().containsKey("url")) {
	        	filePaths = (ArrayList<String>)getIntent().getSerializableExtra("url");
	        }	
        } else {
        	filePaths = (ArrayList<String>)savedInstanceState.getSerializable("paths");
        }
		initViews();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    savedInstanceState.putSerializable("paths", filePaths);
	    super.onSaveInstanceState(savedInstanceState);
	}
}
