/*
 * Caches the widgets of one app list row together with the row's position, and keeps a reference
 * to its owning adapter.
 */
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
	public Button cancelButton;
	public Button openButton;
	public Button installButton;
	public TextView appSize;
	public ImageView appIcon;
	public int itemPosition;
}
