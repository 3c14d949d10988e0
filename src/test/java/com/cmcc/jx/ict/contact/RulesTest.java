package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.provider.Version;
import com.cmcc.jx.ict.contact.util.ConverChCharToEnUtil;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules J2 to J5 rest on: sign-in errors, visibility, incremental sync, pinyin. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    private static Activity company(String mobile, String company) throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), mobile, "123456");
        JobsTest.open(desktop, company, "综合部");
        return desktop;
    }

    @Test
    public void signInErrorsShowTheServersMessage() throws Exception {
        Activity launcher = Drive.launcher();
        assertNull(Drive.login(launcher, "13700000000", "123456"));
        assertEquals("该号码不在通讯录中", ShadowToast.getTextOfLatestToast());

        launcher.findViewById(2131361886).performClick();
        Activity register = Drive.next(launcher);
        ShadowToast.reset();
        ((TextView) register.findViewById(2131361796)).setText("13700000000");
        register.findViewById(2131361798).performClick();
        Drive.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("该号码不在通讯录中", ShadowToast.getTextOfLatestToast());
    }

    /** The one rule: e_type 0 of 家庭客户组 does not see e_type 1 of 综合部. */
    @Test
    public void visibilityHidesWhatTheRuleNamesFromWhomItNames() throws Exception {
        Activity desktop = company("13800000007", "江西移动集团客户部");
        assertEquals(List.of("王芳 王芳 文员"), JobsTest.open(desktop, "综合部", "王芳"));

        desktop = company("13800000001", "江西移动集团客户部");
        assertEquals(List.of("张伟 张伟 主任", "王芳 王芳 文员"), JobsTest.open(desktop, "综合部", "王芳"));
    }

    /** A version the server does not know (say after its restart) brings the whole list again. */
    @Test
    public void syncFromAnUnknownVersionReloadsAll() throws Exception {
        Activity desktop = JobsTest.administration("13900000001");
        ContentValues version = new ContentValues();
        version.put("employee_version", "99");
        desktop.getContentResolver().update(Version.CONTENT_URI, version, "company_id=?", new String[] {"2001"});
        String before = Drive.data(d -> JobsTest.employees(d).set(10, JsonParser.parseString(JobsTest.SUN_TAO)));
        try {
            JobsTest.reopen(desktop);
            assertEquals(List.of("孙涛 孙涛 司机"), JobsTest.open(desktop, "行政部", "孙涛"));
        } finally {
            Drive.data(before);
        }
    }

    /** Search columns: initials and full pinyin (first reading, ü as V, other characters kept), keypad digits. */
    @Test
    public void pinyinOfNames() {
        assertEquals("ZW", ConverChCharToEnUtil.converterToAllFirstSpellsUppercase("张伟"));
        assertEquals("ZHANGWEI", ConverChCharToEnUtil.converterToPingYingHeadUppercase("张伟"));
        assertEquals("LVLI", ConverChCharToEnUtil.converterToPingYingHeadUppercase("吕丽"));
        assertEquals("ANNAZ", ConverChCharToEnUtil.converterToAllFirstSpellsUppercase("Anna张"));
        assertEquals("5489264", ConverChCharToEnUtil.converEnToNumber("LIUYANG"));
        assertTrue(ConverChCharToEnUtil.converEnToNumber("ZW").equals("99"));
    }
}
