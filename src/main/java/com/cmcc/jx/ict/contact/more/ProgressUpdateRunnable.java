/*
 * Stores a download percentage on the matching task in the activity's map and redraws the list.
 * Packages without a task are ignored, so late updates for removed entries change nothing.
 */
package com.cmcc.jx.ict.contact.more;

class ProgressUpdateRunnable implements Runnable {
	
	final AppDownloadCenterActivity activity;
	private final String packageName;
	private final int progress;
	
	ProgressUpdateRunnable(AppDownloadCenterActivity activity, String pkgName, int progress) {
		this.activity = activity;
		this.packageName = pkgName;
		this.progress = progress;
	}

	@Override
	public void run() {
		AppDownloadTask task = activity.tasks.get(packageName);
		if (task != null) {
			task.downloadedPecentage = progress;
			activity.adapter.notifyDataSetChanged();
		}
	}
}
