package com.cmcc.jx.ict.contact.more;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class AppListViewHolder {

	final AppListAdapter adapter;

	AppListViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	public TextView appName;
	public TextView statusText;
	public Button downloadButton;
	public Button installButton;
	public Button cancelButton;
	public Button pauseButton;
	public TextView appSize;
	public ImageView appIcon;
	public int itemPosition;
}
