package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.ContactUtil;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.contact.display.ContactDisplayService;
import com.cmcc.jx.ict.contact.contact.sms.SMSActivity;
import com.cmcc.jx.ict.contact.more.CallerDisplaySettingsActivity;
import com.cmcc.jx.ict.contact.provider.Company;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * J7 to J9 through the screens themselves (the picker, group SMS, caller display and its settings)
 * on the stand-in's directory, stored as signing in and opening the companies store it. Their steps
 * serve ContactJobsTest too, which takes the same jobs from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @Before
    public void fresh() {
        ContactApplication.Selector.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The companies that signing in stores, and each one's directory as its first opening loads it. */
    static void directory() {
        String[][] companies = {{"1958", "江西移动集团客户部"}, {"2001", "南昌示例科技有限公司"}};
        for (String[] company : companies) {
            ContentValues row = new ContentValues();
            row.put("company_id", company[0]);
            row.put("company_name", company[1]);
            row.put("type", 0);
            row.put("lock", "0");
            app().getContentResolver().insert(Company.CONTENT_URI, row);
            boolean[] done = {false};
            ContactUtil.getInstance(app()).downloadContacts(company[0],
                    error -> { throw new AssertionError(error); }, () -> done[0] = true);
            Drive.until(() -> done[0], 20000);
        }
        ContactConfig.CallerDisplay.setDefaultCompanyID("1958");
    }

    // ---------------------------------------------------------------- J7: the picker

    static ListView pickerList(Activity picker) {
        return (ListView) picker.findViewById(R.id.common_list);
    }

    /** The picker's rows once they are exactly these. */
    static void pickerShows(Activity picker, String... rows) {
        Drive.rowsWhen(pickerList(picker), shown -> shown.equals(List.of(rows)), 10000);
    }

    /** Opens (a tap on the row) the company or department of that name. */
    static void pickerOpen(Activity picker, String name) {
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
        assertEquals(!text.equals("确定"), confirm.isEnabled());
    }

    static Set<String> pickedNames() {
        return ContactApplication.Selector.mSelectedEmployees.values().stream().map(SimpleEmployee::getName)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * From the company list: 综合部 by its box, 李娜 of 市场部 by hers, 刘洋 found by his pinyin,
     * the whole of 南昌示例科技 on and off again; confirm returns the four.
     */
    static void pickFourPeople(Activity picker) {
        pickerShows(picker, "江西移动集团客户部", "南昌示例科技有限公司");
        assertEquals(View.GONE, picker.findViewById(R.id.search_bar).getVisibility());
        confirmReads(picker, "确定");

        pickerOpen(picker, "江西移动集团客户部");
        pickerShows(picker, "综合部", "市场部");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_bar).getVisibility());
        pickerCheck(picker, "综合部");
        confirmReads(picker, "确定（2）");

        pickerOpen(picker, "市场部");
        pickerShows(picker, "政企客户组", "家庭客户组", "李娜 市场部");
        assertEquals(List.of("集团列表", "江西移动集团客户部", "市场部"),
                Drive.texts(picker.findViewById(R.id.department_name_container)));
        pickerCheck(picker, "李娜");
        confirmReads(picker, "确定（3）");

        ((TextView) picker.findViewById(R.id.search_editText)).setText("liuyang");
        pickerShows(picker, "刘洋 政企客户组");
        pickerCheck(picker, "刘洋");
        confirmReads(picker, "确定（4）");
        ((TextView) picker.findViewById(R.id.search_editText)).setText("");
        pickerShows(picker, "政企客户组", "家庭客户组", "李娜 市场部");

        ((ViewGroup) picker.findViewById(R.id.department_name_container)).getChildAt(0).performClick();
        pickerShows(picker, "江西移动集团客户部", "南昌示例科技有限公司");
        assertEquals(View.GONE, picker.findViewById(R.id.search_bar).getVisibility());
        pickerCheck(picker, "南昌示例科技有限公司");
        confirmReads(picker, "确定（9）");
        assertTrue(pickerBox(picker, "南昌示例科技有限公司").isChecked());
        assertFalse(pickerBox(picker, "江西移动集团客户部").isChecked());
        pickerCheck(picker, "南昌示例科技有限公司");
        confirmReads(picker, "确定（4）");

        picker.findViewById(R.id.btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new TreeSet<String>(List.of("张伟", "王芳", "李娜", "刘洋")), pickedNames());
    }

    /** Hands the finished picker's result to the screen that asked for it. */
    static void returnTo(Activity caller, Activity picker) {
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Drive.settle();
    }

    @Test
    public void j7PicksCompaniesDepartmentsAndPeople() {
        directory();
        pickFourPeople(Drive.open(ContactSelectActivity.class, new Intent()));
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
        ListView dropDown = ((ListPopupWindow) field(box, "mPopup")).getListView();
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
            return "发送完毕！".equals(ShadowToast.getTextOfLatestToast());
        }, 20000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) sms.findViewById(R.id.editTextSMSBody)).getText().toString());
        assertFalse(sms.findViewById(R.id.btnSend).isEnabled());
        return sentTo;
    }

    /**
     * 王芳 from the suggestions (her initials), a typed number, text that is neither, then 综合部
     * from the picker (张伟, and 王芳 once more, who stays one recipient); each is texted once, at
     * the short number where there is one; without signal nothing goes out.
     */
    static void groupSms(Activity sms) throws Exception {
        assertFalse(sms.findViewById(R.id.btnSend).isEnabled());
        suggest(sms, "wf", "王芳");
        touchGrid(sms);
        addRecipient(sms, "13912345678");
        ShadowToast.reset();
        addRecipient(sms, "某人");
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
        assertEquals(new TreeSet<String>(List.of("张伟", "王芳", "13912345678")), new TreeSet<String>(recipients(sms)));

        assertEquals(new TreeSet<String>(List.of("6001", "6002", "13912345678")), send(sms, "明天九点开会"));

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ((TextView) sms.findViewById(R.id.editTextSMSBody)).setText("再发一次");
        sms.findViewById(R.id.btnSend).performClick();
        Drive.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(smsManager().getLastSentTextMessageParams());
        assertEquals("再发一次", ((TextView) sms.findViewById(R.id.editTextSMSBody)).getText().toString());
    }

    @Test
    public void j8SendsOneTextToEachRecipient() throws Exception {
        directory();
        groupSms(Drive.open(SMSActivity.class, new Intent()));
    }

    // ---------------------------------------------------------------- J9: caller display

    static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone's broadcast of a new call state (ringing brings the caller's number). */
    static void callState(int state, String number) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app().sendBroadcast(intent);
        Drive.settle();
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
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                texts.addAll(Drive.texts(view));
            }
        }
        return texts;
    }

    /**
     * An employee's call shows who rings (short number and post by default) until the call ends;
     * a stranger's shows nothing; a dialled short number shows its owner.
     */
    static void callerDisplay() {
        callState(TelephonyManager.CALL_STATE_RINGING, "+8613800000002");
        assertEquals(List.of("王芳", "关闭", "6002", "文员", "综合部"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(List.of(), overlay());
        assertNull(Drive.serve(ContactDisplayService.class));

        callState(TelephonyManager.CALL_STATE_RINGING, "13700000000");
        assertEquals(List.of(), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        dialling("6004");
        assertEquals(List.of("刘洋", "关闭", "6004", "客户经理", "政企客户组"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(List.of(), overlay());
    }

    /**
     * The settings: mobile shown too, 南昌示例科技 the default company (张伟 works in both), then
     * caller display off.
     */
    static void callerDisplaySettings(Activity settings) {
        TextView company = (TextView) settings.findViewById(R.id.tv_toolbar_title);
        Drive.until(() -> company.getText().toString().equals("江西移动集团客户部"), 10000);
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_btn_enable)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.toggle_btn_show_mobile_number)).isChecked());

        settings.findViewById(R.id.toggle_btn_show_mobile_number).performClick();
        settings.findViewById(R.id.layout_select_company).performClick();
        ListView companies = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_company_list);
        Drive.rowsWhen(companies, rows -> rows.equals(List.of("江西移动集团客户部", "南昌示例科技有限公司")), 10000);
        companies.performItemClick(null, 1, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("南昌示例科技有限公司", company.getText().toString());

        callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        assertEquals(List.of("张伟", "关闭", "13800000001", "7005", "顾问", "移动开发组"), overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        settings.findViewById(R.id.toggle_btn_enable).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_default_company).getVisibility());
        callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        assertNull(Drive.serve(ContactDisplayService.class));
        assertEquals(List.of(), overlay());
    }

    @Test
    public void j9ShowsTheCallerAndItsSettingsChangeIt() {
        directory();
        callerDisplay();
        callerDisplaySettings(Drive.open(CallerDisplaySettingsActivity.class, new Intent()));
    }
}
