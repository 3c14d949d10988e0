/*
 * Robolectric tests that sign in from the launcher and drive the contact features through their
 * real screens: the contact card, the people picker, group SMS and the caller display shown on
 * calls. Helpers build on Drive: desktop signs in, desktopWithDirectory also opens a department of
 * each company, and shortcut goes back to the company list before tapping. The picker's selection
 * lives in the static ContactApplication.Selector and is cleared before every test. Results are
 * read from Robolectric shadows: started intents, results handed back with returnTo, sent texts,
 * toasts, dialogs and system-alert windows.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.contact.ContactCommonActivity;
import com.cmcc.jx.ict.contact.contact.ContactConfirmActivity;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.contact.display.ContactDisplayService;
import com.cmcc.jx.ict.contact.contact.sms.SMSActivity;
import com.cmcc.jx.ict.contact.provider.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Jobs J6 to J9 from the launcher: signed in as 张伟 (13800000001), on the main screen's contacts
 * tab, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    @Before
    public void fresh() {
        // Selector is a static holder, so it is cleared before each test; otherwise a previous
        // test's picks could carry over.
        ContactApplication.Selector.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity desktop() throws Exception {
        // Signs in with a fixed account and password on the screen the launcher opens, and returns
        // the activity Drive.login ends on.
        return Drive.login(Drive.launcher(), "13800000001", "123456");
    }

    /** Signed in, with each company opened once on the tab, which loads its directory. */
    static Activity desktopWithDirectory() throws Exception {
        Activity desktop = desktop();
        // Opening a department of each company loads that company's directory. The picker, the SMS
        // suggestions and the caller display in the later tests all work from it.
        Drive.openRow(desktop, "江西移动集团客户部", "综合部");
        toCompanies(desktop);
        Drive.openRow(desktop, "南昌示例科技有限公司", "研发中心");
        toCompanies(desktop);
        return desktop;
    }

    /** Back on the main screen up to the company list, where the shortcuts are. */
    static void toCompanies(Activity desktop) {
        // Presses back until the shortcut bar is visible, which marks the company list; the
        // company rows are then read through Drive.directoryRows.
        while (desktop.findViewById(R.id.shortcut_bar).getVisibility() != View.VISIBLE) {
            desktop.onBackPressed();
        }
        Drive.directoryRows(desktop, "江西移动集团客户部");
    }

    /** Taps a shortcut of the contacts tab (groups, sms, common) and opens the screen it starts. */
    static Activity shortcut(Activity desktop, int id) throws Exception {
        toCompanies(desktop);
        desktop.findViewById(id).performClick();
        return Drive.next(desktop);
    }

    /** The intent the card starts when the view is tapped. */
    static Intent tap(Activity card, int id) {
        card.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap is paired
        // with exactly one read, and a tap that starts nothing fails.
        Intent started = shadowOf(card).getNextStartedActivity();
        assertTrue(started != null);
        return started;
    }

    static int favouriteIcon(Activity card) {
        // Tells on from off by the resource id the icon's drawable was created from.
        return shadowOf(((ImageView) card.findViewById(R.id.contact_favorite)).getDrawable()).getCreatedFromResId();
    }

    static void favourite(Activity card, int icon) {
        card.findViewById(R.id.contact_favorite).performClick();
        // Clicking toggles the favourite, and the wait lasts up to 10 seconds for the icon to
        // reach the expected state.
        Drive.until(() -> favouriteIcon(card) == icon, 10000);
    }

    /** The phone's own contacts: what each insert of a batch put where. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The list is static so that the test can read what the provider instance Robolectric
         * creates received. It is cleared before each save.
         */
        static final List<String> inserted = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert records the table (the URI's last segment), the MIME type and DATA1, so
            // a raw-contact insert with neither reads "raw_contacts null null".
            inserted.add(uri.getLastPathSegment() + " " + values.getAsString(ContactsContract.Data.MIMETYPE) + " "
                    + values.getAsString(ContactsContract.Data.DATA1));
            // The URI returned is numbered by the count so far, so each insert gets a distinct
            // one.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        /**
         * Only insert records anything; the test checks inserts alone.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * 王芳's card: her numbers dial, mail and chat open on her, she goes into the phone's contacts
     * and becomes a favourite, listed by the favourites shortcut until she is one no more. 李娜 keeps
     * her mobile off her card, but chat still reaches her.
     */
    @Test
    public void j6ShowsACardThatCallsMailsChatsSavesAndFavours() throws Exception {
        Activity desktop = desktop();
        Drive.openRow(desktop, "江西移动集团客户部", "综合部");
        Drive.openRow(desktop, "综合部", "王芳");
        // The observers registered before the card opens are saved, so the test can check later
        // that destroying the card unregisters its own.
        List<ContentObserver> observers = List.copyOf(shadowOf(app().getContentResolver()).getContentObservers(Contact.CONTENT_EMPLOYEE_URI));
        Activity card = Drive.card(desktop, "王芳");
        // Every text on the card, in view order: the fields with their labels, then the two
        // buttons.
        assertEquals(List.of("返回", "联系人详情", "芳", "王芳", "综合部", "文员", "手机", "13800000002", "短号", "6002",
                "办公电话", "079188000002", "邮箱", "wangfang@corp.example", "发消息", "存入通讯录"),
                Drive.texts(card.getWindow().getDecorView()));
        assertEquals(R.drawable.contact_favorite_off, favouriteIcon(card));

        // Each number row starts a direct call with a tel: URI of that number.
        assertEquals(Intent.ACTION_CALL, tap(card, R.id.telephone).getAction());
        assertEquals("tel:13800000002", tap(card, R.id.telephone).getDataString());
        assertEquals("tel:6002", tap(card, R.id.short_number).getDataString());
        assertEquals("tel:079188000002", tap(card, R.id.office_telephone).getDataString());
        Intent mail = tap(card, R.id.email);
        assertEquals("com.cmcc.jx.ict.contact.mailbox.MailSendActivity", mail.getComponent().getClassName());
        assertEquals("wangfang@corp.example", mail.getStringExtra("eamil"));
        assertEquals("王芳", mail.getStringExtra("name"));
        Intent chat = tap(card, R.id.send_message);
        assertEquals("com.cmcc.jx.ict.contact.im.IMChatActivity", chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("address"));
        assertEquals("王芳", chat.getStringExtra("name"));
        assertEquals(0, chat.getIntExtra("type", -1));

        PhoneContacts.inserted.clear();
        // PhoneContacts is registered under the system contacts authority, so the card's save
        // reaches it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        card.findViewById(R.id.share).performClick();
        // The save inserts one raw contact and then data rows for the name, the mobile, the short
        // number and the email; the office number is not among them.
        assertEquals(List.of("raw_contacts null null",
                "data vnd.android.cursor.item/name 王芳",
                "data vnd.android.cursor.item/phone_v2 13800000002",
                "data vnd.android.cursor.item/phone_v2 6002",
                "data vnd.android.cursor.item/email_v2 wangfang@corp.example"), PhoneContacts.inserted);

        favourite(card, R.drawable.contact_favorite_on);
        card.finish();
        // finish alone does not run onDestroy under Robolectric, so the card is destroyed
        // explicitly before the observers are compared.
        new Instrumentation().callActivityOnDestroy(card);
        assertEquals(observers, List.copyOf(shadowOf(app().getContentResolver()).getContentObservers(Contact.CONTENT_EMPLOYEE_URI)));
        Activity favourites = shortcut(desktop, R.id.common);
        assertEquals(ContactCommonActivity.class, favourites.getClass());
        ListView list = (ListView) favourites.findViewById(2131361831);
        // Waits up to 10 seconds for the favourites list to show just the one row.
        Drive.rowsWhen(list, rows -> rows.equals(List.of("王芳 王芳 文员")), 10000);
        list.performItemClick(null, 0, 0);
        Activity again = Drive.next(favourites);
        // The name is read only once the detail section is visible.
        Drive.until(() -> again.findViewById(R.id.contact_detail).getVisibility() == View.VISIBLE, 10000);
        assertEquals("王芳", Drive.texts(again.findViewById(R.id.name)).get(0));
        favourite(again, R.drawable.contact_favorite_off);
        // After the favourite is removed, opening the shortcut again shows an empty list.
        assertEquals(List.of(), Drive.rows((ListView) shortcut(desktop, R.id.common).findViewById(2131361831)));

        Drive.openRow(desktop, "江西移动集团客户部", "市场部");
        Drive.openRow(desktop, "市场部", "李娜");
        Activity lina = Drive.card(desktop, "李娜");
        // This employee's mobile row is hidden on the card, yet the chat button still uses the
        // mobile as the address.
        assertEquals(View.GONE, lina.findViewById(R.id.telephone).getVisibility());
        assertEquals("13800000003", tap(lina, R.id.send_message).getStringExtra("address"));
        // a mobile whose display flag is missing stays off the card
        ContentValues unset = new ContentValues();
        unset.putNull("mobile_isdisplay");
        // The provider is updated directly, setting the flag to SQL NULL for one contact id before
        // that card is opened.
        app().getContentResolver().update(Contact.CONTENT_EMPLOYEE_URI, unset, "contact_id=?", new String[] {"5004"});
        Drive.openRow(desktop, "政企客户组", "刘洋");
        assertEquals(View.GONE, Drive.card(desktop, "刘洋").findViewById(R.id.telephone).getVisibility());
    }

    // ---------------------------------------------------------------- J7: the picker

    static ListView pickerList(Activity picker) {
        return (ListView) picker.findViewById(R.id.common_list);
    }

    /** The picker's rows once they are exactly these. */
    static void pickerShows(Activity picker, String... rows) {
        // rowsWhen waits up to 10 seconds for the rows to equal exactly these, in order.
        Drive.rowsWhen(pickerList(picker), shown -> shown.equals(List.of(rows)), 10000);
    }

    /** Opens (a tap on the row) the company or department of that name. */
    static void pickerOpen(Activity picker, String name) {
        // A row must match the name as its whole text; if it is missing, the assertion message
        // lists the rows shown.
        int position = Drive.rows(pickerList(picker)).indexOf(name);
        assertTrue(name + " in " + Drive.rows(pickerList(picker)), position >= 0);
        pickerList(picker).performItemClick(null, position, position);
    }

    /** The check box of the row that starts with name. */
    static CheckBox pickerBox(Activity picker, String name) {
        ListView list = pickerList(picker);
        List<String> rows = Drive.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name)) {
                // The check box comes from a row view the adapter builds anew for that position,
                // not from the child on screen.
                return (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_select_check);
            }
        }
        throw new AssertionError(name + " in " + rows);
    }

    static void pickerCheck(Activity picker, String name) {
        pickerBox(picker, name).performClick();
    }

    /** Runs the main looper until the confirm button reads text. */
    static void confirmReads(Activity picker, String text) {
        Button confirm = (Button) picker.findViewById(R.id.btn_confirm);
        Drive.until(() -> confirm.getText().toString().equals(text), 10000);
        // The button must be enabled exactly when its text carries a count, which means it differs
        // from the plain label.
        assertEquals(!text.equals("确定"), confirm.isEnabled());
    }

    /** Hands the finished picker's result to the screen that asked for it. */
    static void returnTo(Activity caller, Activity picker) {
        // The picker's launching intent, result code and result data are passed to the caller, as
        // the system does when the picker finishes.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Drive.settle();
    }

    /**
     * A new group's members from the groups shortcut: the picker, from the company list: 综合部 by
     * its box, 李娜 of 市场部 by hers, 刘洋 found by his pinyin, the whole of 南昌示例科技 on and off
     * again; then the confirmation that im.IMGroupActivity opens with the four picked. Below three
     * others it refuses; with one more picked it returns them by mobile, and the group screen asks
     * for the group's name.
     */
    @Test
    public void j7PicksPeopleAndConfirmsThem() throws Exception {
        Activity groups = shortcut(desktopWithDirectory(), R.id.groups);
        groups.findViewById(R.id.add).performClick();
        Activity picker = Drive.next(groups);
        assertEquals(ContactSelectActivity.class, picker.getClass());
        pickerShows(picker, "江西移动集团客户部", "南昌示例科技有限公司");
        assertEquals(View.GONE, picker.findViewById(R.id.search_bar).getVisibility());
        // Nothing is picked yet, so the button shows no count and stays disabled.
        confirmReads(picker, "确定");

        pickerOpen(picker, "江西移动集团客户部");
        pickerShows(picker, "综合部", "市场部");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_bar).getVisibility());
        pickerCheck(picker, "综合部");
        // Checking a whole department adds each of its people; this one brings the count to two.
        confirmReads(picker, "确定（2）");

        pickerOpen(picker, "市场部");
        pickerShows(picker, "政企客户组", "家庭客户组", "李娜 市场部");
        // The breadcrumb row lists the path from the top list down to the open department.
        assertEquals(List.of("集团列表", "江西移动集团客户部", "市场部"),
                Drive.texts(picker.findViewById(R.id.department_name_container)));
        pickerCheck(picker, "李娜");
        confirmReads(picker, "确定（3）");

        ((TextView) picker.findViewById(R.id.search_editText)).setText("liuyang");
        // Typing the pinyin replaces the department's rows with the matching person.
        pickerShows(picker, "刘洋 政企客户组");
        pickerCheck(picker, "刘洋");
        confirmReads(picker, "确定（4）");
        ((TextView) picker.findViewById(R.id.search_editText)).setText("");
        pickerShows(picker, "政企客户组", "家庭客户组", "李娜 市场部");

        ((ViewGroup) picker.findViewById(R.id.department_name_container)).getChildAt(0).performClick();
        // Tapping the first breadcrumb returns to the top list and hides the search bar again.
        pickerShows(picker, "江西移动集团客户部", "南昌示例科技有限公司");
        assertEquals(View.GONE, picker.findViewById(R.id.search_bar).getVisibility());
        pickerCheck(picker, "南昌示例科技有限公司");
        // Checking a whole company raises the count from four to nine.
        confirmReads(picker, "确定（9）");
        assertTrue(pickerBox(picker, "南昌示例科技有限公司").isChecked());
        // The other company's box stays unchecked even though some of its people are picked.
        assertFalse(pickerBox(picker, "江西移动集团客户部").isChecked());
        pickerCheck(picker, "南昌示例科技有限公司");
        // Unchecking the company removes exactly what it added, leaving the earlier four.
        confirmReads(picker, "确定（4）");

        picker.findViewById(R.id.btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picks are held in Selector's map; its values are compared by name as a sorted set.
        assertEquals(new TreeSet<String>(List.of("张伟", "王芳", "李娜", "刘洋")), ContactApplication.Selector.mSelectedEmployees.values().stream()
                .map(SimpleEmployee::getName).collect(Collectors.toCollection(TreeSet::new)));
        returnTo(groups, picker);

        Activity confirm = Drive.next(groups);
        assertEquals(ContactConfirmActivity.class, confirm.getClass());
        ListView members = (ListView) confirm.findViewById(2131361833);
        List<String> rows = Drive.rows(members);
        assertEquals(4, rows.size());
        // Tapping a member's avatar removes that member from the confirmation list.
        members.getAdapter().getView(rows.indexOf("刘洋 刘洋"), null, members).findViewById(R.id.contact_avatar).performClick();
        assertEquals(3, Drive.rows(members).size());
        confirm.findViewById(R.id.start).performClick();
        // Three members, the signed-in user among them, leave two others, which is below the
        // minimum the toast names.
        assertEquals("群成员人数应该在3-100人之间（去除自己）!", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.add).performClick();
        Activity more = Drive.next(confirm);
        pickerShows(more, "江西移动集团客户部", "南昌示例科技有限公司");
        pickerOpen(more, "南昌示例科技有限公司");
        pickerShows(more, "研发中心", "行政部");
        pickerCheck(more, "行政部");
        // The picker opened from the confirmation starts from the current members, so checking one
        // more department reads 4.
        confirmReads(more, "确定（4）");
        more.findViewById(R.id.btn_confirm).performClick();
        returnTo(confirm, more);
        assertEquals(4, Drive.rows(members).size());

        confirm.findViewById(R.id.start).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        Map<String, String> list = new HashMap<String, String>();
        list.put("13800000002", "王芳");
        list.put("13800000003", "李娜");
        list.put("13900000004", "徐丽");
        // The result maps each other member's mobile to their name; the signed-in user is not in
        // it.
        assertEquals(list, shadowOf(confirm).getResultIntent().getSerializableExtra("list"));
        // Confirming also clears the shared selection.
        assertTrue(ContactApplication.Selector.mSelectedEmployees.isEmpty());
        returnTo(groups, confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("群组名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    // ---------------------------------------------------------------- J8: group SMS

    static ShadowSmsManager smsManager() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Types text into the recipient box and touches the grid, which adds what the box holds. */
    static void addRecipient(Activity sms, String text) {
        ((TextView) sms.findViewById(R.id.editTextContact)).setText(text);
        touchGrid(sms);
    }

    static void touchGrid(Activity sms) {
        View grid = sms.findViewById(R.id.gridSelected);
        // A single ACTION_DOWN inside the grid is all the screen needs to take the box's text; the
        // event is recycled after dispatch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        grid.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Types text, waits for the suggestions to be exactly these names, and picks the first. */
    static void suggest(Activity sms, String text, String... names) throws ReflectiveOperationException {
        AutoCompleteTextView box = (AutoCompleteTextView) sms.findViewById(R.id.editTextContact);
        box.requestFocus();
        box.setText(text);
        Drive.until(() -> suggestions(box).equals(List.of(names)), 10000);
        // The drop-down opens by itself in a window the phone shows; Robolectric's windows count as
        // hidden (getWindowVisibility() is GONE), so it is opened here. Then its first row is tapped.
        box.showDropDown();
        // mPopup is a private field of AutoCompleteTextView, read by reflection to reach the
        // drop-down's list.
        ListView dropDown = ((ListPopupWindow) field(box, "mPopup")).getListView();
        // The row view is built from the adapter and passed as the clicked view of the first row.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        Drive.settle();
    }

    static Object field(AutoCompleteTextView owner, String name) throws ReflectiveOperationException {
        Field field = AutoCompleteTextView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static List<String> suggestions(AutoCompleteTextView box) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            // Each suggestion is a cursor row, and its contact_name column gives the name shown.
            Cursor row = (Cursor) box.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex("contact_name")));
        }
        return names;
    }

    static List<String> recipients(Activity sms) {
        return Drive.rows((AdapterView<?>) sms.findViewById(R.id.gridSelected));
    }

    /** Sends the text and returns the numbers the device sent it to, once the screen says it is done. */
    static Set<String> send(Activity sms, String text) {
        ((TextView) sms.findViewById(R.id.editTextSMSBody)).setText(text);
        assertTrue(sms.findViewById(R.id.btnSend).isEnabled());
        // The last toast and the last sent message are cleared first, so only this send is
        // observed.
        ShadowToast.reset();
        smsManager().clearLastSentTextMessageParams();
        Set<String> sentTo = new TreeSet<String>();
        sms.findViewById(R.id.btnSend).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One text a second: each is seen before the next replaces it.
        Drive.until(() -> {
            ShadowSmsManager.TextSmsParams sent = smsManager().getLastSentTextMessageParams();
            if (sent != null) {
                assertEquals(text, sent.getText());
                sentTo.add(sent.getDestinationAddress());
                smsManager().clearLastSentTextMessageParams();
            }
            // The loop ends on the completion toast, and the TreeSet keeps each destination once.
            return "发送完毕！".equals(ShadowToast.getTextOfLatestToast());
        }, 20000);
        // Once sending ends, the progress dialog is closed, the body is cleared and Send is
        // disabled again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) sms.findViewById(R.id.editTextSMSBody)).getText().toString());
        assertFalse(sms.findViewById(R.id.btnSend).isEnabled());
        return sentTo;
    }

    /**
     * Group SMS from the shortcut: 王芳 from the suggestions (her initials), a typed number, text
     * that is neither, then 综合部 from the picker (张伟, and 王芳 once more, who stays one
     * recipient); each is texted once, at the short number where there is one; without signal
     * nothing goes out.
     */
    @Test
    public void j8SendsAGroupSms() throws Exception {
        Activity sms = shortcut(desktopWithDirectory(), R.id.sms);
        assertEquals(SMSActivity.class, sms.getClass());
        assertFalse(sms.findViewById(R.id.btnSend).isEnabled());
        suggest(sms, "wf", "王芳");
        // touchGrid adds the picked suggestion that the box now holds.
        touchGrid(sms);
        addRecipient(sms, "13912345678");
        ShadowToast.reset();
        addRecipient(sms, "某人");
        // Text that is neither a known contact nor a number is refused with a toast and not added.
        assertEquals("您输入的联系人不合法！", ShadowToast.getTextOfLatestToast());
        assertEquals(new TreeSet<String>(List.of("王芳", "13912345678")), new TreeSet<String>(recipients(sms)));

        sms.findViewById(R.id.relBtnAdd).performClick();
        Activity picker = Drive.next(sms);
        assertEquals(ContactSelectActivity.class, picker.getClass());
        pickerOpen(picker, "江西移动集团客户部");
        pickerShows(picker, "综合部", "市场部");
        pickerCheck(picker, "综合部");
        confirmReads(picker, "确定（3）");
        picker.findViewById(R.id.btn_confirm).performClick();
        returnTo(sms, picker);
        // The department's member who was already a recipient is not added a second time.
        assertEquals(new TreeSet<String>(List.of("张伟", "王芳", "13912345678")), new TreeSet<String>(recipients(sms)));

        // Contacts who have a short number are texted at it, and the typed number is texted as
        // given.
        assertEquals(new TreeSet<String>(List.of("6001", "6002", "13912345678")), send(sms, "明天九点开会"));

        // With the mobile network removed, a send opens no dialog, sends no message and leaves the
        // body in place.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ((TextView) sms.findViewById(R.id.editTextSMSBody)).setText("再发一次");
        sms.findViewById(R.id.btnSend).performClick();
        Drive.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(smsManager().getLastSentTextMessageParams());
        assertEquals("再发一次", ((TextView) sms.findViewById(R.id.editTextSMSBody)).getText().toString());
    }

    // ---------------------------------------------------------------- J9: caller display

    static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone's broadcast of a new call state (ringing brings the caller's number). */
    static void callState(int state, String number) {
        // The phone-state permission is granted each time before the shadow's call state is set
        // and the broadcast is sent.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The incoming-number extra is added only when a number is given, as for ringing; idle
        // passes null.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app().sendBroadcast(intent);
        Drive.settle();
        // Drive.serve runs for the display service after every broadcast, and its return is
        // asserted null wherever no display should exist.
        Drive.serve(ContactDisplayService.class);
    }

    static void dialling(String number) {
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        Drive.settle();
        Drive.serve(ContactDisplayService.class);
    }

    /** The texts of the windows the app shows over the phone's screen. */
    static List<String> overlay() {
        List<String> texts = new ArrayList<String>();
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Only system-alert windows count as the overlay; the app's other windows are ignored.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                texts.addAll(Drive.texts(view));
            }
        }
        return texts;
    }

    /**
     * Calls once the directory is loaded: an employee's call shows who rings (short number and post
     * by default) until the call ends; a stranger's shows nothing; a dialled short number shows its
     * owner. Then the settings from the More tab: mobile shown too, 南昌示例科技 the default company
     * (张伟 works in both), then caller display off.
     */
    @Test
    public void j9ShowsTheCallerOnCalls() throws Exception {
        Activity desktop = desktopWithDirectory();
        // A number with the +86 country prefix still matches the stored mobile.
        callState(TelephonyManager.CALL_STATE_RINGING, "+8613800000002");
        // By default the overlay shows the name, a close button, the short number, the post and
        // the department, but no mobile.
        assertEquals(List.of("王芳", "关闭", "6002", "文员", "综合部"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(List.of(), overlay());
        assertNull(Drive.serve(ContactDisplayService.class));

        callState(TelephonyManager.CALL_STATE_RINGING, "13700000000");
        assertEquals(List.of(), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // A dialled short number is looked up as well.
        dialling("6004");
        assertEquals(List.of("刘洋", "关闭", "6004", "客户经理", "政企客户组"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(List.of(), overlay());

        desktop.findViewById(R.id.tab_more).performClick();
        Drive.settle();
        desktop.findViewById(R.id.more_caller_display_layout).performClick();
        Activity settings = Drive.next(desktop);
        TextView company = (TextView) settings.findViewById(R.id.tv_toolbar_title);
        // The settings screen shows the current default company once it has loaded.
        Drive.until(() -> company.getText().toString().equals("江西移动集团客户部"), 10000);
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_btn_enable)).isChecked());
        // Caller display starts enabled, with the mobile hidden.
        assertFalse(((ToggleButton) settings.findViewById(R.id.toggle_btn_show_mobile_number)).isChecked());

        settings.findViewById(R.id.toggle_btn_show_mobile_number).performClick();
        settings.findViewById(R.id.layout_select_company).performClick();
        ListView companies = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_company_list);
        Drive.rowsWhen(companies, rows -> rows.equals(List.of("江西移动集团客户部", "南昌示例科技有限公司")), 10000);
        // Choosing the second company closes the dialog and makes it the default.
        companies.performItemClick(null, 1, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("南昌示例科技有限公司", company.getText().toString());

        callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        // With the mobile shown and the other company as default, the caller's mobile appears, and
        // the short number, post and department come from that company.
        assertEquals(List.of("张伟", "关闭", "13800000001", "7005", "顾问", "移动开发组"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        settings.findViewById(R.id.toggle_btn_enable).performClick();
        // Turning the display off also hides the default-company row.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_default_company).getVisibility());
        callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        // With the display off, a ringing call leaves the service not running and shows nothing.
        assertNull(Drive.serve(ContactDisplayService.class));
        assertEquals(List.of(), overlay());
    }
}
