/*
 * Background service that logs the current user into the CMIMHelper IM SDK when it is created and
 * offers lookup helpers for incoming messages. onCreate tries a logout first, ignoring any error,
 * then logs in with the stored mobile number and an IMCoreListener holding this service. The
 * helpers query the content provider for block entries, employee names and group names, map a
 * received content type to its stored flag, and read a voice length from a file name. Binding is
 * not supported: onBind returns null.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.provider.ChatBlock;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.selrilin.sdk.manager.CMIMHelper;

/**
 * 登录Service
 */
public class IMCoreService extends Service {
	RemoteViews remoteViews;
	NotificationManager notificationManager;
	Notification notification;

	/**
	 * The sendOrRecv flag of a received message of that content type: the sent flag of
	 * IMChatActivity.convertType plus 4 (text 4, voice 5, image 6, file 7).
	 */
	final int convertRecvToFlag(int contentType) {
		switch (contentType) {
		case 0:
			return ContactContants.TRANSMIT_TYPE.RECV_TEXT;
		case 1:
			return ContactContants.TRANSMIT_TYPE.RECV_PIC;
		case 2:
			return ContactContants.TRANSMIT_TYPE.RECV_AUDIO;
		case 6:
			return ContactContants.TRANSMIT_TYPE.RECV_FILE;
		}
		// Content types other than 0, 1, 2 and 6 return 0.
		return 0;
	}

	/**
	 * True when ChatBlock has any row with this address; a null cursor counts as not blocked, and
	 * the cursor is closed in finally on every path.
	 */
	final boolean isBlocked(String address) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ChatBlock.CONTENT_URI, null, "address=?", new String[] { address }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					return true;
				}
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// 根据手机号查找联系人姓名
	final String getEmployeeName(String mobile) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Contact.CONTENT_EMPLOYEE_URI, null, "mobile=?", new String[] { mobile }, null);
			// Returns the contact_name of the first matching employee, or an empty string when
			// none matches or the cursor is null.
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("contact_name"));
			}
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// 根据群id查找群组名
	final String getGroupName(String groupID) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ChatGroup.CONTENT_URI, null, "groupid=?", new String[] { groupID }, null);
			// Returns the first match's groupname, or an empty string when there is no match or
			// the cursor is null.
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("groupname"));
			}
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		try {
			// A failed logout is swallowed so it cannot stop the login below.
			CMIMHelper.getCmAccountManager().doLogOut();
		} catch (Exception e) {

		}

		CMIMHelper.getCmAccountManager().doLogin(User.getMobile(), "YOUR_PASSWORD", new IMCoreListener(this));

		super.onCreate();
	}

	/**
	 * Takes the part before the first dot, then the number after its first underscore:
	 * voice_12.amr gives voice_12 and then 12. A name with no underscore or a non-numeric part
	 * there throws.
	 */
	final int getVoiceLength(String name) {
		String result = name.split("\\.")[0];
		return Integer.valueOf(result.split("_")[1]);
	}
}
