/*
 * Passes the download list's gestures to the activity: refreshing does nothing, while loading more
 * asks the activity to load its app list.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.widget.XListView;

class AppDownloadListListener implements XListView.IXListViewListener { 
	
	final AppDownloadCenterActivity activity;
	
	AppDownloadListListener(AppDownloadCenterActivity activity){
		this.activity = activity;
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		activity.loadAppList();	
		}  
	  }
