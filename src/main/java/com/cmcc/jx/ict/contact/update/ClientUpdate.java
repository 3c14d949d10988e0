/*
 * One object is the request's success listener, its error listener and the dialog's button
 * listener. The calls therefore come in the order update, onResponse, onClick, and offered carries
 * the version from onResponse to onClick. Create one per check, with the activity whose dialogs
 * and toasts it shows.
 */
package com.cmcc.jx.ict.contact.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.more.AppDownloadTask;
import com.cmcc.jx.ict.contact.more.DownLoadTaskManager;
import com.cmcc.jx.ict.contact.util.URLHandler;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the backend for a newer client and offers it. The tree has no such call, only
 * URLHandler.URL_UPDATE = "User", so the request is User?method=getClientVersion&version_code=<this
 * client's versionCode>; result_code "0" brings the newer version (ClientVersion), any other code a
 * message. Taking the offer downloads the APK from CONTACT_URL + file_url through the app centre's
 * DownLoadTaskManager, which shows the progress notification and then opens the installer.
 * A silent check (true) shows nothing unless there is a newer version.
 */
public class ClientUpdate implements Response.Listener<String>, Response.ErrorListener,
		DialogInterface.OnClickListener {

	private final Activity activity;

	private final boolean silent;

	/**
	 * Set in onResponse just before the dialog opens. onClick reads file_url from it, so it is
	 * non-null whenever the button can be pressed.
	 */
	private ClientVersion offered;

	public ClientUpdate(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	public void update() {
		// If the package lookup fails, 0 is sent as the version code.
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getClientVersion");
		params.put("version_code", String.valueOf(versionCode));
		ContactApplication.getRequestQueue().add(
				new StringRequest(URLHandler.getRequest(URLHandler.URL_UPDATE, params), this, this));
	}

	@Override
	public void onResponse(String response) {
		// Parsed before the finishing check. An empty body gives a null version and so the failure
		// toast. Malformed JSON makes Gson throw here.
		ClientVersion version = new Gson().fromJson(response, ClientVersion.class);
		// A reply that arrives after the activity began finishing shows neither a dialog nor a
		// toast.
		if (activity.isFinishing()) {
			return;
		}
		// Only result_code "0" counts as an offer. For example, result_code "1" with a result_msg
		// shows that message in a toast, unless the check is silent.
		if (version != null && "0".equals(version.result_code)) {
			offered = version;
			new AlertDialog.Builder(activity)
					.setTitle("发现新版本 V" + version.version_name)
					.setMessage(version.content)
					.setPositiveButton("立即更新", this)
					.setNegativeButton("以后再说", null)
					.show();
		} else if (!silent) {
			Toast.makeText(activity, version == null ? "检查更新失败" : version.result_msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network errors are shown only for a check the user started, and not after the activity
		// is finishing.
		if (!silent && !activity.isFinishing()) {
			Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** The offer's "立即更新" button: the new client downloads like an app of the app centre. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The task gets this app's own label and package name, so the download manager handles the
		// client like any other app download.
		AppDownloadTask task = new AppDownloadTask();
		task.appName = activity.getString(R.string.app_name);
		task.packageName = activity.getPackageName();
		// file_url is appended as it is, so it has to be a path relative to CONTACT_URL.
		task.downLoadUrl = ContactContants.CONTACT_URL + offered.file_url;
		// The application context keeps the download manager from holding on to the activity.
		DownLoadTaskManager.getInstance(activity.getApplicationContext()).addDownloadTask(task);
		Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
	}
}
