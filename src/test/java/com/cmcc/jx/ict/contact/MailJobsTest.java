package com.cmcc.jx.ict.contact;

import android.app.Activity;
import android.view.View;

import com.cmcc.jx.ict.contact.mailbox.MailTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J17 to J20 (MailTest has them) on the mail tab of the main screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    /** Logs in to the app with mobile and opens the mail tab; returns the tab's view. */
    static View mailTab(String mobile) throws Exception {
        Activity desktop = Drive.login(Drive.launcher(), mobile, "123456");
        desktop.findViewById(R.id.tab_mail).performClick();
        Drive.settle();
        return (View) desktop.findViewById(R.id.mail_form).getParent();
    }

    @Test
    public void j17LogsInFetchesRefreshesLoadsMoreAndSearches() throws Exception {
        MailTest.j17(mailTab("13800000002"), "wangfang@corp.example");
    }

    @Test
    public void j18OpensAMailAndItsAttachment() throws Exception {
        MailTest.j18(mailTab("13800000004"), "liuyang@corp.example");
    }

    @Test
    public void j19WritesToPickedPeopleWithAnAttachmentAndRepliesAndForwards() throws Exception {
        View tab = mailTab("13800000005");
        Activity desktop = (Activity) tab.getContext();
        desktop.findViewById(R.id.tab_contact).performClick();
        JobsTest.open(desktop, "江西移动集团客户部", "市场部");
        JobsTest.open(desktop, "市场部", "家庭客户组");
        JobsTest.open(desktop, "家庭客户组", "杨磊");
        desktop.findViewById(R.id.tab_mail).performClick();
        MailTest.j19(tab, "chenjing@corp.example");
    }

    @Test
    public void j20SetsTheFetchSizeAndDeletesTheAccount() throws Exception {
        MailTest.j20(mailTab("13900000002"), "zhoujie@corp.example");
    }
}
