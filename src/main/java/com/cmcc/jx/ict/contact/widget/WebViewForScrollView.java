/*
 * A WebView that measures to the full height of its content, so it can sit inside a scrolling
 * parent. onMeasure replaces the height spec with AT_MOST Integer.MAX_VALUE >> 2, which is a large
 * bound that still fits in a MeasureSpec's size bits, so the parent's height limit is ignored.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewForScrollView extends WebView{
	public WebViewForScrollView(Context context)
	  {
	    super(context);
	  }

	  public WebViewForScrollView(Context context, AttributeSet attrs)
	  {
	    super(context, attrs);
	  }

	  public WebViewForScrollView(Context context, AttributeSet attrs, int defStyle)
	  {
	    super(context, attrs, defStyle);
	  }

	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	  {
	    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	  }
	
}
