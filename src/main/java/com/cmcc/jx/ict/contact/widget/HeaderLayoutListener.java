/*
 * Copies the measured height of the header content into XListView.headerHeight after layout, then
 * unregisters itself so this happens on the first callback only.
 */
package com.cmcc.jx.ict.contact.widget;

import android.view.ViewTreeObserver;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final XListView listView;
   
   HeaderLayoutListener(XListView listView) {
	   this.listView = listView;
   }
   
   public void onGlobalLayout() {
            listView.headerHeight = listView.headerContent.getHeight();
            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
   }
}
