/*
 * Redraws the app list adapter for a package event, and does nothing when the package has no entry
 * in the activity's task map.
 */
package com.cmcc.jx.ict.contact.more;

class NotifyDataRunnable implements Runnable {
	final AppDownloadCenterActivity activity;
	private final String packageName;
	
	NotifyDataRunnable(AppDownloadCenterActivity activity,String pkgName) {
		this.activity = activity;
		this.packageName = pkgName;
	}

	@Override
	public void run() {
		AppDownloadTask task = activity.tasks.get(packageName);
		if (task != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
