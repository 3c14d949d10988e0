/*
 * Holds one app's list row data and download state, starting in the pre-download status with its
 * download directory taken from ContactContants.DOWNLOAD_PATH.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.ContactContants;

import java.io.File;

public class AppDownloadTask {

	/**
	 * Status codes read by AppListAdapter to choose which buttons and texts a row shows.
	 */
	public static final int STATUS_DOWNLOADED_FAILED = 3;
	public static final int STATUS_DOWNLOADED_SUCCESS = 2;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PRE_DOWNLOAD = 0;
	public static final int STATUS_OPEN = 4;
	public static final int STATUS_UPDATE = 5;
	public static final int STATUS_WAITING_DOWNLOAD = 6;
	public static final int STATUS_CANCELLING = 7;
	public String appImageUrl;
	public String appName;
	public String appSummary;
	public File downloadFile;
	public String downLoadUrl;
	/**
	 * Progress percentage of the download, separate from the byte count in downloadedSize.
	 */
	public int downloadedPecentage;
	public long downloadedSize;
	public int mAppId;
	public String packageName;
	public int status;
	public int versionCode;
	public String versionName;
	public String totalSize;
	public int mDownloadCount;
	private File downloadDir;

	public AppDownloadTask() {
		status = STATUS_PRE_DOWNLOAD;
		downloadDir = new File(ContactContants.DOWNLOAD_PATH);
	}

	/**
	 * Returns the path of the directory fixed in the constructor.
	 */
	public String getDownloadDir() {
		return downloadDir.getPath();
	}
}
