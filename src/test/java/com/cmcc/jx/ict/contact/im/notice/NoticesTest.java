/*
 * Robolectric tests that open NewsReadListActivity against a backend started once for the class,
 * and that push an XG feedback broadcast into the app's notification table. The paging test edits
 * the backend data through Drive.data and undoes the edit in a finally block, so later tests see
 * the data unchanged. Both read-list tests open the screen with a notice id extra and poll until
 * loading ends before they read the adapter. The push test sends a broadcast, lets the main looper
 * settle, and then queries the SQLite table owned by NotificationService.
 */
package com.cmcc.jx.ict.contact.im.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.push.NotificationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules J16 (JobsTest) rests on: the read list pages through every recipient and says when a
 * notice is unknown; a push the XG SDK reports as shown is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @BeforeClass
    public static void backend() throws Exception {
        // This runs once before any test in the class, so all three tests share the same backend
        // and the same data.
        Drive.backend();
    }

    @After
    public void quiet() {
        // This runs after every test, whether it passed or failed, so state left by one test does
        // not leak into the next.
        Drive.quiet();
    }

    /**
     * Every adapter item is cast to String, so this only works while the read list's adapter holds
     * plain row strings. An empty adapter gives an empty list, which the unknown-notice test
     * compares with List.of().
     */
    static List<String> rows(Activity readList) {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) readList.findViewById(R.id.lv_read_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readListPagesThroughMoreThanAHundredRecipients() throws Exception {
        // The second employee in the data is the template for 150 deep copies with ids 9001 to
        // 9150, all in department 104; for example i = 100 gives id 9100. Deep copies keep the
        // edits from reaching the template object.
        String before = Drive.data(d -> {
            JsonArray employees = d.getAsJsonArray("employees");
            for (int i = 1; i <= 150; i++) {
                JsonObject e = employees.get(1).getAsJsonObject().deepCopy();
                e.addProperty("id", String.valueOf(9000 + i));
                e.addProperty("name", "员工" + i);
                e.addProperty("mobile_no", String.valueOf(13700000000L + i));
                e.addProperty("department_id", "104");
                employees.add(e);
            }
        });
        try {
            Activity readList = Drive.open(NewsReadListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NewsReadListActivity.class).putExtra("id", "1"));
            // The hint view is hidden only once loading has finished, so the counts below are read
            // after every page has arrived.
            Drive.until(() -> readList.findViewById(R.id.tv_read_list_hint).getVisibility() == View.GONE, 10000);
            NewsReadListActivity activity = (NewsReadListActivity) readList;
            // The 150 added employees plus the recipients already in the data make 157, so 7
            // recipients existed before the test.
            assertEquals(157, activity.readUsers.size() + activity.unreadUsers.size());
            assertTrue(activity.readUsers.contains("王芳<综合部>"));
            // Clicking the unread button switches the adapter to the unread rows and puts their
            // count in the button's label.
            readList.findViewById(R.id.btn_read_list_unread).performClick();
            List<String> unread = rows(readList);
            assertEquals(activity.unreadUsers.size(), unread.size());
            assertEquals("未读(" + unread.size() + ")", text(readList, R.id.btn_read_list_unread));
            // The first, the hundredth and the last added employee must all be listed, so no page
            // boundary drops rows. Each row is the name followed by the department in angle
            // brackets.
            assertTrue(unread.containsAll(List.of("员工1<家庭客户组>", "员工100<家庭客户组>", "员工150<家庭客户组>", "李娜<市场部>")));
        } finally {
            // The snapshot returned before the edit is handed back here, in finally, so the data
            // is reset even when an assertion fails.
            Drive.data(before);
        }
    }

    @Test
    public void readListOfAnUnknownNoticeSaysSo() {
        Activity readList = Drive.open(NewsReadListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReadListActivity.class).putExtra("id", "99"));
        // An id with no notice behind it must end in the "not found" hint text, with a zero read
        // count and no rows.
        Drive.until(() -> text(readList, R.id.tv_read_list_hint).equals("通知不存在"), 10000);
        assertEquals("已读(0)", text(readList, R.id.btn_read_list_read));
        assertEquals(List.of(), rows(readList));
    }

    @Test
    public void shownPushIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers. The "showed" feedback, together
        // with the title, content, action type and activity extras, is what the receiver stores.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra("feedback", "showed").putExtra("msg_id", 77L).putExtra("title", "通知")
                .putExtra("content", "您有新的通知").putExtra("notification_action_type", 1)
                .putExtra("activity", WebActivity.class.getName()));
        // Broadcast delivery is queued, so the looper has to run before the row can exist.
        Drive.settle();
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = NotificationService.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT msg_id, title, content, activity, notificationActionType, update_time FROM notification", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(77L, c.getLong(0));
            assertEquals("通知", c.getString(1));
            assertEquals("您有新的通知", c.getString(2));
            assertEquals(WebActivity.class.getName(), c.getString(3));
            assertEquals(1, c.getInt(4));
            // update_time must have the "yyyy-MM-dd HH:mm:ss" shape, and the actual value is used
            // as the failure message.
            assertTrue(c.getString(5), c.getString(5).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            // Exactly one row must exist, so a single broadcast is stored only once.
            assertFalse(c.moveToNext());
        }
    }
}
