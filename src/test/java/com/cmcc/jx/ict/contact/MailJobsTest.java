/*
 * Runs the mail-tab jobs against GreenMail's SMTP and IMAP servers on 127.0.0.1. Mail is put into
 * mailboxes over SMTP as another program would, the app signs in through the tab's form, and its
 * list and screens are checked. What the app sends is read back over IMAP. mailTab signs in to the
 * app and returns the tab's root view, which login, mails, loadMore, open and download then take.
 * newest reads a folder's last message, and imapConnections counts the app's open IMAP sockets.
 * popup and checkBox find views in popups and adapter rows. pick walks the contact picker by hand
 * and hands its result back. Media answers the media store's call so that a camera photo keeps its
 * file URI.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.im.ChatJobsTest;
import com.cmcc.jx.ict.contact.mailbox.MailSendActivity;
import com.cmcc.jx.ict.contact.more.MailAcountSettingsActivity;
import com.cmcc.jx.ict.contact.provider.Mail;
import com.cmcc.jx.ict.contact.widget.XListView;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs J17 to J20 on the mail tab of the main screen, from the launcher, against the mail servers
 * of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    /** Every mailbox's password: "mail"."password" of the data file. */
    static final String PASSWORD = "mail123";

    /**
     * GreenMail's default SMTP and IMAP ports. The IMAP port is the 143 that imapConnections
     * counts.
     */
    static final ServerSetup SMTP = new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
    static final ServerSetup IMAP = new ServerSetup(ServerSetup.PORT_IMAP, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    /** Logs in to the app with mobile and opens the mail tab; returns the tab's view. */
    static View mailTab(String mobile) throws Exception {
        // Every app account here signs in with the same password.
        Activity desktop = Drive.login(Drive.launcher(), mobile, "123456");
        desktop.findViewById(R.id.tab_mail).performClick();
        Drive.settle();
        // The form's parent is the tab's root, from which the form, the list and the buttons are
        // all found.
        return (View) desktop.findViewById(R.id.mail_form).getParent();
    }

    /** Another person's mail program sends count mails "subject i" (1 first) to to. */
    static void deliver(String to, String subject, int count) {
        for (int i = 1; i <= count; i++) {
            // Mails go out numbered from 1, so the highest number is the newest. Each body says
            // which mail it is.
            GreenMailUtil.sendTextEmail(to, "zhangwei@corp.example", subject + " " + i, "第" + i + "封", SMTP);
        }
    }

    /** Logs in to the mailbox with the address the form shows. */
    static void login(View tab, String password) {
        ((TextView) tab.findViewById(R.id.password_input)).setText(password);
        // The refresh button signs in with the form's address and password and starts the fetch.
        tab.findViewById(R.id.refresh).performClick();
    }

    /** The mail list's rows (sender date subject) once count of them show. */
    static List<String> mails(View tab, int count) {
        ListView list = (ListView) tab.findViewById(R.id.mail_list);
        // Polls for up to 30000 ms, because fetching runs off the main thread.
        Drive.until(() -> mailRows(list).size() == count, 30000);
        return mailRows(list);
    }

    static List<String> mailRows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (String row : Drive.rows(list)) {
            // Only rows with two digits, a dash, two digits, a space and a time between other text
            // count as mails. The footer and any other rows are dropped.
            if (row.matches(".* \\d\\d-\\d\\d \\d\\d:\\d\\d .*")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Taps the footer under the mail list: load more. */
    static void loadMore(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.mail_list);
        // The footer is the adapter's last position. A fresh view for it is built and clicked,
        // which relies on the adapter setting its click listener there.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Taps the mail whose row ends with subject and opens it. */
    static Activity open(View tab, String subject) throws Exception {
        ListView list = (ListView) tab.findViewById(R.id.mail_list);
        List<String> rows = Drive.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The leading space stops a subject from matching a longer one that ends with it, such
            // as a subject ending with "1" inside one ending with "11".
            if (rows.get(i).endsWith(" " + subject)) {
                list.performItemClick(null, i, i);
                // The tab's context is the main screen, which starts the mail's screen.
                return Drive.next((Activity) tab.getContext());
            }
        }
        // Fails with the rows that were shown.
        throw new AssertionError(subject + " not in " + rows);
    }

    /** Downloads the attachments of the open mail and waits until count of them are listed. */
    static ListView download(Activity detail, int count) {
        detail.findViewById(R.id.download).performClick();
        TextView header = (TextView) detail.findViewById(R.id.tv_count_attachments);
        // The header uses a full-width colon: for a count of 1 it reads "附件：共1个".
        Drive.until(() -> ("附件：共" + count + "个").equals(header.getText().toString()), 20000);
        ListView attachments = (ListView) detail.findViewById(R.id.attachList);
        // The header can change before the list fills, so the rows are waited for too.
        Drive.until(() -> Drive.rows(attachments).size() == count, 10000);
        return attachments;
    }

    /** The newest message of a folder of email's mailbox, read over IMAP as another mail program would. */
    static MimeMessage newest(String email, String name) throws Exception {
        Store store = GreenMailUtil.getSession(IMAP).getStore("imap");
        store.connect(email, PASSWORD);
        Folder folder = store.getFolder(name);
        folder.open(Folder.READ_ONLY);
        // Message numbers start at 1, so the count is the newest message. The copy constructor
        // reads it in full, so it stays readable after the store is closed.
        MimeMessage newest = new MimeMessage((MimeMessage) folder.getMessage(folder.getMessageCount()));
        store.close();
        return newest;
    }

    /** The app's IMAP connections now open: client ends of established TCP connections to port 143. */
    static long imapConnections() throws Exception {
        long open = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Path.of(table))) {
                // Each line splits into slot, local address, remote address and state, the
                // addresses being hex ip:port. The header line never ends with the port, so it
                // adds nothing.
                String[] field = line.trim().split("\\s+");
                // Counts a line when the remote port is hex 008F, 143, and the state is 01,
                // established. The server's ends have 143 as their local port, so they are not
                // counted.
                open += field[2].endsWith(":008F") && field[3].equals("01") ? 1 : 0;
            }
        }
        return open;
    }

    /** The device's media store, which the camera's intent asks to scan its file: the file keeps its address. */
    public static class Media extends ChatJobsTest.Gallery {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    /** The content of the window the activity showed last (a popup). */
    static View popup(Activity activity) {
        // The shadow window manager keeps added views in order, so the last one is the newest
        // popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * A depth-first search that returns the first CheckBox found in view or its children, or null
     * when there is none.
     */
    static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        // The loop condition checks for a ViewGroup on every pass, so a leaf view ends the search
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** In the directory picker that button opens, walks down path and checks name, then confirms. */
    static void pick(Activity compose, int button, String name, String... path) throws Exception {
        compose.findViewById(button).performClick();
        // The picker is started without a result request. It is built with that intent, and its
        // result is handed back to compose by hand at the end.
        Intent intent = shadowOf(compose).getNextStartedActivity();
        Activity picker = Drive.open(ContactSelectActivity.class, intent);
        ListView list = (ListView) picker.findViewById(R.id.common_list);
        for (String row : path) {
            List<String> rows = Drive.rowsWhen(list, r -> r.contains(row), 10000);
            // indexOf needs the whole row text, so each path entry must equal its row exactly.
            list.performItemClick(null, rows.indexOf(row), rows.indexOf(row));
        }
        // Waits until a row starting with name shows at the last level.
        List<String> rows = Drive.rowsWhen(list, r -> r.stream().anyMatch(s -> s.startsWith(name)), 10000);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name)) {
                // Every row starting with name gets its box tapped, so two people sharing that
                // prefix would both be picked.
                checkBox(list.getAdapter().getView(i, null, list)).performClick();
            }
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        // Hands compose the result code and intent that the picker set when it was confirmed.
        shadowOf(compose).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Log in to the mailbox (a wrong password first), fetch, load more, refresh, search. */
    @Test
    public void j17LogsInFetchesRefreshesLoadsMoreAndSearches() throws Exception {
        // Twelve mails are delivered before sign-in. The form shows the account's address already
        // filled in.
        View tab = mailTab("13800000002");
        String email = "wangfang@corp.example";
        deliver(email, "周报", 12);
        assertEquals(email, ((TextView) tab.findViewById(R.id.email_input)).getText().toString());
        login(tab, "wrong");
        Drive.until(() -> "账号或者密码错误！请重新输入".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // After a wrong password the form stays in view.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mail_form).getVisibility());

        login(tab, PASSWORD);
        // The first fetch lists 10 mails, the newest ones. Mail 12 is among them, and mail 2 is
        // not, since only mails 3 to 12 fit.
        List<String> first = mails(tab, 10);
        assertEquals(View.GONE, tab.findViewById(R.id.mail_form).getVisibility());
        assertTrue(first.toString(), first.stream().anyMatch(r -> r.startsWith("zhangwei ") && r.endsWith(" 周报 12")));
        assertTrue(first.toString(), first.stream().noneMatch(r -> r.endsWith(" 周报 2")));

        loadMore(tab);
        // Loading more brings the two oldest mails, for 12 rows.
        assertTrue(mails(tab, 12).stream().anyMatch(r -> r.endsWith(" 周报 1")));

        GreenMailUtil.sendTextEmail(email, "yanglei@corp.example", "会议通知", "明天九点开会", SMTP);
        ((XListView) tab.findViewById(R.id.mail_list)).startRefresh();
        assertTrue(mails(tab, 13).stream().anyMatch(r -> r.startsWith("yanglei ") && r.endsWith(" 会议通知")));

        // The search field is found by a numeric id.
        TextView search = (TextView) tab.findViewById(2131361850);
        search.setText("九点");
        // The word appears only in the new mail's body, so searching matches bodies, and that
        // mail's row is the only one left.
        assertTrue(mails(tab, 1).get(0).startsWith("yanglei "));
        search.setText("");
        // Clearing the search lists all 13 mails again.
        mails(tab, 13);
    }

    /**
     * The first fetch of an inbox with fewer mails than the fetch size (10) lists them and ends by
     * closing the inbox, which expunges the mail another mail program marked deleted.
     */
    @Test
    public void firstFetchOfFewerMailsThanTheFetchSizeClosesTheInbox() throws Exception {
        View tab = mailTab("13900000004");
        String email = "xuli@corp.example";
        // Four mails: fewer than the fetch size of 10.
        deliver(email, "周报", 4);
        Store store = GreenMailUtil.getSession(IMAP).getStore("imap");
        store.connect(email, PASSWORD);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        // Mail 1 is flagged deleted, and close(false) leaves it in the inbox, so expunging it is
        // up to the app's close.
        inbox.getMessage(1).setFlag(Flags.Flag.DELETED, true);
        inbox.close(false);
        login(tab, PASSWORD);
        List<String> rows = mails(tab, 3);
        // The flagged mail is not listed.
        assertTrue(rows.toString(), rows.stream().noneMatch(r -> r.endsWith(" 周报 1")));
        // Waits for the app's background work, so its close of the inbox has run before counting.
        Drive.quiet();
        // Three messages are left: the app's close expunged the flagged one.
        assertEquals(3, store.getFolder("INBOX").getMessageCount());
        store.close();
    }

    /**
     * A mail that load more lists (kept without its UID) and another mail program then deletes
     * downloads no attachment, not another mail's; logging in, fetching, loading more, downloading
     * and replying leave no IMAP connection open.
     */
    @Test
    public void aMailDeletedElsewhereDownloadsNothingAndNoImapConnectionStaysOpen() throws Exception {
        View tab = mailTab("13800000001");
        String email = "zhangwei@corp.example";
        for (String name : new String[] {"甲", "乙"}) {
            GreenMailUtil.sendAttachmentEmail(email, "zhangwei@corp.example", name, "见附件",
                    name.getBytes(StandardCharsets.UTF_8), "text/plain", name + ".txt", name, SMTP);
        }
        // Two mails with attachments, then nine more: 11 in all. The oldest of the attachment
        // mails falls outside the first fetch of 10.
        deliver(email, "周报", 9);
        // The baseline is taken before sign-in, so only the app's own connections can change the
        // count.
        long open = imapConnections();
        login(tab, PASSWORD);
        mails(tab, 10);
        loadMore(tab);
        // Load more brings the eleventh mail, the one deleted below.
        mails(tab, 11);
        Store store = GreenMailUtil.getSession(IMAP).getStore("imap");
        store.connect(email, PASSWORD);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        inbox.getMessage(1).setFlag(Flags.Flag.DELETED, true);
        // close(true) expunges the flagged mail, so the mail the app listed no longer exists on
        // the server.
        inbox.close(true);
        store.close();

        Activity detail = open(tab, "甲");
        detail.findViewById(R.id.download).performClick();
        Drive.quiet();
        // Downloading the deleted mail lists no attachment and leaves the header empty.
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_count_attachments)).getText().toString());
        assertEquals(List.of(), Drive.rows((ListView) detail.findViewById(R.id.attachList)));
        detail.findViewById(R.id.reply).performClick();
        popup(detail).findViewById(R.id.replyChoiceSingle).performClick();
        // Replying sends through SMTP after the IMAP work. The wait below covers all of it before
        // connections are counted.
        Drive.next(detail).findViewById(R.id.send).performClick();
        Drive.until(() -> "邮件发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
        Drive.quiet();
        // Signing in, fetching, loading more, downloading and replying leave the count where it
        // was before sign-in.
        assertEquals(open, imapConnections());
    }

    /** Open a mail with an attachment, download the attachment and open it with another app. */
    @Test
    public void j18OpensAMailAndItsAttachment() throws Exception {
        View tab = mailTab("13800000004");
        String email = "liuyang@corp.example";
        // One mail with a text attachment, whose exact bytes are checked once it is opened.
        GreenMailUtil.sendAttachmentEmail(email, "zhangwei@corp.example", "报表", "请查收附件",
                "季度报表\n".getBytes(StandardCharsets.UTF_8), "text/plain", "报表.txt", "报表", SMTP);
        login(tab, PASSWORD);
        mails(tab, 1);
        Activity detail = open(tab, "报表");
        assertEquals("报表", ((TextView) detail.findViewById(R.id.subject)).getText().toString());
        // The sender shows only the part of the address before the @.
        assertEquals("zhangwei", ((TextView) detail.findViewById(R.id.sender)).getText().toString());

        ListView attachments = download(detail, 1);
        assertTrue(Drive.rows(attachments).get(0).startsWith("报表.txt "));
        // Tapping the attachment's name starts a viewer with ACTION_VIEW, the attachment's MIME
        // type and the downloaded file's URI.
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachText).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The downloaded file holds the bytes that were sent.
        assertEquals("季度报表\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Once the directory of 江西移动集团客户部 is stored: write to 杨磊 with 赵敏 in Cc, both picked
     * from the directory, attach a file and send; then reply, reply all and forward a mail.
     */
    @Test
    public void j19WritesToPickedPeopleWithAnAttachmentAndRepliesAndForwards() throws Exception {
        View tab = mailTab("13800000005");
        String email = "chenjing@corp.example";
        Activity desktop = (Activity) tab.getContext();
        desktop.findViewById(R.id.tab_contact).performClick();
        // Opening the group's levels stores that part of the directory, which the picker then
        // walks.
        Drive.openRow(desktop, "江西移动集团客户部", "市场部");
        Drive.openRow(desktop, "市场部", "家庭客户组");
        Drive.openRow(desktop, "家庭客户组", "杨磊");
        desktop.findViewById(R.id.tab_mail).performClick();
        login(tab, PASSWORD);
        // This button shows only once sign-in has finished. Its click opens the compose screen.
        Drive.until(() -> tab.findViewById(R.id.email_clear).getVisibility() == View.VISIBLE, 20000);
        tab.findViewById(R.id.email_clear).performClick();
        Activity compose = Drive.next(desktop);
        pick(compose, R.id.to_add, "杨磊", "江西移动集团客户部", "市场部", "家庭客户组");
        pick(compose, R.id.cc_add, "赵敏", "江西移动集团客户部", "市场部", "家庭客户组");
        assertEquals(List.of("杨磊"), Drive.texts(compose.findViewById(R.id.to_layout)));
        assertEquals(List.of("赵敏"), Drive.texts(compose.findViewById(R.id.cc_layout)));
        ((TextView) compose.findViewById(R.id.subject)).setText("现场照片");
        ((TextView) compose.findViewById(R.id.body)).setText("见附件");
        // The photo is written in the folder where the app keeps pictures, as an 8 by 8 PNG.
        File photo = new File(ContactContants.PIC_PATH, "现场.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        compose.findViewById(R.id.attach_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_from_file).performClick();
        ListView browser = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A Path iterates over its names without the root, so each folder and then the file are
        // tapped in turn. The rows must be plain names, starting from the top folder.
        for (Path name : photo.toPath()) {
            int at = Drive.rows(browser).indexOf(name.toString());
            browser.performItemClick(null, at, at);
        }
        // The attach count uses an ASCII colon, unlike the download header.
        assertEquals("附件:共1个", ((TextView) compose.findViewById(R.id.attach_count)).getText().toString());

        compose.findViewById(R.id.send).performClick();
        Drive.until(() -> "邮件发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // A sent mail finishes the compose screen.
        assertTrue(compose.isFinishing());
        // The To box and the Cc box both get the message with both headers intact. Body part 1 is
        // the photo, whose encoded file name decodes to the name given.
        for (String box : new String[] {"yanglei@corp.example", "zhaomin@corp.example"}) {
            MimeMessage got = newest(box, "INBOX");
            assertEquals("现场照片", got.getSubject());
            assertEquals(email, got.getFrom()[0].toString());
            assertEquals("yanglei@corp.example", got.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("zhaomin@corp.example", got.getRecipients(Message.RecipientType.CC)[0].toString());
            assertEquals("现场.png", MimeUtility.decodeText(((Multipart) got.getContent()).getBodyPart(1).getFileName()));
        }
        // A copy of the sent mail is put in the account's sent folder.
        assertEquals("现场照片", newest(email, "已发送").getSubject());

        // A mail to the user and a second person, with a third in Cc and a text attachment, for
        // the reply and forward checks.
        MimeMessage plan = new MimeMessage(GreenMailUtil.getSession(SMTP));
        plan.setFrom("杨磊 <yanglei@corp.example>");
        plan.setRecipients(Message.RecipientType.TO, "<" + email + ">, 赵敏 <zhaomin@corp.example>");
        plan.setRecipients(Message.RecipientType.CC, "吴婷 <wuting@corp.example>");
        plan.setSubject("方案", "UTF-8");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("方案见附件", "UTF-8");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("第一版", "UTF-8");
        file.setFileName("方案.txt");
        plan.setContent(new MimeMultipart(text, file));
        GreenMailUtil.sendMimeMessage(plan);
        ((XListView) tab.findViewById(R.id.mail_list)).startRefresh();
        mails(tab, 1);
        Activity detail = open(tab, "方案");
        download(detail, 1);

        int[] choices = {R.id.replyChoiceSingle, R.id.replyChoiceAll, R.id.replyChoiceForward};
        // One row per choice: subject, sorted To, Cc and attach count. Reply goes to the sender
        // alone. Reply all adds the other To address, without the user, and keeps the Cc. Forward
        // keeps the subject, has no recipients and carries the attachment.
        String[][] forms = {{"Re:方案", "[杨磊]", "[]", ""}, {"Re:方案", "[杨磊, 赵敏]", "[吴婷]", ""}, {"方案", "[]", "[]", "附件:共1个"}};
        for (int i = 0; i < choices.length; i++) {
            detail.findViewById(R.id.reply).performClick();
            popup(detail).findViewById(choices[i]).performClick();
            Activity form = Drive.next(detail);
            assertEquals(forms[i][0], ((TextView) form.findViewById(R.id.subject)).getText().toString());
            List<String> to = Drive.texts(form.findViewById(R.id.to_layout));
            // The To names are sorted, because their order on the form is not fixed.
            to.sort(null);
            assertEquals(forms[i][1], to.toString());
            assertEquals(forms[i][2], Drive.texts(form.findViewById(R.id.cc_layout)).toString());
            assertEquals(forms[i][3], ((TextView) form.findViewById(R.id.attach_count)).getText().toString());
            // Each form shows the quoted mail.
            assertEquals(View.VISIBLE, form.findViewById(R.id.mail_content).getVisibility());
        }
    }

    /**
     * Mails of other mail programs: a cron mail from the local account root, sent by Bcc alone,
     * lists, opens and is answered under root, and a notice with no sender opens and is answered;
     * subjects of an encoded word and plain text keep that text; a reply to all of a mail to
     * "Huang, Qiang" and 赵敏 goes to its sender and 赵敏, quoting its remote image, with a photo
     * the camera took while the form was made anew.
     */
    @Test
    public void readsAndAnswersMailsOfOtherMailPrograms() throws Exception {
        View tab = mailTab("13900000001");
        String email = "huangqiang@corp.example";
        MimeMessage cron = new MimeMessage(GreenMailUtil.getSession(SMTP));
        // The sender is a local account with no domain, and the only recipient is in Bcc.
        cron.setFrom("root");
        cron.setRecipients(Message.RecipientType.BCC, email);
        cron.setSubject("备份完成", "UTF-8");
        cron.setText("备份已完成", "UTF-8");
        GreenMailUtil.sendMimeMessage(cron);
        MimeMessage notice = new MimeMessage(GreenMailUtil.getSession(SMTP));
        // This mail has no From header at all.
        notice.setRecipients(Message.RecipientType.BCC, email);
        notice.setSubject("系统通知", "UTF-8");
        notice.setText("今晚升级", "UTF-8");
        GreenMailUtil.sendMimeMessage(notice);
        // Each subject is an encoded word followed by plain text. The rows must show the decoded
        // word with the plain text kept.
        for (String subject : new String[] {"=?UTF-8?B?5pa55qGI?= v2 final", "=?UTF-8?Q?=E5=91=A8=E6=8A=A5?= week 3"}) {
            MimeMessage mail = new MimeMessage(GreenMailUtil.getSession(SMTP));
            mail.setFrom("zhaomin@corp.example");
            mail.setRecipients(Message.RecipientType.TO, email);
            mail.setHeader("Subject", subject);
            mail.setText("见正文", "UTF-8");
            GreenMailUtil.sendMimeMessage(mail);
        }
        MimeMessage plan = new MimeMessage(GreenMailUtil.getSession(SMTP));
        plan.setFrom("杨磊 <yanglei@corp.example>");
        // The display name has a comma inside quotes, so it must stay one address when the
        // recipients are split for reply all.
        plan.setRecipients(Message.RecipientType.TO, "\"Huang, Qiang\" <" + email + ">, 赵敏 <zhaomin@corp.example>");
        plan.setSubject("方案", "UTF-8");
        // An HTML body with a remote image, which the reply quotes.
        plan.setContent("<p>方案如下</p><img src=\"http://127.0.0.1:8080/files/plan.png\">", "text/html; charset=UTF-8");
        GreenMailUtil.sendMimeMessage(plan);
        login(tab, PASSWORD);
        List<String> rows = mails(tab, 4);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("root ") && r.endsWith(" 备份完成")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith(" 方案 v2 final")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith(" 周报 week 3")));

        Activity detail = open(tab, "备份完成");
        assertEquals("root", ((TextView) detail.findViewById(R.id.sender)).getText().toString());
        detail.findViewById(R.id.reply).performClick();
        popup(detail).findViewById(R.id.replyChoiceSingle).performClick();
        // Replying to the local sender puts that bare name in To.
        assertEquals(List.of("root"), Drive.texts(Drive.next(detail).findViewById(R.id.to_layout)));
        detail = open(tab, "系统通知");
        detail.findViewById(R.id.reply).performClick();
        popup(detail).findViewById(R.id.replyChoiceSingle).performClick();
        // Replying to a mail with no sender still makes a form with the "Re:" subject.
        assertEquals("Re:系统通知", ((TextView) Drive.next(detail).findViewById(R.id.subject)).getText().toString());

        // Registered before the camera flow, so scanning the photo goes through Media.
        Robolectric.setupContentProvider(Media.class, "media");
        detail = open(tab, "方案");
        detail.findViewById(R.id.reply).performClick();
        popup(detail).findViewById(R.id.replyChoiceAll).performClick();
        // The form is built through a controller, so the test can recreate it.
        ActivityController<MailSendActivity> form = Robolectric.buildActivity(MailSendActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        form.get().findViewById(R.id.attach_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_from_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form.get()).getNextStartedActivityForResult();
        // Writes a JPEG where the camera intent's EXTRA_OUTPUT points, as the camera app would.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The form is destroyed and built anew before the result arrives, so the photo's path and
        // the recipients must survive the recreation.
        form.recreate();
        // The result has no data, so the form must find the photo from the output path it kept.
        shadowOf(form.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals("附件:共1个", ((TextView) form.get().findViewById(R.id.attach_count)).getText().toString());
        List<String> to = Drive.texts(form.get().findViewById(R.id.to_layout));
        to.sort(null);
        assertEquals("[杨磊, 赵敏]", to.toString());
        form.get().findViewById(R.id.send).performClick();
        Drive.until(() -> "邮件发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
        MimeMessage got = newest("zhaomin@corp.example", "INBOX");
        assertEquals("Re:方案", got.getSubject());
        // Reply all goes to the sender and the other To address, two in all, and leaves out the
        // user, whose name has the comma.
        assertEquals(2, got.getRecipients(Message.RecipientType.TO).length);
    }

    /** The mail settings (the More tab's mail row) set the fetch size, then delete the account. */
    @Test
    public void j20SetsTheFetchSizeAndDeletesTheAccount() throws Exception {
        View tab = mailTab("13900000002");
        String email = "zhoujie@corp.example";
        // 32 mails, enough for a first fetch of 10 plus one load of 20 that still leaves some on
        // the server.
        deliver(email, "日报", 32);
        login(tab, PASSWORD);
        mails(tab, 10);

        Activity desktop = (Activity) tab.getContext();
        desktop.findViewById(R.id.tab_more).performClick();
        Drive.settle();
        desktop.findViewById(R.id.more_mail_layout).performClick();
        Activity settings = Drive.next(desktop);
        ListView accounts = (ListView) settings.findViewById(R.id.mail_settings_account_list);
        Drive.rowsWhen(accounts, rows -> rows.equals(List.of(email)), 10000);
        // The screen manages the list's cursor, which Android closes when the screen is left.
        assertTrue(shadowOf(settings).getManagedCursors().contains((Cursor) accounts.getAdapter().getItem(0)));
        accounts.performItemClick(null, 0, 0);
        Activity account = Drive.next(settings);
        assertEquals(MailAcountSettingsActivity.class, account.getClass());
        account.findViewById(R.id.mail_setting_sync_size).performClick();
        // The popup's option sets both the shown size and the stored setting to 20.
        popup(account).findViewById(R.id.popup_type_twenty).performClick();
        assertEquals("20", ((TextView) account.findViewById(R.id.mail_setting_sync_size)).getText().toString());
        assertEquals(20, ContactConfig.Mail.getUpdateSizeLimit());
        desktop.findViewById(R.id.tab_mail).performClick();
        loadMore(tab);
        // With the new size, loading more adds 20 rows to the first 10.
        mails(tab, 30);

        account.findViewById(R.id.mail_settings_delete_acount).performClick();
        // Deleting the account finishes its screen once the work is done.
        Drive.until(account::isFinishing, 10000);
        Drive.settle();
        // The stored address and password are cleared to empty strings.
        assertEquals("", User.getEmail());
        assertEquals("", User.getEmailPassword());
        // The account's cached mails are removed from the mail table.
        assertEquals(0, account.getContentResolver().query(Mail.CONTENT_URI, null, "account=?",
                new String[] {email}, null).getCount());
        // The mail tab is back to an empty sign-in form.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mail_form).getVisibility());
        assertEquals("", ((TextView) tab.findViewById(R.id.email_input)).getText().toString());
    }
}
