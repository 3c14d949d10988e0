package com.cmcc.jx.ict.contact.im.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.push.NotificationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Job J16 without the launcher: a push (the XG broadcast) shows a notification, which opens the
 * notice's page from the backend stand-in and marks it read; the read list shows who has read it
 * and who hasn't, page by page; the notice list; a shown push is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    static final String BASE = "http://127.0.0.1:8080/contacts/";

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    static String get(String url) throws IOException {
        return Drive.fetch(url);
    }

    /** What the stand-in's read list of the notice says of name: 已读 or 未读. */
    static String readState(String id, String name) throws IOException {
        JsonObject page = JsonParser.parseString(get(BASE + "User?method=getNewsReadList&id=" + id)).getAsJsonObject();
        for (JsonElement row : page.getAsJsonArray("readList")) {
            if (row.getAsJsonObject().get("name").getAsString().equals(name)) {
                return row.getAsJsonObject().get("isread").getAsString();
            }
        }
        return null;
    }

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
    public void pushShowsANotificationThatOpensTheNoticeAndItsReadList() throws Exception {
        User.setMobile("13800000005");
        Application app = RuntimeEnvironment.getApplication();
        int[] notices = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices[0]++;
            }
        }, new IntentFilter("rec new notice"));

        assertEquals("{\"content\":\"notice/view?id=1\",\"id\":\"1\"}", get(BASE + "notice/push?id=1"));
        Drive.push("1");

        Notification n = Drive.notification(0);
        assertNotNull(n);
        assertEquals("您收到1条新通知", n.tickerText.toString());
        assertEquals("企业通讯录", shadowOf(n).getContentTitle().toString());
        assertEquals("您有新的通知未阅读", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.stat_notify_msg, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(1, notices[0]);

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BASE + "notice/view?id=1", open.getStringExtra("url"));
        assertEquals("1", open.getStringExtra("id"));

        assertEquals("未读", readState("1", "陈静"));
        WebActivity web = (WebActivity) Drive.tapNotification(0);
        assertEquals(BASE + "notice/view?id=1", shadowOf(web.webView).getLastLoadedUrl());
        String page = get(shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(page, page.contains("<h1>关于开展安全生产检查的通知</h1>") && page.contains("张伟 2024-05-06 09:30")
                && page.contains("定于5月10日开展办公区安全生产检查"));
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(40, web.progressBar.getProgress());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());
        Drive.until(() -> {
            try {
                return "已读".equals(readState("1", "陈静"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);

        web.findViewById(R.id.btn_notice_read_list).performClick();
        Activity readList = Drive.next(web);
        assertEquals(NewsReadListActivity.class, readList.getClass());
        Drive.until(() -> text(readList, R.id.btn_read_list_read).equals("已读(4)"), 10000);
        assertEquals("未读(3)", text(readList, R.id.btn_read_list_unread));
        assertEquals(View.GONE, readList.findViewById(R.id.tv_read_list_hint).getVisibility());
        assertEquals(List.of("张伟<综合部>", "王芳<综合部>", "刘洋<政企客户组>", "陈静<政企客户组>"), rows(readList));
        readList.findViewById(R.id.btn_read_list_unread).performClick();
        assertEquals(List.of("李娜<市场部>", "杨磊<家庭客户组>", "赵敏<家庭客户组>"), rows(readList));
        assertTrue(((Button) readList.findViewById(R.id.btn_read_list_unread)).isSelected());
    }

    @Test
    public void readListPagesThroughMoreThanAHundredRecipients() throws Exception {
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
            Drive.until(() -> readList.findViewById(R.id.tv_read_list_hint).getVisibility() == View.GONE, 10000);
            NewsReadListActivity activity = (NewsReadListActivity) readList;
            assertEquals(157, activity.readUsers.size() + activity.unreadUsers.size());
            assertTrue(activity.readUsers.contains("王芳<综合部>"));
            readList.findViewById(R.id.btn_read_list_unread).performClick();
            List<String> unread = rows(readList);
            assertEquals(activity.unreadUsers.size(), unread.size());
            assertEquals("未读(" + unread.size() + ")", text(readList, R.id.btn_read_list_unread));
            assertTrue(unread.containsAll(List.of("员工1<家庭客户组>", "员工100<家庭客户组>", "员工150<家庭客户组>", "李娜<市场部>")));
        } finally {
            Drive.data(before);
        }
    }

    @Test
    public void readListOfAnUnknownNoticeSaysSo() {
        Activity readList = Drive.open(NewsReadListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReadListActivity.class).putExtra("id", "99"));
        Drive.until(() -> text(readList, R.id.tv_read_list_hint).equals("通知不存在"), 10000);
        assertEquals("已读(0)", text(readList, R.id.btn_read_list_read));
        assertEquals(List.of(), rows(readList));
    }

    @Test
    public void noticeListShowsTheUsersNoticesAndOpensOne() throws Exception {
        User.setMobile("13800000001");
        NewsActivity news = (NewsActivity) Drive.open(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
        String url = shadowOf(news.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BASE + "User?") && url.contains("method=getNewsList") && url.contains("mobile_no=13800000001"));
        String page = get(url);
        int second = page.indexOf("<a href=\"/contacts/notice/view?id=2\">研发中心周例会改期通知</a> <span>2024-05-08 14:00</span> <b>未读</b>");
        int first = page.indexOf("<a href=\"/contacts/notice/view?id=1\">关于开展安全生产检查的通知</a> <span>2024-05-06 09:30</span> <b>已读</b>");
        assertTrue(page, second > 0 && first > second);

        assertFalse(shadowOf(news.webView).getWebViewClient().shouldOverrideUrlLoading(news.webView, BASE + "download/download.html"));
        assertTrue(shadowOf(news.webView).getWebViewClient().shouldOverrideUrlLoading(news.webView, BASE + "notice/view?id=2"));
        WebActivity web = (WebActivity) Drive.next(news);
        assertEquals("2", web.id);
        assertEquals(BASE + "notice/view?id=2", shadowOf(web.webView).getLastLoadedUrl());
        Drive.until(() -> {
            try {
                return get(url).contains("研发中心周例会改期通知</a> <span>2024-05-08 14:00</span> <b>已读</b>");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    @Test
    public void shownPushIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra("feedback", "showed").putExtra("msg_id", 77L).putExtra("title", "通知")
                .putExtra("content", "您有新的通知").putExtra("notification_action_type", 1)
                .putExtra("activity", WebActivity.class.getName()));
        Drive.settle();
        try (Cursor c = NotificationService.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT msg_id, title, content, activity, notificationActionType, update_time FROM notification", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(77L, c.getLong(0));
            assertEquals("通知", c.getString(1));
            assertEquals("您有新的通知", c.getString(2));
            assertEquals(WebActivity.class.getName(), c.getString(3));
            assertEquals(1, c.getInt(4));
            assertTrue(c.getString(5), c.getString(5).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertFalse(c.moveToNext());
        }
    }
}
