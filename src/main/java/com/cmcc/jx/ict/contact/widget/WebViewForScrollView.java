package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewForScrollView extends WebView{
	public WebViewForScrollView(Context paramContext)
	  {
	    super(paramContext);
	  }

	  public WebViewForScrollView(Context paramContext, AttributeSet paramAttributeSet)
	  {
	    super(paramContext, paramAttributeSet);
	  }

	  public WebViewForScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	  {
	    super(paramContext, paramAttributeSet, paramInt);
	  }

	  protected void onMeasure(int paramInt1, int paramInt2)
	  {
	    // The top two bits of a MeasureSpec hold the mode, hence the shift. AT_MOST with this huge
	    // height lets the WebView measure its full content height, so an enclosing ScrollView
	    // scrolls it.
	    super.onMeasure(paramInt1, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	  }
	
}
