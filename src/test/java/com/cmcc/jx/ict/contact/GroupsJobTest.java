/*
 * Drives the group-chat job end to end in Robolectric: three SDK phone clients come online as the
 * other members, the app user signs in from the launcher, and each step on screen is checked
 * against the callbacks those clients receive. Every client that online() brings up goes into the
 * phones list, and logoutAll signs them out after the test before Drive.quiet runs. answer() takes
 * the next activity started for a result, so it must follow the click that started that picker.
 * pick() fills the selector's shared map before the settings screen reads it. The group id taken
 * from the create callbacks is reused by the send, add, sync and exit checks.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.im.GroupMemberDetailActivity;
import com.cmcc.jx.ict.contact.im.IMChatActivity;
import com.cmcc.jx.ict.contact.im.IMGroupActivity;
import com.cmcc.jx.ict.contact.im.IMGroupService;
import com.cmcc.jx.ict.contact.im.IMMutliChatSettingsActivity;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.manager.Phone;

import org.junit.After;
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

/**
 * Job J15 from the launcher: the user creates a group with two people, whose SDK clients get the
 * create-group message; the group is listed; a group message reaches them and a reply shows; a
 * third person is invited; the members and one member's detail; the group is renamed; the user
 * exits. The contact picker's screens (J7) are answered with what they hand back: the confirm
 * screen's "list" and the selector.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {

    /**
     * Filled only by online() and read only by logoutAll. JUnit makes a new instance for each
     * test, so the list holds just the clients of the running test.
     */
    private final List<Phone> phones = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once for the class, before any test brings a client online or builds the launcher.
        Drive.backend();
    }

    @After
    public void logoutAll() throws Exception {
        // Runs after every test, also one that failed midway, so no client stays signed in for the
        // next test.
        for (Phone phone : phones) {
            phone.logout();
        }
        Drive.quiet();
    }

    private Phone online(String mobile) throws Exception {
        // The client is recorded as soon as it exists, so a later failing assertion still leads to
        // its logout.
        Phone phone = Phone.online(mobile);
        phones.add(phone);
        return phone;
    }

    /** The contact picker's selection gets that employee. */
    private static void pick(String id, String name, String mobile) {
        // Only id, name and mobile are set, and the entry is keyed by id, so the settings screen
        // sees the employee as the selector would after a tap.
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(id);
        employee.setName(name);
        employee.setMobile_no(mobile);
        ContactApplication.Selector.mSelectedEmployees.put(id, employee);
    }

    /** Picks the result of the activity that from started for a result last. */
    private static void answer(Activity from, String picker, Intent result) {
        // Robolectric hands out started-for-result intents oldest first and removes each one it
        // returns, so answer() must be called once per picker, in the order the pickers were
        // started.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // Checking the short class name makes a picker answered out of order fail here, before its
        // result reaches the wrong request.
        assertEquals(picker, request.getComponent().getShortClassName());
        // receiveResult matches the request intent to its request code and calls from's
        // onActivityResult with RESULT_OK and result, which may be null.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
        // Lets the work the result starts run, so the caller's dialog and toast lookups see it.
        Drive.settle();
    }

    @Test
    public void j15CreatesAGroupChatsInvitesRenamesAndExits() throws Exception {
        // The members' clients come online before the user signs in, so they are ready to receive
        // the create-group message.
        Phone wang = online("13800000002");
        Phone liu = online("13800000004");
        Phone chen = online("13800000005");
        Activity desktop = Drive.login(Drive.launcher(), "13800000001", "123456");
        Drive.imLogin();

        desktop.findViewById(R.id.groups).performClick();
        Activity groups = Drive.next(desktop);
        assertEquals(IMGroupActivity.class, groups.getClass());
        groups.findViewById(R.id.add).performClick();
        // The selector is answered with no data. The confirm screen's result below carries the
        // chosen mobiles, each mapped to a name, under "list".
        answer(groups, ".contact.ContactSelectActivity", null);
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("13800000002", "王芳");
        chosen.put("13800000004", "刘洋");
        answer(groups, ".contact.ContactConfirmActivity", new Intent().putExtra("list", chosen));
        // Once the confirm result is handled, the group-name dialog is the newest dialog.
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edittext)).setText("周末加班");
        // Clears earlier toasts so the wait below can only match the toast this click shows.
        ShadowToast.reset();
        name.findViewById(R.id.ok).performClick();
        // Polls for up to 20000 ms, because the group is created off the main thread.
        Drive.until(() -> "创建群组成功!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        String groupId = null;
        for (Phone member : new Phone[] {wang, liu}) {
            // Each member's create callback gives its arguments. Index 2 holds the group, and the
            // id from the last pass is the one kept.
            Object[] created = member.next("onReceivedCreateGroupMessage");
            assertNotNull(created);
            groupId = (String) Phone.call(created[2], "getGroupId");
            assertEquals("周末加班", Phone.call(created[2], "getGroupName"));
        }

        ListView list = (ListView) groups.findViewById(R.id.list_group);
        // Waits until the group's row is listed. The click at position 0 then relies on it being
        // the first row.
        Drive.rowsWhen(list, rows -> rows.contains("周末加班"), 10000);
        list.performItemClick(null, 0, 0);
        Activity chat = Drive.next(groups);
        assertEquals(IMChatActivity.class, chat.getClass());
        ((TextView) chat.findViewById(R.id.et_im_chat_input)).setText("周六九点到");
        chat.findViewById(R.id.btn_im_chat_send_message).performClick();
        for (Phone member : new Phone[] {wang, liu}) {
            // Index 1 of the group-chat callback's arguments is the message, whose sender and body
            // text are checked.
            Object message = member.next("onReceivedGroupChatMessage")[1];
            assertEquals("13800000001", Phone.call(message, "getFrom"));
            assertEquals("周六九点到", Phone.call(Phone.call(message, "getMessageBody"), "getContent"));
        }
        // The first member replies to the group through its client. The chat list must then show
        // the reply.
        wang.send(1, groupId, "TextMessageBody", "收到");
        ListView messages = (ListView) chat.findViewById(R.id.lv_im_chat_message_list);
        Drive.rowsWhen(messages, rows -> rows.stream().anyMatch(r -> r.contains("收到")), 20000);

        chat.findViewById(R.id.img_im_chat_settings).performClick();
        Activity settings = Drive.next(chat);
        assertEquals(IMMutliChatSettingsActivity.class, settings.getClass());
        // Three people: the user plus the two chosen members.
        Drive.until(() -> "3人".equals(((TextView) settings.findViewById(R.id.members_count)).getText().toString()), 10000);

        // invite: 王芳 is a member already, 李娜's box is taken out again, 陈静 is new
        settings.findViewById(R.id.add).performClick();
        pick("5002", "王芳", "13800000002");
        pick("5003", "李娜", "13800000003");
        pick("5005", "陈静", "13800000005");
        ShadowToast.reset();
        // The result carries no data. The settings screen reads the selections made by pick(),
        // shows a toast for the one already in the group, and puts the rest in a confirm dialog.
        answer(settings, ".contact.ContactSelectActivity", null);
        assertEquals("王芳已经存在该组中", ShadowToast.getTextOfLatestToast());
        Dialog invite = ShadowDialog.getLatestDialog();
        // Each row of the confirm dialog is tagged with the employee's id. Its delete button takes
        // that person out before confirming.
        invite.getWindow().getDecorView().findViewWithTag("5003").findViewById(R.id.delete).performClick();
        // After the removal, only the new person's name stands between the prompt and the two
        // buttons.
        assertEquals(List.of("确定添加这些成员吗？", "陈静", "取消", "确定"), Drive.texts(invite.getWindow().getDecorView()));
        invite.findViewById(R.id.dialog_ok).performClick();
        // Only the new member's client is checked. Its add callback carries the group id at index
        // 2 and the list of added members at index 3.
        Object[] added = chen.next("onReceivedAddMembersMessage");
        assertNotNull(added);
        assertEquals(groupId, added[2]);
        assertEquals("13800000005", Phone.call(((List<?>) added[3]).get(0), "getMemberId"));
        // Exactly one member is added: neither the existing member nor the removed one is sent.
        assertEquals(1, ((List<?>) added[3]).size());
        // The count grows from three to four.
        Drive.until(() -> "4人".equals(((TextView) settings.findViewById(R.id.members_count)).getText().toString()), 10000);

        // all members, and one member's detail, from which a chat with them opens
        settings.findViewById(R.id.members_more).performClick();
        Activity members = Drive.next(settings);
        ListView memberRows = (ListView) members.findViewById(R.id.list_group_member);
        // Waits for one row per member. Each row reads as name, a space and mobile, which is what
        // indexOf matches below.
        List<String> rows = Drive.rowsWhen(memberRows, r -> r.size() == 4, 10000);
        int position = rows.indexOf("陈静 13800000005");
        memberRows.performItemClick(null, position, position);
        Activity detail = Drive.next(members);
        assertEquals(GroupMemberDetailActivity.class, detail.getClass());
        assertTrue(Drive.texts(detail.getWindow().getDecorView()).containsAll(List.of("陈静", "13800000005")));
        detail.findViewById(R.id.member_chat).performClick();
        // The chat is started without a result request, so getNextStartedActivity holds it.
        Intent single = shadowOf(detail).getNextStartedActivity();
        assertEquals("13800000005", single.getStringExtra("address"));
        // The default of 1 makes a missing "type" extra fail, and not pass as 0.
        assertEquals(0, single.getIntExtra("type", 1));

        settings.findViewById(R.id.group_manager).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edittext)).setText("周末值班");
        rename.findViewById(R.id.ok).performClick();
        // All three clients get the rename, including the member invited later. Index 3 of the
        // callback holds the new name.
        for (Phone member : new Phone[] {wang, liu, chen}) {
            assertEquals("周末值班", member.next("onReceivedSetGroupNameMessage")[3]);
        }
        Drive.until(() -> "周末值班".equals(((TextView) settings.findViewById(R.id.group_name_textView)).getText().toString()), 10000);

        // the background sync after sign-in mirrors the server's groups into the group list's table
        settings.getContentResolver().delete(ChatGroup.CONTENT_URI, null, null);
        // Only onCreate is run on the service built here.
        Robolectric.buildService(IMGroupService.class).create();
        // groupId is assigned more than once, so a lambda cannot capture it. This final copy can
        // be captured.
        String id = groupId;
        Drive.until(() -> {
            // try-with-resources closes each poll's cursor, and an empty result returns false, so
            // the poll goes on.
            try (Cursor c = settings.getContentResolver().query(ChatGroup.CONTENT_URI, null, "groupid=?", new String[] {id}, null)) {
                return c.moveToFirst() && "周末值班".equals(c.getString(c.getColumnIndex("groupname")));
            }
        }, 10000);

        ShadowToast.reset();
        settings.findViewById(R.id.group_quit).performClick();
        // The exit toast names the group by its new name.
        Drive.until(() -> "您已经退出周末值班".equals(ShadowToast.getTextOfLatestToast()), 20000);
        for (Phone member : new Phone[] {wang, liu, chen}) {
            assertEquals(groupId, member.next("onReceivedExitGroupMessage")[2]);
        }
        // Quitting the group finishes the settings screen and the chat screen under it.
        assertTrue(settings.isFinishing());
        assertTrue(chat.isFinishing());
    }
}
