/*
 * Downloads one app's APK as a Callable and reports progress through a status-bar notification,
 * the task's status and the manager's listeners. call() checks the file names and posts a starting
 * notification, then streams the URL into a .apk.download file through downloadToFile. A set
 * cancel flag resets the task. A positive byte count renames the file to .apk and opens the
 * installer, and anything else is reported as a failure.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.cmcc.jx.ict.contact.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Callable;

class AppDownloadWorker implements Callable<Object>{

	final DownLoadTaskManager manager;
	private AppDownloadTask task;
	/**
	 * Starts at construction time, so the first progress update can go out no sooner than 800 ms
	 * after the worker is created.
	 */
	private Date lastUpdate;
	/**
	 * Volatile so that a flag set through setCancelled from another thread is seen by the copy
	 * loop.
	 */
	private volatile boolean cancelled;
	private Notification notification;

	public AppDownloadWorker(DownLoadTaskManager manager,AppDownloadTask task){
		this.manager = manager;
		this.task = task;
		lastUpdate = new Date();
	}


	/**
	 * Returns the byte count of a complete transfer. It returns 0 for a 404, any exception, a
	 * cancel or a stream shorter than the announced length. The destination is overwritten, not
	 * appended.
	 */
	private long downloadToFile(String url, File destination){
		try{
			long downloaded = 0;
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestProperty("User-Agent", "PacificHttpClient");
			con.setUseCaches(false);
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			long  fileLength = con.getContentLength();
			if(con.getResponseCode() == 404){
				throw new Exception("fail!");
			}else{
				InputStream is = con.getInputStream();
				byte[] buffer = new byte[1024*4];

				int length = -1;
				FileOutputStream output = new FileOutputStream(destination,false);
				int percentage = 0;
				int prevPercentage = 0;
				while((length = is.read(buffer)) > 0){
					if (cancelled) {
						break;
					}
					output.write(buffer,0,length);
					downloaded += length;
					// prevPercentage rises by only one per pass, so after the first chunk this
					// block runs on most chunks. For a 100000-byte file, 4096 bytes give 4% with
					// prev 1; 8192 bytes give 8%, and 7 > 1 makes prev 2. The 800 ms check below
					// is what limits updates.
					if (prevPercentage == 0 || (int) (100L * downloaded / fileLength) - 1 > prevPercentage) {
						prevPercentage = prevPercentage+1;
						percentage = (int) (downloaded * 100 / fileLength);
						if (shouldPublishProgress()) {
							setLatestEventInfo(task.appName, "已下载"+ percentage + "%" , null);
							manager.notificationManager.notify(task.hashCode(), notification);
							if (manager.listeners != null) {
								for (int i = 0; i < manager.listeners.size(); i++) {
									manager.listeners.get(i).onProgress(task.packageName, percentage, downloaded);
								}
							}
						}
					}

				}

				// -1: the server sent no length (chunked), so the end of the stream ends the file
				if(fileLength == downloaded || fileLength == -1){
					setLatestEventInfo(task.appName, "已下载" + percentage + "%", null);
					manager.notificationManager.notify(task.hashCode(), notification);
					if (manager.listeners != null) {
						for (int i = 0; i < manager.listeners.size(); i++) {
							manager.listeners.get(i).onProgress(task.packageName, percentage, downloaded);
						}
					}
					Thread.sleep(500);
				}else{
					// A cancelled or short transfer yields 0, which call() reports as a failure
					// unless the cancel flag is set.
					downloaded = 0;
				}

				if(con != null){
					con.disconnect();
				}

				if(is != null){
					is.close();
				}

				if(output != null){
					output.close();
				}

				return downloaded;
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Notification.setLatestEventInfo, which SDK 23 dropped, as its nearest current call: a
	 * Builder that takes over the fields set on the notification and adds title, text and intent.
	 */
	private void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
		notification = Notification.Builder.recoverBuilder(manager.context, notification)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Adds a trailing separator to the canonical base, so /x/dl2/a is not counted as inside /x/dl.
	 * Canonical paths also resolve ".." first, and any IOException counts as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lets an update through at most once per 800 ms and records its time. The notification and
	 * the listeners share this limit.
	 */
	public boolean shouldPublishProgress() {
		Date now = new Date();
		if (now.getTime() - lastUpdate.getTime() > 800) {
			lastUpdate = now;
			return true;
		}
		return false;
	}

	@Override
	public Object call() {
		android.os.Process.setThreadPriority(11);
		manager.ensureDownloadDirs();
		// Both the partial and the final file names come from appName, which may contain
		// separators or "..", so both are checked against the download directory.
		File destination = new File(task.getDownloadDir(), task.appName+".apk.download");
		File downloadDir = new File(task.getDownloadDir(), "");
		boolean validName = isInDirectory(downloadDir, destination)
				&& isInDirectory(downloadDir, new File(task.getDownloadDir(), task.appName+".apk"));
		// A leftover partial file is deleted only when the name is valid, so an invalid name never
		// removes anything.
		if (validName && destination.exists()) {
			destination.delete();
		}
		// The notification is built before the name check so that the failure path can still
		// update it.
		notification = new Notification();
		// notification icon drawable resource
		notification.icon = R.drawable.stat_notify_download;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = "开始下载";
		setLatestEventInfo(task.appName, "0%", null);
		// task.hashCode() is the notification id, so each update for this task replaces the same
		// entry.
		manager.notificationManager.notify(task.hashCode(), notification);
		try {
			if (!validName) {
				throw new IOException("invalid file name: " + task.appName);
			}
			// downloading
			task.status =  AppDownloadTask.STATUS_DOWNLOADING;
			long length = downloadToFile(task.downLoadUrl, destination);
			// Cancel is checked before the byte count, because a cancelled copy also returns 0 and
			// would otherwise be reported as a failure.
			if (cancelled) {
				// notify canceled
				manager.notificationManager.cancel(task.hashCode());
				task.downloadedPecentage = 0;
				task.status = AppDownloadTask.STATUS_PRE_DOWNLOAD;
				manager.downloadTasks.remove(task.packageName);
				if (manager.listeners != null) {
					for (int i = 0; i < manager.listeners.size(); i++) {
						manager.listeners.get(i).onCanceled(task.packageName);
					}
				}
				return null;
			}
			if (length > 0) {
				// downloaded
				task.status = AppDownloadTask.STATUS_DOWNLOADED_SUCCESS;
				File apkFile = new File(task.getDownloadDir(), task.appName+".apk");
				destination.renameTo(apkFile);
				task.downloadFile = apkFile;
				// notify finished
				if (manager.listeners != null) {
					for (int i = 0; i < manager.listeners.size(); i++) {
						manager.listeners.get(i).onSuccess(task.packageName);
					}
				}
				Uri fileUri = Uri.fromFile(task.downloadFile);
				Intent openFile = new Intent(Intent.ACTION_VIEW);
				openFile.setDataAndType(fileUri, "application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(manager.context, 0, openFile, 0);
				notification.icon = R.drawable.stat_notify_download;
				notification.defaults = Notification.DEFAULT_SOUND; 
				setLatestEventInfo(task.appName, "下载完成，点击安装。", contentIntent);
				manager.notificationManager.notify(task.hashCode(), notification);
				manager.notificationManager.cancel(task.hashCode());

				Thread.sleep(1000);
				// FLAG_ACTIVITY_NEW_TASK is needed when manager.context is not an Activity. The
				// installer opens after a one-second pause.
				manager.context.startActivity(openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

			} else {
				// failed
				task.status = AppDownloadTask.STATUS_DOWNLOADED_FAILED;
				if (manager.listeners != null) {
					task.status = AppDownloadTask.STATUS_DOWNLOADED_FAILED;
					for (int i = 0; i < manager.listeners.size(); i++) {
						manager.listeners.get(i).onFailure(task.packageName,"");
					}
				}
				//notif failed
				setLatestEventInfo(task.appName, "下载失败。", null);
				manager.notificationManager.notify(task.hashCode(), notification);
			}
		} catch (Exception e) {
			task.status = AppDownloadTask.STATUS_DOWNLOADED_FAILED;
			if (manager.listeners != null) {
				task.status = AppDownloadTask.STATUS_DOWNLOADED_FAILED;
				for (int i = 0; i < manager.listeners.size(); i++) {
					manager.listeners.get(i).onFailure(task.packageName,"");
				}
			}
			//notif failed
			setLatestEventInfo(task.appName, "下载失败。", null);
			manager.notificationManager.notify(task.hashCode(), notification);
		}
		// The success and failure paths both finish here, removing the task from both manager
		// maps.
		manager.downloadTasks.remove(task.packageName);
		manager.futureTasks.remove(task.packageName);
		
		return null;
	}
}
