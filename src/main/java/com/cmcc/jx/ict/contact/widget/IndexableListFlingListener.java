/*
 * Shows the index scroller, when the list has one, whenever the list is flung, and leaves the
 * return value to the default gesture handling.
 */
package com.cmcc.jx.ict.contact.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class IndexableListFlingListener extends GestureDetector.SimpleOnGestureListener{
   final IndexableListView listView;
   
   IndexableListFlingListener(IndexableListView indexableListView) {
	   this.listView = indexableListView;
   }

   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
	   	if(listView.indexScroller != null) {
	   		listView.indexScroller.show();
	   	}
	   	return super.onFling(e1, e2, velocityX, velocityY);
	}
}
