/*
 * Shows details for one app taken from the shared download task list and lets the user download,
 * cancel, install or open it. onCreate looks up the AppDownloadTask at the position passed in the
 * intent, registers as a download listener, picks the action button from the task status and
 * requests the app details from the server. updateViews copies the detail fields into the views,
 * while download callbacks for this app's package post small Runnables to the UI thread to update
 * the buttons and progress.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.HttpThreadRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener,
		DownLoadTaskManager.DownloadListener {

	private Button openButton;
	Button installButton;
	Button downloadButton;
	private AppDownloadTask downloadTask;
	private ImageView screenshotView;
	ProgressBar progressBar;
	TextView statusView;
	FrameLayout cancelLayout;
	private ImageView iconView ;
	private TextView nameView;
	private TextView versionView;
	private TextView developerView;
	private TextView sizeView;
	private TextView downloadCountView;
	private TextView updateDateView;
	private TextView descriptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_activity);

		// Registration is paired with removeDownloadListener in onDestroy.
		downloadManager = DownLoadTaskManager.getInstance(this);
		downloadManager.addDownloadListener(this);
		// The caller must pass a "position" index into the manager's dlTasks; if the key is
		// absent, getInt yields 0 and the first task is shown.
		int index = this.getIntent().getExtras().getInt("position");
		downloadTask = (AppDownloadTask) downloadManager.dlTasks
				.get(index).getDataObject();

		bindViews();

		loadDetail();

	}

	private void bindViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.icon);
		nameView = (TextView) findViewById(R.id.app_name);
		versionView = (TextView) findViewById(R.id.version);
		developerView = (TextView) findViewById(R.id.developer);
		sizeView = (TextView) findViewById(R.id.app_size);
		downloadCountView = (TextView) findViewById(R.id.total_downloads);
		updateDateView = (TextView) findViewById(R.id.last_update);
		descriptionView = (TextView) findViewById(R.id.description);
		screenshotView = (ImageView) findViewById(R.id.screenshot);
		downloadButton = (Button) findViewById(R.id.download_btn);
		downloadButton.setOnClickListener(this);
		openButton = (Button) findViewById(R.id.open_btn);
		openButton.setOnClickListener(this);
		installButton = (Button) findViewById(R.id.install_btn);
		installButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusView = (TextView) findViewById(R.id.status_text);
		cancelLayout = (FrameLayout) findViewById(R.id.cancel_layout);
		cancelLayout.setOnClickListener(this);

		// At most one action control is revealed per status: open for STATUS_OPEN, install for a
		// finished download, and the cancel area while downloading or cancelling; other statuses
		// keep the layout defaults.
		if (downloadTask.status == AppDownloadTask.STATUS_OPEN) {
			downloadButton.setVisibility(View.GONE);
			openButton.setVisibility(View.VISIBLE);
		} else if (downloadTask.status == AppDownloadTask.STATUS_DOWNLOADED_SUCCESS) {
			downloadButton.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
		} else if (downloadTask.status == AppDownloadTask.STATUS_DOWNLOADING) {
			downloadButton.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
		} else if (downloadTask.status == AppDownloadTask.STATUS_CANCELLING) {
			downloadButton.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			statusView.setText("正在取消任务...");
		}
	}

	private void loadDetail() {
		// Sends this task's app id, e.g. appId=42, to app/query.action; the reply is handed to an
		// AppDetailLoadListener.
		String requestData = "appId=" + downloadTask.mAppId;
		HttpThreadRequest req = new HttpThreadRequest(this, requestData,
				"app/query.action");
		req.showDialog();
		req.runOneWithStringParams();
		req.setLoadDataComplete(new AppDetailLoadListener(this));
	}

	/**
	 * Values shown by updateViews; they start empty, and screenshotUrl starts null, so no
	 * screenshot loads until it is set.
	 */
	String iconUrl="";
	private String kindName = "";
	String appName="";
	String developerName = "";
	String fileSize="";
	String downloadCount = "";
	String versionName = "";
	String rating = "";
	String language = "";
	String author = "";
	String category = "";
	String developer = "";
	String updateDate = "";
	String description = "";
	String screenshotUrl;
	final void updateViews() {
		nameView.setText(appName);
		versionView.setText(versionName);
		developerView.setText(developer);
		// Fixed suffixes are added, so fileSize "12.5" shows as "12.5MB | " and downloadCount
		// "300" as "300次下载".
		sizeView.setText(fileSize + "MB | ");
		downloadCountView.setText(downloadCount + "次下载");
		updateDateView.setText(updateDate);
		descriptionView.setText(description);

		// Both images use the same drawable while loading and on error; a null URL skips the load
		// and leaves the view as laid out.
		if (iconUrl != null) {
			Picasso.with(this).load(iconUrl)
			.placeholder(R.drawable.default_loading).error(R.drawable.default_loading)
					.into(iconView);
		}
		if (screenshotUrl != null) {
			Picasso.with(this).load(screenshotUrl)
			.placeholder(R.drawable.default_loading).error(R.drawable.default_loading)
					.into(screenshotView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Result code 2 goes back to whichever screen started this one for a result.
			setResult(2);
			finish();
			break;
		case R.id.download_btn:
			// Queues the task and switches straight to the cancel area without waiting for a
			// progress callback.
			downloadManager.addDownloadTask(downloadTask);
			downloadButton.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			statusView.setText("取消");
			break;
		case R.id.install_btn:
			PackageManager pm = getPackageManager();
			PackageInfo info = null;
			// Reading the file as a package archive checks that it parses as an APK; an exception
			// is treated the same as a null result.
			try {
				info = pm.getPackageArchiveInfo(downloadTask.downloadFile.getPath(),
						0);
			} catch (Exception e) {
			}
			// A missing or unreadable package file is not installed; the task is queued again so
			// the file is downloaded afresh.
			if (null == info) {
				Toast.makeText(AppDetailActivity.this,
						"亲，本地安装包有错误，开始重新下载安装包哟", Toast.LENGTH_SHORT).show();
				downloadManager.addDownloadTask(downloadTask);
				break;
			}
			// Hands the file by its file URI to whatever handles the APK MIME type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(downloadTask.downloadFile);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
			break;
		case R.id.open_btn:
			if (!openApp(downloadTask.packageName, AppDetailActivity.this)) {
				Toast.makeText(AppDetailActivity.this, "无法打开该应用！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancel_layout:
			// The views are not changed here; they follow the onCanceling and onCanceled
			// callbacks.
			downloadManager.removeTask(downloadTask.packageName);
			break;
		default:
			break;
		}
	}

	/**
	 * Scans every launcher activity on the device and starts the first whose package matches,
	 * returning false when none does, e.g. for an app that is not installed or has no launcher
	 * entry.
	 */
	public boolean openApp(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo info : apps) {
			String packName = info.activityInfo.packageName;
			if (packName.equals(packageName)) {
				Intent lnchIntent = new Intent(Intent.ACTION_MAIN);
				lnchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				lnchIntent.setComponent(new ComponentName(
						info.activityInfo.packageName, info.activityInfo.name));
				// NEW_TASK lets the launch work even when the given context is not an activity.
				lnchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lnchIntent);
				return true;
			}
		}
		return false;
	}

	DownLoadTaskManager downloadManager;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		downloadManager.removeDownloadListener(this);
	}
	/**
	 * Each callback below ignores events for other packages and posts its view change through
	 * runOnUiThread, since views may only be changed on the UI thread.
	 */
	@Override
	public void onProgress(String packageName, int progress, long downloaded) {
		if (downloadTask.packageName.equals(packageName)) {
			runOnUiThread(new ProgressUpdateTask(this,progress));
		}
	}

	@Override
	public void onSuccess(String packageName) {
		if (downloadTask.packageName.equals(packageName)) {
			runOnUiThread(new AppDetailResetTask(this));
		}
	}

	@Override
	public void onFailure(String packageName, String errMsg) {
		if (downloadTask.packageName.equals(packageName)) {
			runOnUiThread(new DownloadFailedTask(this));
		}
	}

	@Override
	public void onCanceled(String packageName) {
		if (downloadTask.packageName.equals(packageName)) {
			runOnUiThread(new DownloadResetTask(this));
		}
	}

	@Override
	public void onCanceling(String packageName) {
		if (downloadTask.packageName.equals(packageName)) {
			runOnUiThread(new CancelingStatusTask(this));
		}
	}

}
