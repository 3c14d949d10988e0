package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.contact.ContactCommonActivity;
import com.cmcc.jx.ict.contact.contact.ContactConfirmActivity;
import com.cmcc.jx.ict.contact.contact.ContactDetailActivity;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.sms.SMSActivity;
import com.cmcc.jx.ict.contact.more.CallerDisplaySettingsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs J6 to J9 from the launcher: signed in as 张伟 (13800000001), on the main screen's contacts
 * tab, against the backend stand-in. The steps of J7 to J9 are ContactScreensTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @Before
    public void fresh() {
        ContactApplication.Selector.clear();
    }

    static Activity desktop() throws Exception {
        return Drive.login(Drive.launcher(), "13800000001", "123456");
    }

    /** Signed in, with each company opened once on the tab, which loads its directory. */
    static Activity desktopWithDirectory() throws Exception {
        Activity desktop = desktop();
        JobsTest.open(desktop, "江西移动集团客户部", "综合部");
        toCompanies(desktop);
        JobsTest.open(desktop, "南昌示例科技有限公司", "研发中心");
        toCompanies(desktop);
        return desktop;
    }

    /** Back on the main screen up to the company list, where the shortcuts are. */
    static void toCompanies(Activity desktop) {
        while (desktop.findViewById(R.id.shortcut_bar).getVisibility() != View.VISIBLE) {
            desktop.onBackPressed();
        }
        JobsTest.rows(desktop, "江西移动集团客户部");
    }

    /** Taps a shortcut of the contacts tab (groups, sms, common) and opens the screen it starts. */
    static Activity shortcut(Activity desktop, int id) throws Exception {
        toCompanies(desktop);
        desktop.findViewById(id).performClick();
        return Drive.next(desktop);
    }

    /** Opens the person's card from the directory row that starts with name. */
    static Activity card(Activity desktop, String name) throws Exception {
        List<String> rows = JobsTest.rows(desktop, name);
        int position = 0;
        while (!rows.get(position).startsWith(name)) {
            position++;
        }
        JobsTest.directory(desktop).performItemClick(null, position, position);
        Activity card = Drive.next(desktop);
        assertEquals(ContactDetailActivity.class, card.getClass());
        Drive.until(() -> card.findViewById(R.id.contact_detail).getVisibility() == View.VISIBLE, 10000);
        return card;
    }

    /** The intent the card starts when the view is tapped. */
    static Intent tap(Activity card, int id) {
        card.findViewById(id).performClick();
        Intent started = shadowOf(card).getNextStartedActivity();
        assertTrue(started != null);
        return started;
    }

    static int favouriteIcon(Activity card) {
        return shadowOf(((ImageView) card.findViewById(R.id.contact_favorite)).getDrawable()).getCreatedFromResId();
    }

    static void favourite(Activity card, int icon) {
        card.findViewById(R.id.contact_favorite).performClick();
        Drive.until(() -> favouriteIcon(card) == icon, 10000);
    }

    /** The phone's own contacts: what each insert of a batch put where. */
    public static class PhoneContacts extends ContentProvider {
        static final List<String> inserted = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(uri.getLastPathSegment() + " " + values.getAsString(ContactsContract.Data.MIMETYPE) + " "
                    + values.getAsString(ContactsContract.Data.DATA1));
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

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
        JobsTest.open(desktop, "江西移动集团客户部", "综合部");
        JobsTest.open(desktop, "综合部", "王芳");
        Activity card = card(desktop, "王芳");
        assertEquals(List.of("返回", "联系人详情", "芳", "王芳", "综合部", "文员", "手机", "13800000002", "短号", "6002",
                "办公电话", "079188000002", "邮箱", "wangfang@corp.example", "发消息", "存入通讯录"),
                Drive.texts(card.getWindow().getDecorView()));
        assertEquals(R.drawable.contact_favorite_off, favouriteIcon(card));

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
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        card.findViewById(R.id.share).performClick();
        assertEquals(List.of("raw_contacts null null",
                "data vnd.android.cursor.item/name 王芳",
                "data vnd.android.cursor.item/phone_v2 13800000002",
                "data vnd.android.cursor.item/phone_v2 6002",
                "data vnd.android.cursor.item/email_v2 wangfang@corp.example"), PhoneContacts.inserted);

        favourite(card, R.drawable.contact_favorite_on);
        card.finish();
        Activity favourites = shortcut(desktop, R.id.common);
        assertEquals(ContactCommonActivity.class, favourites.getClass());
        ListView list = (ListView) favourites.findViewById(2131361831);
        Drive.rowsWhen(list, rows -> rows.equals(List.of("王芳 王芳 文员")), 10000);
        list.performItemClick(null, 0, 0);
        Activity again = Drive.next(favourites);
        Drive.until(() -> again.findViewById(R.id.contact_detail).getVisibility() == View.VISIBLE, 10000);
        assertEquals("王芳", Drive.texts(again.findViewById(R.id.name)).get(0));
        favourite(again, R.drawable.contact_favorite_off);
        assertEquals(List.of(), Drive.rows((ListView) shortcut(desktop, R.id.common).findViewById(2131361831)));

        JobsTest.open(desktop, "江西移动集团客户部", "市场部");
        JobsTest.open(desktop, "市场部", "李娜");
        Activity lina = card(desktop, "李娜");
        assertEquals(View.GONE, lina.findViewById(R.id.telephone).getVisibility());
        assertEquals("13800000003", tap(lina, R.id.send_message).getStringExtra("address"));
    }

    /**
     * A new group's members from the groups shortcut: the picker, then the confirmation that
     * im.IMGroupActivity opens with the picked people. Below three others it refuses; with one
     * more picked it returns them by mobile, and the group screen asks for the group's name.
     */
    @Test
    public void j7PicksPeopleAndConfirmsThem() throws Exception {
        Activity groups = shortcut(desktopWithDirectory(), R.id.groups);
        groups.findViewById(R.id.add).performClick();
        Activity picker = Drive.next(groups);
        assertEquals(ContactSelectActivity.class, picker.getClass());
        ContactScreensTest.pickFourPeople(picker);
        ContactScreensTest.returnTo(groups, picker);

        Activity confirm = Drive.next(groups);
        assertEquals(ContactConfirmActivity.class, confirm.getClass());
        ListView members = (ListView) confirm.findViewById(2131361833);
        List<String> rows = Drive.rows(members);
        assertEquals(4, rows.size());
        members.getAdapter().getView(rows.indexOf("刘洋 刘洋"), null, members).findViewById(R.id.contact_avatar).performClick();
        assertEquals(3, Drive.rows(members).size());
        confirm.findViewById(R.id.start).performClick();
        assertEquals("群成员人数应该在3-100人之间（去除自己）!", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.add).performClick();
        Activity more = Drive.next(confirm);
        ContactScreensTest.pickerShows(more, "江西移动集团客户部", "南昌示例科技有限公司");
        ContactScreensTest.pickerOpen(more, "南昌示例科技有限公司");
        ContactScreensTest.pickerShows(more, "研发中心", "行政部");
        ContactScreensTest.pickerCheck(more, "行政部");
        ContactScreensTest.confirmReads(more, "确定（4）");
        more.findViewById(R.id.btn_confirm).performClick();
        ContactScreensTest.returnTo(confirm, more);
        assertEquals(4, Drive.rows(members).size());

        confirm.findViewById(R.id.start).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        Map<String, String> list = new HashMap<String, String>();
        list.put("13800000002", "王芳");
        list.put("13800000003", "李娜");
        list.put("13900000004", "徐丽");
        assertEquals(list, shadowOf(confirm).getResultIntent().getSerializableExtra("list"));
        assertTrue(ContactApplication.Selector.mSelectedEmployees.isEmpty());
        ContactScreensTest.returnTo(groups, confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("群组名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void j8SendsAGroupSms() throws Exception {
        Activity sms = shortcut(desktopWithDirectory(), R.id.sms);
        assertEquals(SMSActivity.class, sms.getClass());
        ContactScreensTest.groupSms(sms);
    }

    /** Calls once the directory is loaded, then the settings (the More tab, B10's, opens them). */
    @Test
    public void j9ShowsTheCallerOnCalls() throws Exception {
        desktopWithDirectory();
        ContactScreensTest.callerDisplay();
        ContactScreensTest.callerDisplaySettings(Drive.open(CallerDisplaySettingsActivity.class, new Intent()));
    }
}
