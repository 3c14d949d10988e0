/*
 * Shows a paged list of downloadable apps for one kind, split under an installed header and an
 * uninstalled header, and runs download, cancel, install and launch from the row buttons. The rows
 * live in the download manager's shared dlTasks list, which AppListAdapter reads directly, so a
 * position tagged on a button indexes straight into that list, headers included. Download state
 * changes arrive through the DownloadListener callbacks and are passed to the UI thread, while
 * package add, remove and replace broadcasts go to a receiver. onCreate fills installedApps before
 * it starts the list request, and onDestroy clears the shared list and detaches both listeners.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.HttpThreadRequest;
import com.cmcc.jx.ict.contact.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDownloadCenterActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DownLoadTaskManager.DownloadListener {

	Map<String, AppDownloadTask> tasks = new ConcurrentHashMap<String, AppDownloadTask>();
	/**
	 * Maps package name to ApplicationInfo for every package on the device; reloadApps checks
	 * membership here to choose a row's section.
	 */
	Map<String, ApplicationInfo> installedApps = new HashMap<String, ApplicationInfo>();
	List<SectionListItem> uninstalledSections = new ArrayList<SectionListItem>();
	List<SectionListItem> installedSections = new ArrayList<SectionListItem>();
	XListView listView;
	AppListAdapter adapter;
	DownLoadTaskManager downloadManager;
	private String title;
	/**
	 * Page number sent with each list request; each request asks for 10 rows.
	 */
	int page = 1;
	private Button backButton;
	private int kindId;
	/**
	 * Built with the activity, registered in onCreate and set to null once unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

	/**
	 * A header row has a null data object; reloadApps relies on this to drop old headers when it
	 * rebuilds the list.
	 */
	private SectionListItem createSectionItem(String title) {
		SectionListItem item = new SectionListItem(null, SectionListItem.SECTION);
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setTextColor(getResources().getColor(R.color.orange));
		textView.setPadding(30, 20, 0, 20);
		textView.setTextSize(14);
		textView.setBackgroundResource(R.color.section_bg);
		item.setSectionView(textView);
		return item;
	}

	/**
	 * Looks for "<appName>.apk" in the task's download directory and returns null when no such
	 * file exists; a null appName gives the name "null.apk" through String.valueOf.
	 */
	File getDownloadedApkFile(AppDownloadTask adt) {
		File f = new File(adt.getDownloadDir(), new StringBuilder(
				String.valueOf(adt.appName)).append(".apk").toString());
		if (!f.exists()) {
			return null;
		}

		return f;
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		TextView titleCompany = (TextView) findViewById(R.id.tv_app_title);
		titleCompany.setText(title);
		listView = (XListView) findViewById(R.id.lv_app_list);
		adapter = new AppListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		// Pull-to-load is on and pull-to-refresh is off, so the list grows page by page through
		// the listener and never reloads from the top.
		listView.setXListViewListener(new AppDownloadListListener(this));
	}

	/**
	 * position is the adapter index tagged on the button, so it is also the index into dlTasks.
	 */
	private void restartDownload(int position) {
		AppDownloadTask adt = (AppDownloadTask) downloadManager.dlTasks.get(
				position).getDataObject();

		downloadManager.addDownloadTask(adt);
	}

	/**
	 * Download callbacks may come from any thread, so the list change is posted to the UI thread.
	 */
	private void notifyTaskChanged(final String packageName) {
		runOnUiThread(new NotifyDataRunnable(this, packageName));
	}

	final void loadAppList() {
		// For kindId 5 on the first page this builds "kindId=5&page=1&rp=10".
		String params = new StringBuilder("kindId=").append(kindId)
				.append("&page=").append(page).append("&rp=")
				.append(10).toString();
		HttpThreadRequest queryThread = new HttpThreadRequest(this, params,
				"app/list.action");
		queryThread.showDialog();
		queryThread.runOneWithStringParams();
		queryThread.setLoadDataComplete(new AppDownloadLoadListener(this));
	}

	final void loadInstalledApps() {
		if (installedApps != null) {
			installedApps.clear();
		}

		List<ApplicationInfo> installedApplications = getPackageManager()
				.getInstalledApplications(0);
		for (int i = 0; i < installedApplications.size(); ++i) {
			installedApps.put(installedApplications.get(i).packageName,
					installedApplications.get(i));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Rows are redrawn only for result code 0 or 2; other results leave the list as it is.
		if (resultCode == 2 || resultCode == 0)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onCanceled(String packageName) {
		notifyTaskChanged(packageName);
	}

	@Override
	public void onCanceling(String packageName) {
		notifyTaskChanged(packageName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Queues the task again, then redraws so the row shows its new status.
		case R.id.btn_app_start_download:
			int position = (Integer) view.getTag();
			restartDownload(position);

			// show download progress from process bar
			AppDownloadTask currentTask = (AppDownloadTask) downloadManager.dlTasks
					.get(position).getDataObject();
			adapter.notifyDataSetChanged();
			break;

		// Removes the task by package name, not by position.
		case R.id.btn_app_cancel_download:
			int currentPosition = (Integer) view.getTag();
			AppDownloadTask adt = (AppDownloadTask) downloadManager.dlTasks
					.get(currentPosition).getDataObject();
			downloadManager.removeTask(adt.packageName);
			break;
		// The archive is parsed first; a missing or unreadable file, including a null
		// downloadFile, leaves info null because the exception is swallowed.
		case R.id.dl_app_install:
			int fposition = (Integer) view.getTag();
			AppDownloadTask ftask = (AppDownloadTask) downloadManager.dlTasks
					.get(fposition).getDataObject();

			PackageManager pm = getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageArchiveInfo(
						ftask.downloadFile.getPath(), 0);
			} catch (Exception e) {
			}

			// A bad local package is not installed; the download is restarted instead and the row
			// redrawn.
			if (info == null) {
				Toast.makeText(this, "亲，本地安装包有错误，开始重新下载安装包哟", Toast.LENGTH_SHORT)
						.show();
				restartDownload(fposition);
				adapter.notifyDataSetChanged();

				break;
			}
			Uri uri = Uri.fromFile(ftask.downloadFile);
			// Hands the archive to the system installer through an ACTION_VIEW intent with the
			// package-archive MIME type.
			Intent apkIntent = new Intent(Intent.ACTION_VIEW);
			apkIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");

			startActivity(apkIntent);
			break;
		// The open button carries the package name as its tag, unlike the other buttons, which
		// carry a position.
		case R.id.btn_app_open:
			String packageName = (String) view.getTag();
			if (!openApp(packageName, this)) {
				Toast.makeText(this, "无法打开该应用！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_download_center);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			kindId = extras.getInt("kind_id");
			title = extras.getString("title");
		}
		// Order matters: the headers and the installed-package map are ready before the views and
		// the list request that depend on them.
		downloadManager = DownLoadTaskManager.getInstance(this);
		installedSections.add(createSectionItem("已安装应用"));
		uninstalledSections.add(createSectionItem("未安装应用"));
		loadInstalledApps();
		initViews();
		downloadManager.addDownloadListener(this);
		loadAppList();

		// listen for installed, replaced and removed packages
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		AppDownloadCenterActivity.this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering twice throws, so the receiver is cleared after success and errors are only
		// logged.
		if (receiver != null) {
			try {
				this.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// dlTasks belongs to the shared manager, so clearing it here stops stale rows from showing
		// the next time the screen opens.
		if (downloadManager.dlTasks != null) {
			downloadManager.dlTasks.clear();
		}

		downloadManager.removeDownloadListener(this);
	}

	@Override
	public void onFailure(String packageName, String msg) {
		notifyTaskChanged(packageName);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long j) {
		// Header rows are TextViews and are ignored, as are positions beyond the list size;
		// otherwise the list position is shifted down by one, so a click at position 3 reads
		// dlTasks index 2 and sends 2 as "position".
		if ((view instanceof TextView)
				|| (i > downloadManager.dlTasks.size())) {

		} else {
			Bundle extras = new Bundle();
			AppDownloadTask currentTask = (AppDownloadTask) downloadManager.dlTasks
					.get(i - 1).getDataObject();
			extras.putInt("position", i - 1);
			startActivityForResult(
					new Intent(this, AppDetailActivity.class)
							.putExtras(extras), 1);
		}
	}

	@Override
	public void onProgress(String packageName, int progress, long downloaded) {
		runOnUiThread(new ProgressUpdateRunnable(this, packageName, progress));
	}

	@Override
	public void onSuccess(String packageName) {
		notifyTaskChanged(packageName);
	}

	/**
	 * Scans every launcher activity on the device and starts the first one whose package matches;
	 * returns false when the package has none.
	 */
	public boolean openApp(String packageName, Context context) {
		PackageManager manager = context.getPackageManager();
		Intent mainIntent = new Intent("android.intent.action.MAIN", null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");

		List<ResolveInfo> appList = manager.queryIntentActivities(mainIntent, 0);
		Iterator<ResolveInfo> iterator = appList.iterator();
		while (iterator.hasNext()) {
			ResolveInfo appInfo = iterator.next();
			String packageStr = appInfo.activityInfo.packageName;
			if (packageStr.equals(packageName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(
						appInfo.activityInfo.packageName, appInfo.activityInfo.name);
				intent.setComponent(cn);

				// NEW_TASK is set because the given context need not be an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
				return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds dlTasks as an installed group followed by an uninstalled group, each starting with
	 * a fresh header; old headers have null data and are dropped in the loop.
	 */
	public void reloadApps() {
		List<SectionListItem> installedList = new ArrayList<SectionListItem>();
		installedList.add(createSectionItem("已安装应用"));

		List<SectionListItem> uninstalledList = new ArrayList<SectionListItem>();
		uninstalledList.add(createSectionItem("未安装应用"));

		for (int i = 0; i < downloadManager.dlTasks.size(); ++i) {
			SectionListItem listItem = downloadManager.dlTasks
					.get(i);
			AppDownloadTask task = (AppDownloadTask) listItem.getDataObject();
			if (task != null) {
				String packageName = task.packageName;
				// An installed app is marked openable only if PackageManager still finds it, since
				// installedApps may be older than the current package state.
				if (this.installedApps.containsKey(packageName)) {
					PackageManager pm = getPackageManager();
					PackageInfo info = null;
					try {
						info = pm.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					if (info != null) {
						task.status = AppDownloadTask.STATUS_OPEN;
					}
					installedList.add(listItem);
				} else {
					// An uninstalled app that already has a downloaded file is shown as ready to
					// install.
					if (task.downloadFile != null) {
						task.status = AppDownloadTask.STATUS_DOWNLOADED_SUCCESS;
					}
					uninstalledList.add(listItem);
				}
			}
		}

		this.downloadManager.dlTasks.clear();
		// A group is added only when it holds more than its header, so for example [header, A
		// installed, header, B] becomes [header, A, header, B], while with nothing installed the
		// installed header is left out.
		if (installedList.size() > 1) {
			this.downloadManager.dlTasks.addAll(installedList);
		}
		if (uninstalledList.size() > 1) {
			downloadManager.dlTasks.addAll(uninstalledList);
		}

		adapter.notifyDataSetChanged();
	}
}
