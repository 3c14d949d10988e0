/*
 * Static helpers in Util and its nested Device class: process and service state from
 * ActivityManager, version lookups, text checks, merging reply HTML, bitmap bytes, and device
 * actions such as calls, SMS and saving a contact. Nothing is cached, so each call asks the system
 * again. Group SMS hands the work to SmsBatchSender on a new thread, with a Handler created on the
 * calling thread, so that thread must have a Looper.
 */
package com.cmcc.jx.ict.contact.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Util {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Only an exact, fully qualified class
		// name matches.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws when the lookup fails, leaving the fallback to the caller.
	 */
	public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 时间戳，用作文件名
	 */
	public static String getDate() {
		// Gives 17 digits down to the millisecond, so two calls in the same millisecond produce
		// the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNumber(String text) {
		// At least one digit and nothing else, so empty text and +86 both fail.
		return text != null && text.matches("\\d+");
	}

	/**
	 * 回复、转发：新内容放在原邮件正文之前
	 */
	public static String getAppendHtml(String originalHtml, String newHtml) {
		// Searching a lowercased copy also finds <BODY and <Body.
		int body = originalHtml == null ? -1 : originalHtml.toLowerCase().indexOf("<body");
		if (body < 0) {
			// With no body tag, the new part goes in front, so ("x", "<p>y</p>") gives <p>y</p>x.
			return newHtml + (originalHtml == null ? "" : originalHtml);
		}
		// The new part goes right after the '>' that closes the body tag, so <body class=a>old
		// becomes <body class=a>NEWold. A tag with no '>' gives -1 + 1 = 0, which puts the new
		// part at the very start.
		int start = originalHtml.indexOf('>', body) + 1;
		return originalHtml.substring(0, start) + newHtml + originalHtml.substring(start);
	}

	public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			// Recycled only after compress has written the bytes to out. With recycle true, the
			// caller's bitmap cannot be drawn again.
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	public static boolean isAppRunningBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for the process named after the package, which is the app's main process.
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// When no matching process is found, the app counts as in the background.
		return true;
	}

	/**
	 * Device-level helpers for hardware info, telephony, contacts, SMS and the soft keyboard.
	 */
	public static class Device {

		public static String getSDCardPath() {
			// Null when external storage is not mounted, so callers must check before building
			// paths on it.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			return null;
		}

		public static void call(Context context, String number) {
			// ACTION_CALL dials at once. NEW_TASK lets a non-activity context start it.
			context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		public static String getModel() {
			return Build.MODEL;
		}

		public static String getVersion() {
			return Build.VERSION.RELEASE;
		}

		public static String getTelephoneIMEI(Context context) {
			try {
				// Also null when the phone permission is missing, because the SecurityException is
				// caught. getTelephoneIMSI below does the same.
				return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
				return null;
			}
		}

		public static String getTelephoneIMSI(Context context) {
			try {
				return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			} catch (SecurityException e) {
				return null;
			}
		}

		public static boolean isMobileAvailable(Context context) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only the mobile network is checked, so Wi-Fi does not count. isAvailable can be true
			// before the network is connected.
			return info != null && info.isAvailable();
		}

		/**
		 * 保存到手机通讯录
		 */
		public static void saveContact(Context context, String name, String mobile, String shortNo, String email) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Null account type and name make a local contact. This insert must stay first in ops,
			// because each data row refers back to its result.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
			// The card leaves out a mobile its owner keeps hidden, and passes it on empty.
			if (mobile != null && !mobile.equals("")) {
				ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
			}
			// A short number equal to ContactContants.DEFAULT_SHORT is skipped, as are null and
			// empty ones.
			if (shortNo != null && !shortNo.equals("") && !shortNo.equals(ContactContants.DEFAULT_SHORT)) {
				ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, shortNo)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
			}
			if (email != null && !email.equals("")) {
				ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
			}
			// All rows go in one batch, and a failure is only logged, so the caller cannot tell
			// whether the contact was saved.
			try {
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static ContentProviderOperation.Builder data(String mimeType) {
			// Back reference 0 puts the raw contact id from the first operation's result into each
			// data row.
			return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, mimeType);
		}

		/**
		 * A text that fits one message goes as one; a longer one goes in parts that the receiving
		 * phone joins.
		 */
		public static void sendTo(Context context, String msg, String number) {
			SmsManager manager = SmsManager.getDefault();
			// The first element of calculateLength's result is the number of messages the text
			// needs: 70 Chinese characters fit one, and 71 need two.
			if (SmsMessage.calculateLength(msg, false)[0] <= 1) {
				manager.sendTextMessage(number, null, msg, null, null);
			} else {
				manager.sendMultipartTextMessage(number, null, manager.divideMessage(msg), null, null);
			}
		}

		/**
		 * 群发短信：无信号时回调onNoSignal，否则在新线程中逐个发送
		 */
		public static void sendTo(Context context, String msg, HashMap<String, SimpleEmployee> recipients,
				onSmsSendListener listener) {
			// Without mobile service, onNoSignal runs on the calling thread and nothing is sent.
			if (!isMobileAvailable(context)) {
				listener.onNoSignal();
				return;
			}
			// The recipients are taken into a new list, so later additions to or removals from the
			// map do not reach the thread. The Handler is bound to the calling thread's Looper.
			new Thread(new SmsBatchSender(new ArrayList<SimpleEmployee>(recipients.values()), new Handler(),
					context, msg, listener)).start();
		}

		public static void hideSoftInputFromWindow(Activity activity) {
			// When nothing has focus there is no window token, so nothing is hidden.
			if (activity.getCurrentFocus() != null) {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}

		/**
		 * sendTo calls onNoSignal itself. The other two callbacks are left to SmsBatchSender.
		 */
		public interface onSmsSendListener {
			void onComplete();

			void onNoSignal();

			void onProgress(String name);
		}
	}
}
