/*
 * Turns one page of the app catalogue JSON into entries for the download center. Each element of
 * "rows" becomes an AppDownloadTask, either reused from the download manager or built anew with a
 * status from install and disk checks. The task goes into the installed or not-installed section
 * and into the task map keyed by package name. The manager's list is then rebuilt from both
 * sections and the adapter redrawn.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.ContactContants;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.util.IsLoadAsyncTaskOverListener;

import org.json.JSONArray;
import org.json.JSONObject;

class AppDownloadLoadListener implements IsLoadAsyncTaskOverListener {
	
	final AppDownloadCenterActivity activity;
	
	AppDownloadLoadListener(AppDownloadCenterActivity activity){
		this.activity = activity;
	}
	@Override
	public void loadComplete(String str,String netType) {
		try {
			// An empty reply shows a failure toast. A reply that fails to parse or lacks a field
			// reaches the catch below, keeping any rows already added.
			if(!"".equals(str)){				
				JSONObject obj = new JSONObject(str);
				JSONArray array = obj.getJSONArray("rows");
				if(array != null&&array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONObject jsonTemp = array.getJSONObject(i);
						String packageName = jsonTemp.getString("package_name");
						// A task the manager already tracks is reused as is, so its download state
						// is kept, and it always goes into the not-installed section.
						AppDownloadTask task = activity.downloadManager.getAppDownloadTask(packageName);
						if(task == null){
							task = new AppDownloadTask();
							task.appName = jsonTemp.getString("name");
							task.packageName = jsonTemp.getString("package_name");
							String iconUrl = jsonTemp.getString("icon");
							task.appImageUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/uploads/"+iconUrl;
							task.mDownloadCount = jsonTemp.getInt("download_num");
							String downUrl = jsonTemp.getString("file_url");
							task.downLoadUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/uploads/"+downUrl;
							task.totalSize = jsonTemp.getString("app_size");
							task.mAppId = jsonTemp.getInt("id");
							task.downloadFile = activity.getDownloadedApkFile(task);
							// Being in the installed map alone is not enough to mark the app
							// openable; only a successful PackageManager lookup sets STATUS_OPEN.
							// Either way the item is filed as installed.
							if(activity.installedApps.containsKey(task.packageName)){
								PackageManager pm = activity.getPackageManager();
								PackageInfo packageInfo = null;
								try {
									packageInfo = pm.getPackageInfo(task.packageName, 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								if(packageInfo != null){
									// installed
									task.status = AppDownloadTask.STATUS_OPEN;
								}
								SectionListItem item= new SectionListItem(task,SectionListItem.ITEM);
								activity.installedSections.add(item);
							}else{
								if(task.downloadFile != null){
									// downloaded
									task.status = AppDownloadTask.STATUS_DOWNLOADED_SUCCESS;
								}
								SectionListItem item= new SectionListItem(task,SectionListItem.ITEM);
								activity.uninstalledSections.add(item);
							}
						}else{
							SectionListItem item= new SectionListItem(task,SectionListItem.ITEM);
							activity.uninstalledSections.add(item);
						}
						activity.tasks.put(task.packageName, task);
					}
					if(activity.downloadManager.dlTasks != null){
						// The sections are not reset here, so clearing and re-adding them makes
						// the list show every row loaded so far.
						activity.downloadManager.dlTasks.clear();
					}
					if(activity.installedSections.size() > 1){
						activity.downloadManager.dlTasks.addAll(activity.installedSections);
					}
					if(activity.uninstalledSections.size() > 1){
						activity.downloadManager.dlTasks.addAll(activity.uninstalledSections);
					}
				   // The page counter advances only after a non-empty page is fully processed.
				   // Empty, failed or partly parsed replies leave it unchanged.
				   activity.page ++;
				   activity.adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		// This runs on every path, so the list's load-more state ends after both success and
		// failure.
		activity.listView.stopLoadMore();	
	}
}
