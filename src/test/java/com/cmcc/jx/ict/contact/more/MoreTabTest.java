/*
 * Robolectric tests that sign in from the launcher, open the More tab and drive the screens its
 * rows lead to: profile and logon password, the app centre and its downloads, feedback, sharing,
 * version updates and company data sync. Every test starts from moreTab, or opens a screen
 * directly, and then moves forward with tap or Drive.next, which return the screen opened by a
 * click. Intents the app starts are drained with started() before an action, so the next call sees
 * only the start caused by that action. @Before resets the DownLoadTaskManager singleton and
 * empties the download folder, because downloads compare file contents and read that manager's
 * notifications. Edits to the backend data are undone in finally blocks.
 */
package com.cmcc.jx.ict.contact.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.auth.AuthAccountActivity;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.util.HttpCommunication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.SmsGateway;

/**
 * Jobs J21 to J26 from the launcher, against the backend stand-in: the More tab of the main screen
 * after sign-in, and the screens its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    /**
     * Each test starts with no downloads and a DownLoadTaskManager of its own: the manager keeps
     * the context of its first caller for the life of the process, and each test here has an
     * application of its own.
     */
    @Before
    public void noDownloads() throws Exception {
        // The static instance field is cleared through reflection, with a null target because the
        // field is static, so the next getInstance call builds a manager around the current test's
        // context.
        Field instance = DownLoadTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // listFiles returns null when the folder does not exist yet, so the loop falls back to an
        // empty array. The result of delete is ignored.
        File[] downloads = new File(ContactContants.DOWNLOAD_PATH).listFiles();
        for (File f : downloads == null ? new File[0] : downloads) {
            f.delete();
        }
    }

    /** Signs in from the launcher as mobile and opens the main screen's More tab. */
    static Activity moreTab(String mobile) throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), mobile, "123456");
        desktop.findViewById(R.id.tab_more).performClick();
        Drive.settle();
        return desktop;
    }

    /** Taps view and returns the screen it opens. */
    static Activity tap(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        Drive.settle();
        // The screen returned is the one the click started from the given screen, after the looper
        // has run.
        return Drive.next(from);
    }

    /** The activity the app started last (and forgets it), or null. */
    static Intent started() {
        // getNextStartedActivity takes the intent off the queue. Calling it with the result
        // ignored therefore drains older starts before an action.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void awaitStart() {
        // peek leaves the intent queued, so the started() call that follows still returns it. The
        // wait lasts up to 20000.
        Drive.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static TextView field(Dialog dialog, int view) {
        return (TextView) dialog.findViewById(view);
    }

    @Test
    public void j21ProfileSmsPriorityPasswordAndTheRows() throws Exception {
        Activity desktop = moreTab("13800000002");
        List<String> texts = Drive.texts(desktop.findViewById(R.id.more_me_layout).getRootView());
        assertTrue(texts.toString(), texts.containsAll(List.of("王芳", "13800000002", "集团短号优先")));

        // Choosing the mobile option in the priority dialog must update both the label and the
        // stored priority, which becomes 0.
        desktop.findViewById(R.id.more_sms_priority_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.priority_mobile).performClick();
        assertEquals("手机长号优先", text(desktop, R.id.more_sms_priority_value));
        assertEquals(0, ContactConfig.SMS.getPriority());

        // As after signing in to an account without a logon password: the toggle sets one up.
        ContactConfig.Auth.setLogonEnable(false);
        ToggleButton toggle = (ToggleButton) desktop.findViewById(R.id.more_logon_toggle);
        toggle.performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        TextView code = field(password, R.id.dialog_logon_password_code_button);
        code.performClick();
        // The wait ends only once the SMS gateway holds a code for this number and the button
        // shows its countdown text. The button stays disabled during the countdown.
        Drive.until(() -> SmsGateway.codeFor("13800000002") != null && code.getText().toString().endsWith("秒后重新获取"), 10000);
        assertFalse(code.isEnabled());
        field(password, R.id.dialog_logon_password_auth_input).setText(SmsGateway.codeFor("13800000002"));
        field(password, R.id.dialog_logon_password_input).setText("123456");
        // The confirmation differs from the password by one digit, so OK must show the mismatch
        // toast and leave the dialog open for the correction below.
        field(password, R.id.det_logon_password_confirm_input).setText("12345");
        password.findViewById(R.id.dialog_logon_password_ok_button).performClick();
        assertEquals("2次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        field(password, R.id.det_logon_password_confirm_input).setText("123456");
        password.findViewById(R.id.dialog_logon_password_ok_button).performClick();
        // Saving goes through the backend, so the dialog closes asynchronously.
        Drive.until(() -> !password.isShowing(), 20000);
        assertTrue(ContactConfig.Auth.isLogonEnabled());
        // Setting a password enables the logon feature, but protection stays off and the toggle
        // stays unchecked.
        assertFalse(toggle.isChecked() || ContactConfig.Auth.isLogon());

        // With a password, turning logon protection on asks for it.
        toggle.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A wrong password must show the toast and leave the toggle unchecked.
        field(confirm, R.id.det_logon_password_input).setText("654321");
        confirm.findViewById(R.id.dialog_logon_password_confirm_ok_button).performClick();
        assertEquals("您的密码不正确...", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        field(confirm, R.id.det_logon_password_input).setText("123456");
        confirm.findViewById(R.id.dialog_logon_password_confirm_ok_button).performClick();
        assertTrue(toggle.isChecked() && ContactConfig.Auth.isLogon());
        // Turning protection off needs no password.
        toggle.performClick();
        assertFalse(ContactConfig.Auth.isLogon());

        // The account row leaves this account for the register screen.
        assertEquals(AuthAccountActivity.class, tap(desktop, R.id.more_restriction_layout).getClass());
    }

    @Test
    public void j22AppCentreListsShowsAndDownloads() throws Exception {
        // 移动公文's package is gone from the server, to show a failed download too.
        String before = Drive.data(d -> d.getAsJsonArray("apps").get(1).getAsJsonObject().addProperty("file_url", "apk/gone.apk"));
        try {
            // In this build the row with id more_me_layout opens the app category grid.
            Activity categories = tap(moreTab("13800000001"), R.id.more_me_layout);
            AdapterView<?> grid = (AdapterView<?>) categories.findViewById(R.id.kind_list);
            // rowsWhen polls the grid until it holds four rows and returns them.
            assertEquals(List.of("政府", "销售管家", "教育", "金融"), Drive.rowsWhen(grid, r -> r.size() == 4, 10000));

            grid.performItemClick(null, 0, 0);
            Activity list = Drive.next(categories);
            assertEquals("政府", text(list, R.id.tv_app_title));
            ListView apps = (ListView) list.findViewById(R.id.lv_app_list);
            List<String> rows = Drive.rowsWhen(apps, r -> r.toString().contains("移动公文"), 10000);
            // Each row shows the name, the size, the download count and the button label. The
            // sizes read 0.00MB.
            assertTrue(rows.toString(), rows.containsAll(List.of("未安装应用", "政务通 0.00MB|120次下载 下载", "移动公文 0.00MB|45次下载 下载")));

            // Row 0 is the list's header and row 1 the section's; row 2 is 政务通.
            apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
            AppDetailActivity detail = (AppDetailActivity) Drive.next(list);
            Drive.until(() -> "政务通".equals(text(detail, R.id.app_name)), 10000);
            List<String> shown = Drive.texts(detail.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.containsAll(List.of("政府", "120次下载", "2014-06-01", "政务信息、公告与审批一手掌握。")));

            started();
            detail.findViewById(R.id.download_btn).performClick();
            // The install button appears only after the download has finished.
            Drive.until(() -> detail.installButton.isShown(), 20000);
            String apk = ContactContants.DOWNLOAD_PATH + "政务通.apk";
            // The file is saved under the app's name and must match the served package byte for
            // byte.
            assertArrayEquals(bytes("stubs/data/uploads/apk/gov.apk"), bytes(apk));
            awaitStart();
            Intent install = started();
            // When the download finishes, the app starts an install intent with the package
            // archive MIME type, pointing at the saved file.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk, install.getData().getPath());
            detail.findViewById(R.id.install_btn).performClick();
            // The install button starts the same intent again.
            assertEquals(apk, started().getData().getPath());

            // Row 3 is the app whose file URL points at nothing.
            apps.performItemClick(apps.getAdapter().getView(3, null, apps), 3, 3);
            AppDetailActivity failing = (AppDetailActivity) Drive.next(list);
            failing.findViewById(R.id.download_btn).performClick();
            Drive.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
            assertTrue(failing.downloadButton.isShown());
            // The manager was reset in @Before, so getInstance returns the same manager the
            // failing download used, and its first notification is the failure.
            Notification failed = shadowOf(DownLoadTaskManager.getInstance(failing).notificationManager)
                    .getAllNotifications().get(0);
            assertEquals("下载失败。", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("移动公文", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(2130837709, failed.getSmallIcon().getResId());
        } finally {
            // The apps data is reset even if an assertion above fails.
            Drive.data(before);
        }
    }

    /**
     * Answers other than 200 (to an action the store lacks) give their connection back: two of them
     * from each way of asking would take both connections the client keeps to a server, and the
     * list would time out.
     */
    @Test
    public void j22AppCentreListsAfterAnswersOtherThanOk() throws Exception {
        HttpCommunication http = new HttpCommunication();
        for (int i = 0; i < 2; i++) {
            // Each of the four ways of calling the client is used twice against an action the
            // server does not have. The results are ignored: what matters is that the connections
            // are given back.
            http.communication("app/none.action", "", 1);
            HttpCommunication.communication("app/none.action", new ArrayList<NameValuePair>(), 5000);
            http.communication("app/none.action", new HashMap<String, Object>(), 1);
            http.reDoCommunication("app/none.action", new HashMap<String, Object>(), 5000);
        }
        Activity categories = Drive.open(AppCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppCategoryActivity.class));
        // The list must still load within 10000 after those eight failing requests.
        Drive.rowsWhen((AdapterView<?>) categories.findViewById(R.id.kind_list), r -> r.size() == 4, 10000);
    }

    /** A package sent in chunks, with no length, is downloaded whole. */
    @Test
    public void j22DownloadsAPackageSentWithoutItsLength() throws Exception {
        byte[] apk = bytes("stubs/data/uploads/apk/gov.apk");
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the JDK's HttpServer send the body in chunks with no
            // Content-Length, and closing the stream ends the response.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            AppDownloadTask task = new AppDownloadTask();
            task.appName = "政务通";
            task.packageName = "com.example.gov";
            // The URL is built from the port the server actually bound.
            task.downLoadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/gov.apk";
            DownLoadTaskManager manager = DownLoadTaskManager.getInstance(RuntimeEnvironment.getApplication());
            manager.addDownloadTask(task);
            // The task's package name leaves futureTasks once the task has finished, so the wait
            // ends on completion rather than on a delay.
            Drive.until(() -> !manager.futureTasks.containsKey(task.packageName), 20000);
            assertArrayEquals(apk, bytes(ContactContants.DOWNLOAD_PATH + "政务通.apk"));
        } finally {
            // stop(0) stops the server with no grace period, in finally, so the port is freed even
            // after a failure.
            server.stop(0);
        }
    }

    @Test
    public void j23FeedbackIsSentAndKept() throws Exception {
        // The feedback screen opens from the About screen.
        Activity feedback = tap(tap(moreTab("13800000002"), R.id.more_about_us_layout), R.id.feedback_btn);
        // An empty submit shows the prompt toast and keeps the screen open.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("亲，说点什么吧", ShadowToast.getTextOfLatestToast());

        ((TextView) feedback.findViewById(R.id.feedback_edit)).setText("希望能按部门 & 职务筛选");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The screen finishes once the backend has accepted the feedback.
        Drive.until(feedback::isFinishing, 10000);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        JsonArray kept = JsonParser.parseString(Drive.fetch("http://127.0.0.1:8080/contacts/advice")).getAsJsonArray();
        // The backend's stored list gets the new advice last, together with the sender's phone
        // number and the app version.
        JsonObject last = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("希望能按部门 & 职务筛选", last.get("content").getAsString());
        assertEquals("13800000002", last.get("phone").getAsString());
        assertEquals("1.0", last.get("appversion").getAsString());
    }

    @Test
    public void j24SharesBySmsAndAnswersWithoutWeChatOrQq() throws Exception {
        Activity share = tap(moreTab("13800000001"), R.id.more_share_layout);
        // This drains earlier starts, so the next started() is the SMS intent.
        started();
        share.findViewById(R.id.user_share_via_message_button).performClick();
        Intent sms = started();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String body = sms.getStringExtra("sms_body");
        String link = body.substring(body.indexOf("http://")).trim();
        assertEquals("http://127.0.0.1:8080/contacts/download/download.html", link);
        assertTrue(Drive.fetch(link).contains("下载客户端"));

        // The toast record is cleared, so the null checks below prove the WeChat buttons showed no
        // toast of their own.
        ShadowToast.reset();
        share.findViewById(R.id.user_share_via_wxfriend_button).performClick();
        share.findViewById(R.id.user_share_via_wxtimeline_button).performClick();
        // Without a WeChat client neither button starts anything.
        assertNull(started());
        assertNull(ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.user_share_via_qq_button).performClick();
        assertEquals("你未安装手机QQ，无法进行分享，请下载安装最新版手机QQ。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j25AboutShowsTheVersionAndUpdates() throws Exception {
        Activity about = tap(moreTab("13800000001"), R.id.more_about_us_layout);
        assertEquals("V 1.0", text(about, R.id.version_name));

        // With the server's client version_code set to 1, the check must report that the app is up
        // to date. After the reset, the server's data makes the same check offer an update.
        String before = Drive.data(d -> d.getAsJsonObject("client").addProperty("version_code", 1));
        try {
            about.findViewById(R.id.update_btn).performClick();
            Drive.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            Drive.data(before);
        }

        about.findViewById(R.id.update_btn).performClick();
        // The update offer is an AlertDialog that appears once the check returns. Its message is
        // the server's release note.
        Drive.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题，提升稳定性。", shadowOf(offer).getMessage().toString());
        started();
        // Accepting downloads the client package and then starts an install for it.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStart();
        // The update is saved under the app_name string plus ".apk", and must match the client
        // package on the server byte for byte.
        String apk = ContactContants.DOWNLOAD_PATH + about.getString(R.string.app_name) + ".apk";
        assertEquals(apk, started().getData().getPath());
        assertArrayEquals(bytes("stubs/data/download/contact.apk"), bytes(apk));
    }

    @Test
    public void j26DataSyncSwitchAndFullDownload() throws Exception {
        // 张伟 (13800000001) is a member of both companies.
        DataSyncSettingsActivity sync = (DataSyncSettingsActivity) tap(moreTab("13800000001"), R.id.more_data_sync_layout);
        ToggleButton toggle = (ToggleButton) sync.findViewById(R.id.toggle_btn_enable);
        // Sync starts out enabled for this user, and one click turns the stored setting off.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(ContactConfig.DataSync.isEnable());

        sync.findViewById(R.id.layout_select_sync_company).performClick();
        Dialog companies = ShadowDialog.getLatestDialog();
        assertEquals("选择集团", ((TextView) companies.findViewById(R.id.tv_dialog_title)).getText().toString());
        ListView list = (ListView) companies.findViewById(R.id.lv_company_list);
        // The company list fills asynchronously, so the wait is for its adapter.
        Drive.until(() -> list.getAdapter() != null, 10000);
        List<String> names = Drive.rows(list);
        assertEquals(List.of("江西移动集团客户部", "南昌示例科技有限公司"), names);
        // Picking the second company starts a full download while syncDialog shows. The dialog
        // closes when the download ends.
        list.performItemClick(null, 1, 1);
        assertTrue(sync.syncDialog.isShowing());
        Drive.until(() -> !sync.syncDialog.isShowing(), 20000);
        // After the sync the provider must hold 5 rows of type 2 for company 2001. The cursor is
        // closed by try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contact.CONTENT_URI,
                null, "company_id=? and type=2", new String[] {"2001"}, null)) {
            assertEquals(5, c.getCount());
        }
    }
}
