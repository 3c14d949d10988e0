/*
 * Static helpers: one turns a byte count into a short size text in binary units, the other reads
 * the platform's status-bar height in pixels.
 */
package com.cmcc.jx.ict.contact.util;

import android.content.Context;

import java.text.DecimalFormat;

public class Utility {

	/**
	 * 文件大小，如 512B、1.5K、2.25M
	 */
	public static String getFileSize(long bytes) {
		// "#.##" keeps at most two decimals and drops trailing zeros, so 1536 bytes gives "1.5K"
		// and 2048 gives "2K".
		DecimalFormat format = new DecimalFormat("#.##");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return format.format(bytes / 1024.0) + "K";
		} else if (bytes < 1024 * 1024 * 1024) {
			return format.format(bytes / (1024.0 * 1024)) + "M";
		}
		return format.format(bytes / (1024.0 * 1024 * 1024)) + "G";
	}

	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when the platform has no such dimension, and the method then
		// reports a height of 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
