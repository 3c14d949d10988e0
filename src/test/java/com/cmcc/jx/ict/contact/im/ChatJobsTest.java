/*
 * Tests the app's chat features end to end: each test signs in from the launcher through Drive,
 * brings other users online as Phone clients that send through the backend, and checks the
 * messages stored in the Chat provider, the rows the lists draw and the notification the app
 * posts. The static helpers wrap the repeated steps: signing in, opening a chat from a contact
 * card, sending and waiting for success, reading stored rows, and setting whether the process
 * reports itself in front. Every Phone made through phone() is kept in phones so that logOutAll
 * signs each one out after the test, along with the app's own IM account.
 */
package com.cmcc.jx.ict.contact.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.Chat;
import com.cmcc.jx.ict.contact.provider.ChatBlock;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.cmcc.jx.ict.contact.widget.MultiImageView;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.manager.Phone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Jobs J10 to J14 (chat in the app) from the launcher, against the backend stand-in, the other
 * users being phones of their own (Phone): the IM service the sign-in starts, the main screen's
 * chat tab, the chat screen (opened from a contact's card) and its settings, voice through the
 * shadowed MediaRecorder and MediaPlayer, images from a gallery provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Filled only by phone() and emptied of sessions by logOutAll after each test.
     */
    private final List<Phone> phones = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void logOutAll() throws Exception {
        // Every phone the test brought online is logged out first, then the app's own IM account,
        // before Drive.quiet runs.
        for (Phone phone : phones) {
            phone.logout();
        }
        CMIMHelper.getCmAccountManager().doLogOut();
        Drive.quiet();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in from the launcher and runs the IM service the sign-in starts; returns the main screen. */
    static Activity signIn(String mobile) throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), mobile, "123456");
        Drive.imLogin();
        return desktop;
    }

    Phone phone(String mobile) throws Exception {
        // Registering the client in phones ties its session to this test, since logOutAll ends it.
        Phone phone = Phone.online(mobile);
        phones.add(phone);
        return phone;
    }

    /** Sends from the other user's phone until the stand-in has it. */
    static void send(Phone from, String to, String bodyType, Object... body) throws Exception {
        from.send(to, bodyType, body);
        // Waits for whichever callback comes first; a null result, when neither arrived, and
        // onError both fail the assertion, which then shows what came instead.
        Object[] result = from.next("onSuccess", "onError");
        assertEquals("onSuccess", result == null ? null : result[0]);
    }

    /** The stored messages of a chat, oldest first: "sendOrRecv status messageBody". */
    static List<String> messages(String address) {
        List<String> rows = new ArrayList<>();
        // Rows are filtered by the peer's address and ordered by _id; every column is read as a
        // string, so a received text shows up below as 4 2 followed by its body and a sent one as
        // 0 1 followed by its body.
        try (Cursor c = app().getContentResolver().query(Chat.CONTENT_URI, null, "address=?", new String[] {address}, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("sendOrRecv")) + " " + c.getString(c.getColumnIndex("status")) + " "
                        + c.getString(c.getColumnIndex("messageBody")));
            }
        }
        return rows;
    }

    static Object body(Phone phone) throws Exception {
        // The second argument of the next onReceivedChatMessage event on that phone is the
        // message, whose body is read through Phone.call.
        Object[] received = phone.next("onReceivedChatMessage");
        assertTrue("nothing received", received != null);
        return Phone.call(received[1], "getMessageBody");
    }

    /** The process's importance as the activity manager reports it: the app in front or not. */
    static void inBackground(boolean background) {
        // A single entry for the app's package with pid 1 replaces whatever the shadowed activity
        // manager lists, with IMPORTANCE_CACHED meaning background and IMPORTANCE_FOREGROUND
        // meaning front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    static Notification notification() {
        // Null when no notification with id 0 is shown.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The main screen's chat tab: its list of chats. */
    static ListView chatList(Activity desktop) {
        // Clicking the tab and settling puts the chat list on screen before it is returned.
        desktop.findViewById(R.id.tab_chat).performClick();
        Drive.settle();
        return (ListView) desktop.findViewById(R.id.lv_im_chat_message_list);
    }

    /** The list's rows without their times, once they are expected. */
    static void rowsBecome(ListView list, List<String> expected) {
        try {
            // Waits up to 20 seconds for the untimed rows to match; on timeout the same comparison
            // is repeated as assertEquals, so a failure shows both lists instead of a bare
            // timeout.
            Drive.rowsWhen(list, rows -> untimed(rows).equals(expected), 20000);
        } catch (AssertionError timedOut) {
            assertEquals(expected, untimed(Drive.rows(list)));
        }
    }

    static List<String> untimed(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            // Strips a time such as 09:30 or a date and time such as 03-15 09:30, plus the space
            // after it, so rows compare without the clock.
            out.add(row.replaceAll("(\\d\\d-\\d\\d )?\\d\\d:\\d\\d ?", "").trim());
        }
        return out;
    }

    /** From the contacts tab down path to the person's card, whose 发消息 opens the chat with them. */
    static IMChatActivity chat(Activity desktop, String name, String... path) throws Exception {
        // Each path entry is opened paired with the next entry, or with the person's name for the
        // last one, walking the contacts tab from the top of the tree down.
        for (int i = 0; i < path.length; i++) {
            Drive.openRow(desktop, path[i], i + 1 < path.length ? path[i + 1] : name);
        }
        Activity card = Drive.card(desktop, name);
        card.findViewById(R.id.send_message).performClick();
        // The chat screen is the activity the card's button started.
        return (IMChatActivity) Drive.next(card);
    }

    /** A fresh view of the chat screen's row at position, as the list would draw it. */
    static View row(IMChatActivity chat, int position) {
        // A null convert view makes the adapter build a new row, so the test can click inside a
        // row whether or not the list has laid it out.
        return chat.messageList.getAdapter().getView(position, null, chat.messageList);
    }

    static void type(IMChatActivity chat, String text) {
        // Appending rather than replacing keeps emoji codes already in the input, which j12
        // depends on.
        chat.inputEdit.append(text);
        chat.findViewById(R.id.btn_im_chat_send_message).performClick();
    }

    @Test
    public void j10StoresListsAndNotifiesWhatAnotherUserSends() throws Exception {
        Activity desktop = signIn("13800000001");
        Drive.openRow(desktop, "江西移动集团客户部", "综合部");
        Phone wangFang = phone("13800000002");

        send(wangFang, "13800000001", "TextMessageBody", "在吗");
        // The first message is stored while the process reports itself in front, where no
        // notification may appear.
        Drive.until(() -> messages("13800000002").size() == 1, 20000);
        Drive.settle();
        assertNull("no notification while the app is in front", notification());

        // From here the process reports background importance, so the next incoming message must
        // raise notification 0.
        inBackground(true);
        send(wangFang, "13800000001", "TextMessageBody", "你好[#1]");
        Drive.until(() -> notification() != null, 20000);
        assertEquals("您收到1条新消息", notification().tickerText);
        // The content intent must open the chat screen for the sender, carrying address, name and
        // type 0 as extras.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(IMChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(List.of("13800000002", "王芳", 0),
                List.of(open.getStringExtra("address"), open.getStringExtra("name"), open.getIntExtra("type", -1)));
        // Both incoming messages are stored the same way whether or not the app was in front.
        assertEquals(List.of("4 2 在吗", "4 2 你好[#1]"), messages("13800000002"));

        inBackground(false);
        // In the chat row the emoji code of the last message is drawn as U+FFFC, the object
        // replacement character, and the trailing number is the unread count.
        rowsBecome(chatList(desktop), List.of("通知公告", "王芳 你好\uFFFC 2"));
    }

    @Test
    public void j11ListsChatsWithUnreadCountsAndSearches() throws Exception {
        Activity desktop = signIn("13800000001");
        Drive.openRow(desktop, "江西移动集团客户部", "综合部");
        send(phone("13800000002"), "13800000001", "TextMessageBody", "下午开会");
        Phone liNa = phone("13800000003");
        send(liNa, "13800000001", "TextMessageBody", "收到[#2]");
        send(liNa, "13800000001", "TextMessageBody", "好的");
        Drive.until(() -> messages("13800000003").size() == 2, 20000);

        ListView list = chatList(desktop);
        // The notice row comes first, then the later chat above the earlier one, each ending in
        // its unread count.
        rowsBecome(list, List.of("通知公告", "李娜 好的 2", "王芳 下午开会 1"));
        TextView search = (TextView) desktop.findViewById(R.id.et_chat_search);
        // Search matches by name, by number and by message text; the notice row stays in every
        // result and an empty query restores the full list.
        search.setText("王芳");
        rowsBecome(list, List.of("通知公告", "王芳 下午开会 1"));
        search.setText("13800000003");
        rowsBecome(list, List.of("通知公告", "李娜 好的 2"));
        search.setText("开会");
        rowsBecome(list, List.of("通知公告", "王芳 下午开会 1"));
        search.setText("");
        rowsBecome(list, List.of("通知公告", "李娜 好的 2", "王芳 下午开会 1"));

        // Position 2 is the earlier chat, below the notice row and the newer chat.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Activity chat = Drive.next(desktop);
        assertEquals(IMChatActivity.class, chat.getClass());
        assertEquals("王芳", ((TextView) chat.findViewById(R.id.tv_im_chat_title)).getText().toString());
        rowsBecome(((IMChatActivity) chat).messageList, List.of("下午开会"));
        // Opening the chat clears its unread count, so the number drops from its row.
        rowsBecome(list, List.of("通知公告", "李娜 好的 2", "王芳 下午开会"));

        // another chat opened on top and closed: it leaves no observer, and the first one still sends to 王芳
        int observers = shadowOf(app().getContentResolver()).getContentObservers(ChatGroup.CONTENT_URI).size();
        // Position 1 opens the other chat; its intent is built into a second activity by hand so
        // the test drives its whole lifecycle.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        ActivityController<IMChatActivity> second = Robolectric.buildActivity(IMChatActivity.class,
                shadowOf(desktop).getNextStartedActivity()).setup();
        second.get().findViewById(R.id.head_btn_back).performClick();
        second.pause().stop().destroy();
        // After the second chat screen is destroyed, the number of ChatGroup observers must equal
        // the count taken before it opened.
        assertEquals(observers, shadowOf(app().getContentResolver()).getContentObservers(ChatGroup.CONTENT_URI).size());
        type((IMChatActivity) chat, "在的");
        // Index 1 is the reply after the single incoming message, stored as 0 1 once the backend
        // has it.
        Drive.until(() -> messages("13800000002").get(1).equals("0 1 在的"), 20000);
    }

    @Test
    public void j12SendsAndReceivesTextWithEmojiResendsBlocksAndClears() throws Exception {
        Activity desktop = signIn("13800000001");
        Phone wangFang = phone("13800000002");
        IMChatActivity chat = chat(desktop, "王芳", "江西移动集团客户部", "综合部");
        // The send button starts disabled while the input is empty.
        assertFalse(chat.findViewById(R.id.btn_im_chat_send_message).isEnabled());

        chat.findViewById(R.id.img_im_chat_emoji).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_im_emoji_panel).getVisibility());
        assertEquals(2, chat.gridViews.size());
        // Clicks at positions 0, 23 and 1 of the first emoji page must leave exactly [#2] in the
        // input.
        chat.gridViews.get(0).performItemClick(null, 0, 0);
        chat.gridViews.get(0).performItemClick(null, 23, 23);
        chat.gridViews.get(0).performItemClick(null, 1, 1);
        assertEquals("[#2]", chat.inputEdit.getText().toString());
        // type appends, so the message sent is the emoji code followed by the text.
        type(chat, "你好");
        assertEquals("[#2]你好", Phone.call(body(wangFang), "getContent"));
        Drive.until(() -> messages("13800000002").equals(List.of("0 1 [#2]你好")), 20000);

        send(wangFang, "13800000001", "TextMessageBody", "收到");
        rowsBecome(chat.messageList, List.of("\uFFFC你好", "收到"));

        // With the IM account logged out the next send fails; it is stored with status -1 and its
        // row shows a resend control.
        CMIMHelper.getCmAccountManager().doLogOut();
        type(chat, "刚才断线了");
        Drive.until(() -> messages("13800000002").get(2).equals("0 -1 刚才断线了"), 20000);
        rowsBecome(chat.messageList, List.of("\uFFFC你好", "收到", "重发 刚才断线了"));
        // Clearing the recorded service starts before starting IMCoreService again leaves only
        // this start recorded.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        app().startService(new Intent(app(), IMCoreService.class));
        Drive.imLogin();
        // Position 2 is the failed message; resending it turns its stored status from -1 to 1.
        row(chat, 2).findViewById(R.id.tv_chat_resend).performClick();
        assertEquals("刚才断线了", Phone.call(body(wangFang), "getContent"));
        Drive.until(() -> messages("13800000002").get(2).equals("0 1 刚才断线了"), 20000);

        chat.findViewById(R.id.img_im_chat_add_to_contact).performClick();
        Activity settings = Drive.next(chat);
        // Texts 1 to 3 of the settings screen are its title, the peer's name and the peer's
        // number.
        assertEquals(List.of("聊天设置", "王芳", "13800000002"), Drive.texts(settings.getWindow().getDecorView()).subList(1, 4));
        settings.findViewById(R.id.tb_im_chat_settings_main_block).performClick();
        // Blocking is observed as a row for the address in the ChatBlock provider.
        Drive.until(() -> blocked("13800000002"), 10000);
        chat.findViewById(R.id.img_im_chat_add_to_contact).performClick();
        // A settings screen opened again must show the toggle checked, read back from the stored
        // block.
        ToggleButton shownAgain = (ToggleButton) Drive.next(chat).findViewById(R.id.tb_im_chat_settings_main_block);
        Drive.until(shownAgain::isChecked, 10000);
        // The blocked sender's message arrives with the app in background, where it would
        // otherwise be notified; a message from another user is then awaited so the blocked one
        // has had time to arrive.
        inBackground(true);
        send(wangFang, "13800000001", "TextMessageBody", "屏蔽后的消息");
        Drive.settle();
        inBackground(false);
        send(phone("13800000003"), "13800000001", "TextMessageBody", "李娜的消息");
        Drive.until(() -> messages("13800000003").size() == 1, 20000);
        Drive.settle();
        // Still three rows: the blocked message was not stored.
        assertEquals(3, messages("13800000002").size());
        assertNull("a blocked sender's message is not notified", notification());
        settings.findViewById(R.id.tb_im_chat_settings_main_block).performClick();
        Drive.until(() -> !blocked("13800000002"), 10000);
        send(wangFang, "13800000001", "TextMessageBody", "解除屏蔽后的消息");
        Drive.until(() -> messages("13800000002").size() == 4, 20000);
        assertEquals("4 2 解除屏蔽后的消息", messages("13800000002").get(3));

        settings.findViewById(R.id.img_im_chat_settings_main_to_public_contact).performClick();
        // This control empties the chat's stored messages, and the open chat screen's list empties
        // with them.
        Drive.until(() -> messages("13800000002").isEmpty(), 10000);
        rowsBecome(chat.messageList, List.of());
    }

    static byte[] download(String link) throws Exception {
        // Reads the whole resource behind the link, to compare what the backend serves with the
        // file that was sent.
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    static MotionEvent touch(int action, float y) {
        // A single-pointer event at x 10 and the given y, with down time and event time both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    @Test
    public void j13RecordsSendsReceivesAndPlaysVoice() throws Exception {
        Phone zhouJie = phone("13900000002");
        IMChatActivity chat = chat(signIn("13900000001"), "周杰", "南昌示例科技有限公司", "研发中心", "移动开发组");
        View talk = chat.findViewById(R.id.btn_im_chat_press_to_voice);

        // Pressing the talk button starts the recorder.
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        ShadowMediaRecorder mic = shadowOf(chat.recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertFalse(chat.recordCancelShown);
        // Moving from y 300 to y 100 is a slide up, which shows the cancel hint; lifting there
        // drops the clip.
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
        assertTrue("sliding up shows the cancel hint", chat.recordCancelShown);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertFalse("a cancelled clip is dropped", new File(mic.getOutputPath()).exists());

        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        mic = shadowOf(chat.recorder.mediaRecorder);
        // 4000 seeded random bytes are written to the recorder's output path as the clip's
        // content, to be compared with what the other phone downloads.
        byte[] said = new byte[4000];
        new Random(13).nextBytes(said);
        Files.write(new File(mic.getOutputPath()).toPath(), said);
        // Recording must last at least 2.2 seconds by the chat screen's count; the duration that
        // arrives is 2.
        Drive.until(() -> chat.audioLength >= 2.2f, 10000);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        Object heard = body(zhouJie);
        assertEquals(2, Phone.call(heard, "getDuration"));
        String clip = (String) Phone.call(heard, "getFileName");
        // The file name is 17 digits, an underscore, a two-digit number starting with 2, and .amr.
        assertTrue(clip, clip.matches("\\d{17}_2\\d\\.amr"));
        assertArrayEquals(said, download((String) Phone.call(heard, "getOriginalUri")));
        // A sent voice message is stored with sendOrRecv 1, status 1 and its local path under
        // FILE_VOICE_PATH.
        Drive.until(() -> messages("13900000002").equals(List.of("1 1 " + ContactContants.FILE_VOICE_PATH + clip)), 20000);

        File dir = Files.createTempDirectory("voice").toFile();
        String name = "voice" + System.currentTimeMillis() + "_34.amr";
        byte[] reply = new byte[3000];
        new Random(14).nextBytes(reply);
        Files.write(new File(dir, name).toPath(), reply);
        // The reply is an audio body carrying the file and a duration of 3.
        send(zhouJie, "13900000001", "AudioMessageBody", new File(dir, name), 3);
        String path = ContactContants.FILE_VOICE_PATH + name;
        Drive.until(() -> messages("13900000002").size() == 2, 20000);
        // A received voice message is stored as 5 2 with a path under FILE_VOICE_PATH, and the
        // bytes saved there must equal those sent.
        assertEquals("5 2 " + path, messages("13900000002").get(1));
        assertArrayEquals(reply, Files.readAllBytes(new File(path).toPath()));
        // Voice rows show their duration in seconds followed by two apostrophes.
        rowsBecome(chat.messageList, List.of("2''", "3''"));

        // The shadowed player is told this file lasts 3400 ms, so idling 3500 ms below plays it to
        // the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3400, 0));
        View row = row(chat, 1);
        ImageView voice = (ImageView) row.findViewById(R.id.iv_chat_voice);
        row.findViewById(R.id.ll_chat_bubble).performClick();
        assertTrue(shadowOf(chat.recorder.mediaPlayer).isReallyPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(chat.recorder.mediaPlayer).getDataSource());
        // While playing, the voice icon's background is an animation; once playback ends the
        // player field is null and the animation is gone.
        assertTrue(voice.getBackground() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull("played to the end", chat.recorder.mediaPlayer);
        assertFalse(voice.getBackground() instanceof AnimationDrawable);
    }

    /** The device's gallery: every picture it is asked for is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before the provider is registered; every query returns one row whose DATA column
         * holds this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Writes a black PNG of the given size to a new temporary directory, the size also appearing
     * in the file name.
     */
    static File picture(int width, int height) throws Exception {
        File file = new File(Files.createTempDirectory("gallery").toFile(), "photo" + width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Whether the image view shows a picture of that shape (the loader's stand-in image is square). */
    static boolean shows(ImageView view, int width, int height) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Compares aspect ratios by cross-multiplying, so a 640x320 picture matches a bitmap
        // scaled to 320x160 but not a square one.
        return bitmap.getWidth() * height == bitmap.getHeight() * width;
    }

    static MotionEvent pinch(int action, float left, float right) {
        // Two pointers with ids 0 and 1, at x left and x right on y 200.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            pointers[i].id = i;
            at[i].x = i == 0 ? left : right;
            at[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void j14PicksPreviewsAndSendsAnImageAndZoomsAReceivedOne() throws Exception {
        Phone zhouJie = phone("13900000002");
        IMChatActivity chat = chat(signIn("13900000001"), "周杰", "南昌示例科技有限公司", "研发中心", "移动开发组");
        File picked = picture(640, 320);
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        chat.findViewById(R.id.img_im_chat_add_photo).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_im_chat_more_panel).getVisibility());
        chat.findViewById(R.id.img_im_chat_add_from_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result is delivered by hand as a media URI; the chat then starts the preview
        // for a result.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult previewing = shadowOf(chat).getNextStartedActivityForResult();
        PhotoPreViewActivity preview = (PhotoPreViewActivity) Drive.open(PhotoPreViewActivity.class, previewing.intent);
        assertEquals("1/1", preview.countView.getText().toString());
        ImageView page = (ImageView) preview.findViewById(R.id.multi_image_view);
        Drive.until(() -> shows(page, 640, 320), 20000);
        preview.findViewById(R.id.insert).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result is handed back to the chat by hand, which then sends the picture.
        shadowOf(chat).receiveResult(previewing.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Object seen = body(zhouJie);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), download((String) Phone.call(seen, "getOriginalUri")));
        // A sent image is stored with sendOrRecv 2 and a file URI of the local path.
        Drive.until(() -> messages("13900000002").equals(List.of("2 1 file://" + picked.getPath())), 20000);

        send(zhouJie, "13900000001", "ImageMessageBody", picture(200, 400));
        // A received image is stored as 6 2 with an http link.
        Drive.until(() -> messages("13900000002").size() == 2 && messages("13900000002").get(1).startsWith("6 2 http://"), 20000);
        Drive.until(() -> chat.messageList.getCount() == 2, 10000);
        View row = row(chat, 1);
        ImageView image = (ImageView) row.findViewById(R.id.iv_chat_image);
        Drive.until(() -> shows(image, 200, 400), 20000);
        row.findViewById(R.id.ll_chat_bubble).performClick();
        Activity zoom = Drive.next(chat);
        MultiImageView zoomed = (MultiImageView) zoom.findViewById(R.id.zoom_image);
        Drive.until(() -> shows(zoomed, 200, 400), 20000);
        float[] scale = {1};
        zoomed.setZoomNotifier(new MultiImageView.MultiZoomNotifier() {
            public void onMultiZoom(float s) {
            }

            public void onMultiZoomBegin(float s) {
            }

            public void onMultiZoomEnd(float s) {
                scale[0] = s;
            }
        });
        // The second pointer goes down 100 apart and spreads to 250 apart, so the pinch ends at a
        // scale of 250 / 100 = 2.5.
        zoomed.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        zoomed.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 50, 300));
        zoomed.dispatchTouchEvent(pinch(MotionEvent.ACTION_CANCEL, 50, 300));
        assertEquals(2.5f, scale[0], 0.01f);

        // Two double taps: the first undoes that zoom, the second zooms to 5, where a pinch starts.
        for (int i = 0; i < 4; i++) {
            zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
            zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
            // Idling 100 ms after each tap lets the main looper handle it before the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A pinch with no spread ends at the current scale, so the reported 5 is the double-tap
        // zoom.
        zoomed.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        zoomed.dispatchTouchEvent(pinch(MotionEvent.ACTION_CANCEL, 100, 200));
        assertEquals(5f, scale[0], 0.01f);

        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
        // The single tap closes the zoom screen once 500 ms of idling have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("a tap closes the zoomed image", zoom.isFinishing());
    }

    static boolean blocked(String address) {
        // Any row for the address in ChatBlock counts as blocked.
        try (Cursor c = app().getContentResolver().query(ChatBlock.CONTENT_URI, null, "address=?", new String[] {address}, null)) {
            return c.moveToNext();
        }
    }
}
