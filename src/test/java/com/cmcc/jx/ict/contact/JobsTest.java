/*
 * Runs the launcher jobs for sign-in, registration with a check code, password login, directory
 * download with a later sync, browsing and searching the directory, and a pushed notice with its
 * read list. The backend starts once per class, each test starts from Drive.launcher, and quiet()
 * runs Drive.quiet after every test. The tests share the backend's data: j4 edits the data file
 * and restores it in a finally, so later tests see the data unchanged. Registration reads the
 * check code that SmsGateway recorded, and the notice job checks the server's read list over HTTP
 * against what the app shows.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.auth.AuthAccountActivity;
import com.cmcc.jx.ict.contact.auth.AuthLoginActivity;
import com.cmcc.jx.ict.contact.desktop.DesktopMainActivity;
import com.cmcc.jx.ict.contact.im.notice.NewsActivity;
import com.cmcc.jx.ict.contact.im.notice.WebActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.SmsGateway;

/** Jobs J1 to J5 and J16, each from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    @Test
    public void j1StartsOnLoginAndLogsInToTheTabs() throws Exception {
        Activity launcher = Drive.launcher();
        // Before any sign-in, the launcher lands on the login screen.
        assertEquals(AuthLoginActivity.class, launcher.getClass());

        Activity desktop = Drive.login(launcher, "13800000001", "123456");
        assertEquals(DesktopMainActivity.class, desktop.getClass());
        List<String> texts = Drive.texts(desktop.getWindow().getDecorView());
        // The four tab labels must appear among all texts of the window. On failure the message
        // prints every text found.
        assertTrue(texts.toString(), texts.containsAll(List.of("通讯录", "消息", "邮箱", "更多")));
        // Signing in also downloads the directory: the company's row shows once its top-level rows
        // are loaded.
        assertTrue(Drive.directoryRows(desktop, "南昌示例科技有限公司").contains("江西移动集团客户部"));
    }

    @Test
    public void j2RegistersWithTheCheckCode() throws Exception {
        Activity launcher = Drive.launcher();
        // These views are found by numeric ids, which must equal the ids generated for the app's
        // views.
        launcher.findViewById(2131361886).performClick();
        Activity register = Drive.next(launcher);
        assertEquals(AuthAccountActivity.class, register.getClass());

        ((TextView) register.findViewById(2131361796)).setText("13700000000");
        // A mobile that is not in the directory is refused with a toast, and no code is sent.
        register.findViewById(2131361798).performClick();
        Drive.until(() -> "该号码不在通讯录中".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((TextView) register.findViewById(2131361796)).setText("13800000003");
        register.findViewById(2131361798).performClick();
        // Polls the gateway until it has recorded a code for the number.
        Drive.until(() -> SmsGateway.codeFor("13800000003") != null, 10000);
        String code = SmsGateway.codeFor("13800000003");

        ((TextView) register.findViewById(2131361797)).setText(code.equals("000000") ? "111111" : "000000");
        ((TextView) register.findViewById(2131361799)).setText("654321");
        register.findViewById(2131361800).performClick();
        // The wrong code gets its toast and the registration stays open, so the right code can be
        // tried on the same screen.
        Drive.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((TextView) register.findViewById(2131361797)).setText(code);
        register.findViewById(2131361800).performClick();
        // Registration starts the main screen only once the server accepts, so the test waits for
        // a started activity before taking it.
        Drive.until(() -> shadowOf(register).peekNextStartedActivity() != null, 10000);
        assertEquals(DesktopMainActivity.class, Drive.next(register).getClass());

        // The password set while registering signs in from a fresh launcher.
        assertEquals(DesktopMainActivity.class, Drive.login(Drive.launcher(), "13800000003", "654321").getClass());
    }

    @Test
    public void j3LogsInWithMobileAndPassword() throws Exception {
        Activity launcher = Drive.launcher();
        // Drive.login returns null when sign-in fails, and the toast gives the reason. The same
        // launcher is used for the second try.
        assertNull(Drive.login(launcher, "13900000002", "12345"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        assertEquals(DesktopMainActivity.class, Drive.login(launcher, "13900000002", "123456").getClass());
    }

    /**
     * The new employee added in j4, in department 203, with all the fields of an employee record.
     */
    static final String SUN_TAO = "{\"id\": \"6006\", \"company_id\": \"2001\", \"department_id\": \"203\", "
            + "\"order_id\": \"2\", \"name\": \"孙涛\", \"mobile_no\": \"13900000006\", \"short_no\": \"\", \"tele_no\": \"\", "
            + "\"email\": \"suntao@corp.example\", \"e_position\": \"司机\", \"mobile_no_display\": \"1\", \"e_type\": \"0\"}";

    /** 徐丽 (6004, 10th of the data file's employees) of 行政部 changes post, and 孙涛 joins her. */
    @Test
    public void j4DownloadsTheDirectoryAndSyncsChanges() throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), "13800000001", "123456");
        Drive.openRow(desktop, "南昌示例科技有限公司", "研发中心");
        // The department's only row, before the change, shows name, name and the old post.
        assertEquals(List.of("徐丽 徐丽 行政专员"), Drive.openRow(desktop, "行政部", "徐丽"));
        // Drive.data applies the edit to the data file and returns the earlier content, which the
        // finally writes back. The name at index 10 is checked first, so a reordered data file
        // fails here and does not change someone else.
        String before = Drive.data(d -> {
            JsonArray employees = d.getAsJsonArray("employees");
            assertEquals("徐丽", employees.get(10).getAsJsonObject().get("name").getAsString());
            employees.get(10).getAsJsonObject().addProperty("e_position", "行政主管");
            employees.add(JsonParser.parseString(SUN_TAO));
        });
        try {
            // back to the company list and into the company again: the update service syncs it
            desktop.onBackPressed();
            desktop.onBackPressed();
            Drive.openRow(desktop, "南昌示例科技有限公司", "研发中心");
            // The changed post and the new employee both show in the same department after the
            // sync.
            assertEquals(List.of("徐丽 徐丽 行政主管", "孙涛 孙涛 司机"), Drive.openRow(desktop, "行政部", "孙涛"));
        } finally {
            // Restores the file even when an assertion fails, so the other tests see the original
            // data.
            Drive.data(before);
        }
    }

    @Test
    public void j5BrowsesWithTheCrumbsAndSearches() throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), "13800000001", "123456");
        Drive.openRow(desktop, "江西移动集团客户部", "市场部");
        List<String> market = Drive.openRow(desktop, "市场部", "李娜");
        assertTrue(market.toString(), market.containsAll(List.of("政企客户组", "家庭客户组")));
        Drive.openRow(desktop, "政企客户组", "刘洋");
        // The crumbs run from the group list down to the current level, in that order.
        assertEquals(List.of("集团列表", "江西移动集团客户部", "市场部", "政企客户组"),
                Drive.texts(desktop.findViewById(R.id.top)));
        // a search cleared shows the level again: here, and at the end on the company list
        search(desktop, "陈", "陈静");
        search(desktop, "", "刘洋");

        // A key down followed by a key up, as a real press of the back key gives.
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back leaves the group level, so the department's rows, with that person, are waited for.
        Drive.directoryRows(desktop, "李娜");
        ((ViewGroup) desktop.findViewById(R.id.top)).getChildAt(1).findViewById(R.id.top).performClick();
        assertEquals(List.of("综合部", "市场部"), Drive.directoryRows(desktop, "综合部"));

        // Each pair is a search key and the name its single matching row must start with. The keys
        // cover a name, capital initials, a lowercase spelling, a number and a mobile.
        for (String[] search : new String[][] {{"陈静", "陈静"}, {"ZW", "张伟"}, {"liuyang", "刘洋"}, {"6007", "赵敏"}, {"13800000005", "陈静"}}) {
            ((TextView) desktop.findViewById(R.id.search)).setText(search[0]);
            Drive.rowsWhen(Drive.directory(desktop), rows -> rows.size() == 1 && rows.get(0).startsWith(search[1]), 10000);
        }
        ((ViewGroup) desktop.findViewById(R.id.top)).getChildAt(0).findViewById(R.id.top).performClick();
        Drive.directoryRows(desktop, "南昌示例科技有限公司");
        search(desktop, "张伟", "张伟");
        search(desktop, "", "江西移动集团客户部");
    }

    /** Types text into the contacts tab's search field; returns once the first row starts with first. */
    static void search(Activity desktop, String text, String first) {
        ((TextView) desktop.findViewById(R.id.search)).setText(text);
        // Requiring a non-empty list keeps the check from passing while the rows are still
        // loading.
        Drive.rowsWhen(Drive.directory(desktop), rows -> !rows.isEmpty() && rows.get(0).startsWith(first), 10000);
    }

    /** 杨磊's row of notice 1 in the stand-in's read list, once it says read. */
    static final String YANG_LEI_READ = "{\"name\":\"杨磊\",\"department_name\":\"家庭客户组\",\"isread\":\"已读\"}";

    @Test
    public void j16PushShowsTheNoticeAndWhoHasReadIt() throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), "13800000006", "123456");
        // The badge shows after a first sign-in until the notice list has been opened once.
        ContactConfig.Guide.setNoticeUnread(false);
        desktop.findViewById(R.id.tab_chat).performClick();
        Drive.settle();
        View badge = desktop.findViewById(R.id.iv_chat_item_news_icon);
        assertEquals(View.GONE, badge.getVisibility());
        // a push whose text is empty or not a notice's JSON shows nothing
        for (String content : new String[] {"", "系统维护"}) {
            // setPackage limits the broadcast to the app's own receivers.
            desktop.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(desktop.getPackageName())
                    .putExtra("content", content));
            Drive.settle();
        }
        // Neither an empty text nor plain text posts a notification or changes the badge.
        assertNull(Drive.notification(0));
        assertEquals(View.GONE, badge.getVisibility());

        // Pushes notice "1", the id that the read list's URL below asks for.
        Drive.push("1");
        assertEquals("您有新的通知未阅读", shadowOf(Drive.notification(0)).getContentText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        Activity notice = Drive.tapNotification(0);
        assertEquals(WebActivity.class, notice.getClass());
        // The page's URL is fetched from the server directly, because the shadowed WebView loads
        // nothing.
        String url = shadowOf((WebView) notice.findViewById(R.id.wv_notice_web)).getLastLoadedUrl();
        assertTrue(url, Drive.fetch(url).contains("<h1>关于开展安全生产检查的通知</h1>"));
        String readList = "http://127.0.0.1:8080/contacts/User?method=getNewsReadList&id=1";
        // Opening the notice reports it as read. The server's read list is polled until it shows
        // this user's row as read. The IOException is wrapped because the lambda cannot throw it.
        Drive.until(() -> {
            try {
                return Drive.fetch(readList).contains(YANG_LEI_READ);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);

        notice.findViewById(R.id.btn_notice_read_list).performClick();
        Activity read = Drive.next(notice);
        ListView list = (ListView) read.findViewById(R.id.lv_read_list);
        // The read tab lists this user together with the reader already marked in the data.
        assertTrue(Drive.rowsWhen(list, rows -> rows.contains("杨磊<家庭客户组>"), 10000).contains("张伟<综合部>"));
        read.findViewById(R.id.btn_read_list_unread).performClick();
        List<String> unread = Drive.rowsWhen(list, rows -> rows.contains("李娜<市场部>"), 10000);
        // The unread tab lists someone who has not read the notice and leaves this user out.
        assertTrue(unread.toString(), !unread.contains("杨磊<家庭客户组>"));

        ((View) badge.getParent()).performClick();
        Activity news = Drive.next(desktop);
        assertEquals(NewsActivity.class, news.getClass());
        WebView page = (WebView) news.findViewById(R.id.wv_news);
        String list2 = shadowOf(page).getLastLoadedUrl();
        // The list page marks the opened notice as read, and the unread flag is cleared.
        assertTrue(Drive.fetch(list2).contains("关于开展安全生产检查的通知</a> <span>2024-05-06 09:30</span> <b>已读</b>"));
        assertTrue(!ContactConfig.Guide.isHasNewNotice());
        // a notice's link opens the notice's screen; any other link loads in the list's page
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8080/contacts/download/download.html"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        assertEquals("1", Drive.next(news).getIntent().getStringExtra("id"));
    }
}
