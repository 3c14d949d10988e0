/*
 * Runs the directory's sync and storage under Robolectric. Each test downloads a company through
 * ContactUtil or syncs it with ContactUpdateService, then reads the stored contact, version and
 * visibility rows back through the content resolver. Backend data is set up once for the class,
 * and Drive.quiet runs after every test. Tests that edit the served data keep the text Drive.data
 * returns and hand it back in a finally block, so their edits do not carry into later tests.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.contact.ContactUpdateService;
import com.cmcc.jx.ict.contact.contact.ContactUtil;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Version;
import com.cmcc.jx.ict.contact.provider.Visibility;
import com.cmcc.jx.ict.contact.util.ConverChCharToEnUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the directory rests on, through ContactUtil and ContactUpdateService against the
 * backend stand-in: visibility, incremental sync and its fallback, and the pinyin of names.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    /**
     * A download's department and employee syncs run side by side on the thread pool, and each
     * reads the company's version row before its batch writes it. When both find none, both insert
     * one; the department's can come first, without an employee version, and the next sync then
     * loads all employees again, favourites reset. One at a time, as AsyncTask.execute() would run
     * them, whichever ends second finds the first one's row and updates it.
     */
    @Before
    public void oneTaskAtATime() {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The full download that the directory starts on a company's first visit. */
    private static void download(String company) {
        // A one-element array, so the completion lambda can set the flag that the wait below
        // polls; a plain local boolean could not be assigned from inside the lambda.
        boolean[] done = {false};
        // Any error callback fails the test at once by throwing.
        ContactUtil.getInstance(RuntimeEnvironment.getApplication()).downloadContacts(company,
                error -> { throw new AssertionError(error); }, () -> done[0] = true);
        // Blocks until the completion callback has run, giving up at the 20000 limit.
        Drive.until(() -> done[0], 20000);
    }

    /** The visible rows of a company, ordered by id: "name post favourite" or the department name. */
    private static List<String> visible(String company) {
        List<String> rows = new ArrayList<String>();
        // Only rows flagged is_visibility=1 count. The ids are cast to int so that, for example,
        // 10 sorts after 9 rather than before it as text would.
        try (Cursor c = resolver().query(Contact.CONTENT_URI, null, "company_id=? and is_visibility=1",
                new String[] {company}, "type, cast(contact_id as int), cast(department_id as int)")) {
            while (c.moveToNext()) {
                // Type 1 rows are departments and give only their name; in every expected list
                // they come before the employees, which the type ordering secures. Employees show
                // the imvaild column as the favourite mark, 1 or 0.
                rows.add(c.getInt(c.getColumnIndex("type")) == 1 ? c.getString(c.getColumnIndex("department_name"))
                        : c.getString(c.getColumnIndex("contact_name")) + " " + c.getString(c.getColumnIndex("post"))
                                + " " + c.getString(c.getColumnIndex("imvaild")));
            }
        }
        return rows;
    }

    /** The data file's employee list with one post changed, 孙涛 added to 行政部 and 黄强 deleted. */
    private static String change() throws Exception {
        return Drive.data(d -> {
            JsonArray employees = d.getAsJsonArray("employees");
            // Index 10 is read before the removal at the end; removing index 7 first would move
            // this entry to index 9, and the assert would catch that.
            JsonObject xuLi = employees.get(10).getAsJsonObject();
            assertEquals("徐丽", xuLi.get("name").getAsString());
            xuLi.addProperty("e_position", "行政主管");
            // Parsed from the text so 孙涛 is a separate object: setting his id, name and post
            // leaves 徐丽 untouched, while he keeps her other fields and so joins her department.
            JsonObject sunTao = JsonParser.parseString(xuLi.toString()).getAsJsonObject();
            sunTao.addProperty("id", "6006");
            sunTao.addProperty("name", "孙涛");
            sunTao.addProperty("e_position", "司机");
            employees.add(sunTao);
            // The removal comes after the append, which goes to the end of the list and so leaves
            // index 7 where it was.
            employees.remove(7);
        });
    }

    /** Syncs company 2001 with the update service after 周杰 became a favourite and the data changed. */
    private static List<String> syncAfterChange() throws Exception {
        ContentValues favourite = new ContentValues();
        favourite.put("imvaild", "1");
        // 6002 is marked as a favourite before the sync. An incremental sync keeps this mark and a
        // full reload clears it to 0, which is what the two sync tests tell apart.
        resolver().update(Contact.CONTENT_EMPLOYEE_URI, favourite, "contact_id=?", new String[] {"6002"});
        String before = change();
        try {
            // startCommand(0, 1) delivers the intent with no flags and start id 1; the company_id
            // extra picks the company to sync.
            ContactUpdateService service = Robolectric.buildService(ContactUpdateService.class,
                    new Intent().putExtra("company_id", "2001")).create().startCommand(0, 1).get();
            // the sync has ended, its visibility update too, once the service stops itself
            Drive.until(() -> shadowOf(service).isStoppedBySelf(), 20000);
            return visible("2001");
        } finally {
            // Puts the data back even when the sync or the wait fails.
            Drive.data(before);
        }
    }

    /** Ranks add up per department: 3 hides the department, 2 its e_type 1 people, 1 its e_type 0. */
    @Test
    public void visibilityHidesWhatTheRanksSay() {
        // With these rows, 104 sums to 3 and drops out with all its people, 101 sums to 2 and 103
        // sums to 1. The rows are stored before the download of 1958 below.
        for (String[] rank : new String[][] {{"101", "2"}, {"103", "1"}, {"104", "1"}, {"104", "2"}}) {
            ContentValues row = new ContentValues();
            row.put("company_id", "1958");
            row.put("department_id", rank[0]);
            row.put("rank", rank[1]);
            resolver().insert(Visibility.CONTENT_URI, row);
        }
        download("1958");
        assertEquals(List.of("综合部", "市场部", "政企客户组", "王芳 文员 0", "李娜 部门经理 0", "杨磊 组长 0", "赵敏 营业员 0"),
                visible("1958"));
    }

    /** Adds, changes and deletions arrive as updates: the rest of the stored rows stay as they were. */
    @Test
    public void incrementalSyncAddsChangesAndDeletes() throws Exception {
        download("2001");
        assertEquals(List.of("研发中心", "移动开发组", "行政部", "周杰 工程师 1", "吴婷 测试工程师 0", "徐丽 行政主管 0",
                "张伟 顾问 0", "孙涛 司机 0"), syncAfterChange());
    }

    /** A version the stand-in does not know (as after its restart) makes the client load everything again. */
    @Test
    public void syncFromAnUnknownVersionLoadsAllAgain() throws Exception {
        download("2001");
        ContentValues version = new ContentValues();
        // 99 is a version the served data does not know, so the sync falls back to a full load,
        // and 周杰's favourite mark returns to 0 in the expected list.
        version.put("employee_version", "99");
        resolver().update(Version.CONTENT_URI, version, "company_id=?", new String[] {"2001"});
        assertEquals(List.of("研发中心", "移动开发组", "行政部", "周杰 工程师 0", "吴婷 测试工程师 0", "徐丽 行政主管 0",
                "张伟 顾问 0", "孙涛 司机 0"), syncAfterChange());
    }

    /** A version row that the employee sync wrote first gets the department version, and stays one row. */
    @Test
    public void syncsKeepOneVersionRow() throws Exception {
        download("2001");
        ContentValues version = new ContentValues();
        // A null department version stands for a row that the employee sync inserted first; the
        // sync must fill it in rather than insert a second row.
        version.putNull("department_version");
        resolver().update(Version.CONTENT_URI, version, "company_id=?", new String[] {"2001"});
        syncAfterChange();
        try (Cursor c = resolver().query(Version.CONTENT_URI, null, "company_id=?", new String[] {"2001"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertFalse(c.isNull(c.getColumnIndex("department_version")));
        }
    }

    /** The employees of a company of exactly one full page (3000) end with the empty page after it. */
    @Test
    public void aFullPageIsNotTheLast() throws Exception {
        String before = Drive.data(d -> {
            JsonArray employees = d.getAsJsonArray("employees");
            // 2001's 5 employees plus 2995 copies make exactly 3000, one full page; with its 3
            // departments, the visible total is 3003.
            for (int i = 0; i < 2995; i++) {
                // deepCopy gives each copy its own object; appending one shared object would leave
                // every entry holding the last id.
                JsonObject copy = employees.get(10).getAsJsonObject().deepCopy();
                copy.addProperty("id", String.valueOf(10000 + i));
                employees.add(copy);
            }
        });
        try {
            download("2001");
        } finally {
            Drive.data(before);
        }
        assertEquals(3003, visible("2001").size());
    }

    /** Deletes through the department and employee URIs keep to their type, with an or or no selection. */
    @Test
    public void typedDeletesKeepToTheirType() {
        download("1958");
        // Only the two department rows are deleted, even though employees filed under 103 and 104
        // also match this or selection.
        assertEquals(2, resolver().delete(Contact.CONTENT_DEPARTMENT_URI, "department_id=? or department_id=?",
                new String[] {"103", "104"}));
        // A null selection deletes every employee row the download stored, 7 here, and leaves the
        // departments alone.
        assertEquals(7, resolver().delete(Contact.CONTENT_EMPLOYEE_URI, null, null));
        // 103 and 104 are gone, and the two departments that were not deleted remain.
        assertEquals(List.of("综合部", "市场部"), visible("1958"));
    }

    /** Search columns: initials and full pinyin (first reading, ü as V, other characters kept), keypad digits. */
    @Test
    public void pinyinOfNames() {
        // The first letter of each character's reading.
        assertEquals("ZW", ConverChCharToEnUtil.converterToAllFirstSpellsUppercase("张伟"));
        assertEquals("ZHANGWEI", ConverChCharToEnUtil.converterToPingYingHeadUppercase("张伟"));
        assertEquals("LVLI", ConverChCharToEnUtil.converterToPingYingHeadUppercase("吕丽"));
        // Latin letters pass through uppercased, so Anna张 gives ANNA followed by Z.
        assertEquals("ANNAZ", ConverChCharToEnUtil.converterToAllFirstSpellsUppercase("Anna张"));
        assertEquals("5489264", ConverChCharToEnUtil.converEnToNumber("LIUYANG"));
    }
}
