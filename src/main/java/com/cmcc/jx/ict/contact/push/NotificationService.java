/*
 * SQLiteOpenHelper kept as one instance per application context. getInstance creates it on first
 * use, or anew when a different application context arrives. onCreate makes the single table at
 * version 1, and save appends one row per call. save is synchronized on the instance, so saves
 * through the same instance run one at a time.
 */
package com.cmcc.jx.ict.contact.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of the push notifications shown (MessageReceiver.onNotifactionShowedResult): one
 * row per XGNotification in the table notification of the database XGNotification.db.
 */
public class NotificationService extends SQLiteOpenHelper {

	static final String DATABASE = "XGNotification.db";
	static final String TABLE = "notification";

	private static NotificationService instance;

	private final Context context;

	private NotificationService(Context context) {
		// Version 1, and onUpgrade is empty, so raising the version would leave the existing table
		// as it is.
		super(context, DATABASE, null, 1);
		this.context = context;
	}

	/** One store per application; a new application (another process or test) gets its own. */
	public static synchronized NotificationService getInstance(Context context) {
		// Keying on the application context means an activity passed in is not kept after it
		// finishes.
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new NotificationService(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the row's own key. The other columns take, in order, the values of the getters
		// that save binds.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
				+ " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the notification as a new row; its own id is not used (the row gets one). */
	public synchronized void save(XGNotification notification) {
		// Bound arguments keep quotes in a title or content from breaking the SQL. The first
		// getWritableDatabase call creates the file and runs onCreate.
		getWritableDatabase().execSQL("INSERT INTO " + TABLE
				+ " (msg_id, title, content, activity, notificationActionType, update_time) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { notification.getMsg_id(), notification.getTitle(), notification.getContent(),
						notification.getActivity(), notification.getNotificationActionType(),
						notification.getUpdate_time() });
	}
}
