/*
 * Feeds the download center's list from the manager's dlTasks list, so the activity, the manager
 * and this adapter all share one list. Header rows return their stored TextView; app rows inflate
 * or reuse a layout whose widgets are cached in an AppListViewHolder, tag each button for the
 * activity's onClick, and show or hide the buttons and texts according to the task's status.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	final AppDownloadCenterActivity activity;

	public AppListAdapter(AppDownloadCenterActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Appends straight onto the shared dlTasks list and redraws.
	 */
	public void add(List<SectionListItem> list) {
		for (SectionListItem section : list) {
			activity.downloadManager.dlTasks.add(section);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activity.downloadManager.dlTasks.size();
	}

	@Override
	public Object getItem(int i) {
		return activity.downloadManager.dlTasks.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		SectionListItem templistItem =  activity.downloadManager.dlTasks.get(i);
		AppDownloadTask adt = (AppDownloadTask) templistItem.getDataObject();
		View v = view;
		AppListViewHolder holder = null;

		int listItemType = templistItem.getType();

		if (listItemType == SectionListItem.ITEM) {
			// Only a LinearLayout is reused as an app row; a recycled header TextView fails the
			// check, so a fresh row is inflated for it.
			if (view != null && (view instanceof LinearLayout)) {
				holder = (AppListViewHolder) view.getTag();
			} else {
				v = View.inflate(activity, R.layout.dl_app_item, null); // item view
				holder = new AppListViewHolder(this);
				holder.appName = (TextView) v.findViewById(R.id.tv_app_name); // App name
				holder.appIcon = (ImageView) v.findViewById(R.id.iv_app_img); // App image
				holder.appSize = (TextView) v.findViewById(R.id.tv_app_size);
				// The activity's onClick dispatches by view id.
				holder.cancelButton = (Button) v.findViewById(R.id.btn_app_cancel_download);
				holder.downloadButton = (Button) v
						.findViewById(R.id.btn_app_start_download);
				holder.installButton = (Button) v
						.findViewById(R.id.dl_app_install);
				holder.openButton = (Button) v
						.findViewById(R.id.btn_app_open);
				holder.statusText = (TextView) v.findViewById(R.id.tv_install_status);
				holder.downloadButton.setOnClickListener(activity);
				holder.installButton.setOnClickListener(activity);
				holder.openButton.setOnClickListener(activity);
				holder.cancelButton.setOnClickListener(activity);
				// Row buttons send their clicks to the activity.
				holder.itemPosition = 0;

				v.setTag(holder);
			}

			// Positions are set again on every bind because a recycled row may now stand for a
			// different task.
			holder.downloadButton.setTag(i);
			holder.installButton.setTag(i);
			holder.openButton.setTag(adt.packageName);
			holder.cancelButton.setTag(i);
			// Shows size and download count, for example "12MB|300次下载"; a null totalSize prints as
			// "null".
			holder.appSize.setText(new StringBuilder(String.valueOf(adt.totalSize))
					.append("MB|").append(adt.mDownloadCount).append("次下载")
					.toString());
			holder.appName.setText(adt.appName);
			// Picasso loads the icon only for a non-empty URL and uses the same drawable while
			// loading and on error; otherwise a local icon is used.
			if (adt.appImageUrl != null
					&& !"".equals(adt.appImageUrl)) {
				Picasso.with(activity)
						.load(adt.appImageUrl)
						.placeholder(
								R.drawable.dl_appcenter_gridview_item_selector)
						.error(R.drawable.dl_appcenter_gridview_item_selector)
						.into(holder.appIcon);
			} else {
				holder.appIcon.setBackgroundResource(R.drawable.dl_app);
			}
			// Each status shows exactly one action button, and appSize and statusText swap
			// visibility between the two; a status with no branch keeps whatever the recycled row
			// last showed.
			if (adt.status == AppDownloadTask.STATUS_PRE_DOWNLOAD) {
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);

				holder.appSize.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
			} else if (adt.status == AppDownloadTask.STATUS_WAITING_DOWNLOAD) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				
				holder.statusText.setVisibility(View.VISIBLE);	
				holder.appSize.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("等待任务开始...");
			} else if (adt.status == AppDownloadTask.STATUS_DOWNLOADING) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.appSize.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("下载中...");
			} else if (adt.status == AppDownloadTask.STATUS_DOWNLOADED_SUCCESS) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.VISIBLE);
				holder.openButton.setVisibility(View.GONE);
				holder.appSize.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
			} else if (adt.status == AppDownloadTask.STATUS_DOWNLOADED_FAILED) {
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.appSize.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("下载失败");
			} else if (adt.status == AppDownloadTask.STATUS_OPEN) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.VISIBLE);
				holder.appSize.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
			} else if (adt.status == AppDownloadTask.STATUS_UPDATE) {
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setText("更新");
				holder.downloadButton.setTextColor(activity.getResources().getColor(R.color.action_bar_bug_dialog_bg));
				holder.downloadButton.setBackgroundResource(R.drawable.update_btn_bg_selector);
				holder.cancelButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.appSize.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
			}else if(adt.status == AppDownloadTask.STATUS_CANCELLING){
				holder.downloadButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.installButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.appSize.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("正在取消任务...");
			}
			
		} else {
			// Header rows carry their own view and skip the holder logic.
			v = templistItem.getSectionView();
			return v;
		}

		return v;
	}

}
