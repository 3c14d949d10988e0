package com.cmcc.jx.ict.contact.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.mailbox.bean.AttachEntity;
import com.cmcc.jx.ict.contact.mailbox.bean.ReceiverMessage;
import com.cmcc.jx.ict.contact.mailbox.bean.SenderMessage;
import com.cmcc.jx.ict.contact.more.MailAcountSettingsActivity;
import com.cmcc.jx.ict.contact.more.MailSettingsActivity;
import com.cmcc.jx.ict.contact.provider.Mail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * The parts of jobs J19 and J20 that run before the launcher compiles: MailSender sends through
 * the mail servers of the backend stand-in and keeps a copy in "已发送"; the receiver's INBOX,
 * read with the app's IMAP code (and the Flags stand-in), has it with its attachment; the mail
 * settings set the fetch size and delete the account. MailJobsTest has the jobs from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /** Every mailbox's password: "mail"."password" of the data file. */
    public static final String PASSWORD = "mail123";

    public static final ServerSetup SMTP = new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
    public static final ServerSetup IMAP = new ServerSetup(ServerSetup.PORT_IMAP, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    /** The newest message of a folder of email's mailbox, read over IMAP as another mail program would. */
    public static jakarta.mail.internet.MimeMessage newest(String email, String name) throws Exception {
        jakarta.mail.Store store = GreenMailUtil.getSession(IMAP).getStore("imap");
        store.connect(email, PASSWORD);
        jakarta.mail.Folder folder = store.getFolder(name);
        folder.open(jakarta.mail.Folder.READ_ONLY);
        jakarta.mail.internet.MimeMessage newest = new jakarta.mail.internet.MimeMessage(
                (jakarta.mail.internet.MimeMessage) folder.getMessage(folder.getMessageCount()));
        store.close();
        return newest;
    }

    /** The content of the window the activity showed last (a popup). */
    public static View popup(Activity activity) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /** The mail settings (More tab) list the accounts; tapping email opens its settings. */
    public static Activity accountSettings(String email) throws Exception {
        Activity settings = Drive.open(MailSettingsActivity.class, new Intent());
        ListView accounts = (ListView) settings.findViewById(R.id.mail_settings_account_list);
        Drive.rowsWhen(accounts, rows -> rows.equals(List.of(email)), 10000);
        accounts.performItemClick(null, 0, 0);
        Activity account = Drive.next(settings);
        assertEquals(MailAcountSettingsActivity.class, account.getClass());
        return account;
    }

    /** Picks the fetch size (R.id.popup_type_*) on the account's settings. */
    public static void fetchSize(Activity account, int choice, String size) {
        account.findViewById(R.id.mail_setting_sync_size).performClick();
        popup(account).findViewById(choice).performClick();
        assertEquals(size, ((TextView) account.findViewById(R.id.mail_setting_sync_size)).getText().toString());
        assertEquals(Integer.parseInt(size), ContactConfig.Mail.getUpdateSizeLimit());
    }

    /** Deletes the account: its stored mails and the saved address and password go. */
    public static void deleteAccount(Activity account, String email) {
        account.findViewById(R.id.mail_settings_delete_acount).performClick();
        Drive.until(account::isFinishing, 10000);
        Drive.settle();
        assertEquals("", User.getEmail());
        assertEquals("", User.getEmailPassword());
        assertEquals(0, account.getContentResolver().query(Mail.CONTENT_URI, null, "account=?",
                new String[] {email}, null).getCount());
    }

    @Test
    public void sendsWithAnAttachmentAndTheReceiverReadsIt() throws Exception {
        User.setEmail("chenjing@corp.example");
        User.setEmailPassword(PASSWORD);
        ContactApplication.setSession(null);
        File plan = new File(ContactContants.FILE_CONTACT, "方案.txt");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "第一版".getBytes(StandardCharsets.UTF_8));
        SenderMessage message = new SenderMessage();
        message.setHost(ContactContants.server("smtp.corp.example"));
        message.setProt(ContactContants.MAIL_SMTP_SEND_PORT);
        message.setValidate(true);
        message.setUserName(User.getEmail());
        message.setPassword(PASSWORD);
        message.setFrom(User.getEmail());
        message.setTo(new String[] {"yanglei@corp.example"});
        message.setCc(new String[] {"zhaomin@corp.example"});
        message.setSubject("方案");
        message.setContent("方案见附件");
        message.setAttachFileNames(new String[] {plan.getPath()});
        assertTrue(new MailSender().sendTextMail(message));
        assertEquals("方案", newest("chenjing@corp.example", "已发送").getSubject());

        Properties props = new Properties();
        props.setProperty("mail.store.protocol", "imap");
        Store store = Session.getInstance(props).getStore("imap");
        store.connect(ContactContants.server("imap.corp.example"), "yanglei@corp.example", PASSWORD);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        MimeMessage got = (MimeMessage) inbox.getMessage(inbox.getMessageCount());
        ReceiverMessage mail = new ReceiverMessage(got);
        assertEquals("方案", mail.getSubject());
        assertEquals("<chenjing@corp.example>", mail.getFrom());
        assertEquals("<yanglei@corp.example>", mail.getMailAddress(ReceiverMessage.TO));
        assertEquals("<zhaomin@corp.example>", mail.getMailAddress(ReceiverMessage.CC));
        assertTrue(mail.isNew());
        assertTrue(mail.setAttachFlag(got));
        mail.getMailTextContent(got, false, true);
        assertTrue(mail.getBodyText(), mail.getBodyText().contains("方案见附件"));
        mail.saveAttachMent(got, false);
        AttachEntity attach = mail.getAttachment().get(0);
        assertEquals("方案.txt", attach.getName());
        assertEquals("第一版", new String(Files.readAllBytes(new File(attach.getLocalPath()).toPath()), StandardCharsets.UTF_8));
        store.close();
    }

    @Test
    public void settingsSetTheFetchSizeAndDeleteTheAccount() throws Exception {
        User.setEmail("zhoujie@corp.example");
        User.setEmailPassword(PASSWORD);
        ContentValues row = new ContentValues();
        row.put("account", "zhoujie@corp.example");
        row.put("messageid", "<1@corp.example>");
        row.put("sendOrRecv", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Mail.CONTENT_URI, row);
        boolean[] told = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(ContactContants.Intent_Action.MAIL_ACOUNT_CHANGE));

        Activity account = accountSettings("zhoujie@corp.example");
        fetchSize(account, R.id.popup_type_thirty, "30");
        deleteAccount(account, "zhoujie@corp.example");
        assertTrue(told[0]);
    }
}
