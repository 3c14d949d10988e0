/*
 * Starts XListView's load-more step when the footer is tapped; XListView attaches it only while
 * pull-to-load is enabled.
 */
package com.cmcc.jx.ict.contact.widget;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
   final XListView listView;
   
   FooterClickListener(XListView listView) {
	   this.listView = listView;
   }
   
   public void onClick(View v) {
	   listView.startLoadMore();
   }
}
