package com.cmcc.jx.ict.contact.im;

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

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.manager.Phone;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The group screens (J15 without the chat screen and the contact picker, whose results are given
 * as they return them): create, list, settings with members, invite, rename, member list and
 * detail, exit; the other users are SDK clients against the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    private static final String ME = "13900000001";
    private static final String B = "13900000002";
    private static final String C = "13900000003";
    private static final String D = "13900000004";

    private final List<Phone> phones = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void logoutAll() throws Exception {
        for (Phone phone : phones) {
            phone.logout();
        }
        CMIMHelper.getCmAccountManager().doLogOut();
    }

    private Phone online(String mobile) throws Exception {
        Phone phone = Phone.online(mobile);
        phones.add(phone);
        return phone;
    }

    /** The app's IM login, as IMCoreService makes it for the signed-in user. */
    private static void imLogin(String mobile, String name) {
        ContactConfig.User.setMobile(mobile);
        ContactConfig.User.setName(name);
        AtomicReference<String> result = new AtomicReference<>();
        CMIMHelper.getCmAccountManager().doLogin(mobile, Phone.PASSWORD, new OnCMListener() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onFailed(String error) {
                result.set(error);
            }
        });
        Drive.until(() -> result.get() != null, 20000);
        assertEquals("ok", result.get());
    }

    /** "id nick" of each of a phone's CMMember objects */
    private static List<String> members(Object list) {
        List<String> members = new ArrayList<>();
        for (Object m : (List<?>) list) {
            members.add(call(m, "getMemberId") + " " + call(m, "getMemberNick"));
        }
        return members;
    }

    private static Object call(Object target, String getter) {
        try {
            return Phone.call(target, getter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static SimpleEmployee employee(String id, String name, String mobile) {
        SimpleEmployee e = new SimpleEmployee();
        e.setId(id);
        e.setName(name);
        e.setMobile_no(mobile);
        return e;
    }

    private static void toast(String text) {
        Drive.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void createListSettingsInviteMembersRenameExit() throws Exception {
        Phone b = online(B);
        Phone c = online(C);
        Phone d = online(D);
        imLogin(ME, "黄强");

        // create: the picker (request 0), then the confirm screen (request 1) hands back the members
        Activity groups = Drive.open(IMGroupActivity.class, new Intent());
        groups.findViewById(R.id.add).performClick();
        Intent pick = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals("com.cmcc.jx.ict.contact.contact.ContactSelectActivity", pick.getComponent().getClassName());
        shadowOf(groups).receiveResult(pick, Activity.RESULT_OK, null);
        Intent confirm = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals("com.cmcc.jx.ict.contact.contact.ContactConfirmActivity", confirm.getComponent().getClassName());
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put(B, "周杰");
        chosen.put(C, "吴婷");
        shadowOf(groups).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("list", chosen));
        Dialog nameDialog = ((IMGroupActivity) groups).dialog;
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.edittext)).setText("项目组");
        ShadowToast.reset();
        nameDialog.findViewById(R.id.ok).performClick();
        toast("创建群组成功!");
        assertTrue("OK is enabled again", nameDialog.findViewById(R.id.ok).isEnabled());

        String id = null;
        for (Phone member : new Phone[] {b, c}) {
            Object[] created = member.next("onReceivedCreateGroupMessage");
            assertNotNull(created);
            id = (String) call(created[2], "getGroupId");
            assertEquals("项目组", call(created[2], "getGroupName"));
            assertTrue(members(call(created[2], "getMembers")).containsAll(List.of(ME + " 黄强", B + " 周杰", C + " 吴婷")));
        }
        String groupId = id;

        // the list, and a row opens the group chat
        ListView list = (ListView) groups.findViewById(R.id.list_group);
        assertEquals(List.of("项目组"), Drive.rowsWhen(list, rows -> rows.contains("项目组"), 10000));
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals("com.cmcc.jx.ict.contact.im.IMChatActivity", chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("address"));
        assertEquals(1, chat.getIntExtra("type", 0));

        // settings: the name and the members from the server
        Activity settings = Drive.open(IMMutliChatSettingsActivity.class,
                new Intent().putExtra("address", groupId).putExtra("name", "项目组"));
        assertEquals("项目组", ((TextView) settings.findViewById(R.id.group_name_textView)).getText().toString());
        Drive.until(() -> "3人".equals(((TextView) settings.findViewById(R.id.members_count)).getText().toString()), 10000);
        List<String> boxes = Drive.texts(settings.findViewById(R.id.photo_layout));
        assertTrue(boxes.toString(), boxes.containsAll(List.of("黄强", "周杰", "吴婷")));

        // invite: one pick is a member already, the other is new
        ContactApplication.Selector.mSelectedEmployees.put("6002", employee("6002", "周杰", B));
        ContactApplication.Selector.mSelectedEmployees.put("6004", employee("6004", "徐丽", D));
        ContactApplication.Selector.mSelectedEmployees.put("5001", employee("5001", "张伟", "13800000001"));
        settings.findViewById(R.id.add).performClick();
        Intent invitePick = shadowOf(settings).getNextStartedActivityForResult().intent;
        ShadowToast.reset();
        shadowOf(settings).receiveResult(invitePick, Activity.RESULT_OK, null);
        assertEquals("周杰已经存在该组中", ShadowToast.getTextOfLatestToast());
        IMMutliChatSettingsActivity screen = (IMMutliChatSettingsActivity) settings;
        assertTrue(screen.addMemberDialog.isShowing());
        List<String> dialogTexts = Drive.texts(screen.addMemberDialog.getWindow().getDecorView());
        assertTrue(dialogTexts.toString(), dialogTexts.containsAll(List.of("确定添加这些成员吗？", "徐丽", "张伟")));
        // a box taken out again is not invited
        for (int i = 0; i < screen.memberContainer.getChildCount(); i++) {
            android.view.View box = screen.memberContainer.getChildAt(i);
            if ("5001".equals(box.getTag())) {
                box.findViewById(R.id.delete).performClick();
            }
        }
        assertEquals(List.of("确定添加这些成员吗？", "徐丽", "取消", "确定"), Drive.texts(screen.addMemberDialog.getWindow().getDecorView()));
        screen.addMemberDialog.findViewById(R.id.dialog_ok).performClick();
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] added = member.next("onReceivedAddMembersMessage");
            assertNotNull(added);
            assertEquals(groupId, added[2]);
            assertEquals(List.of(D + " 徐丽"), members(added[3]));
        }
        Drive.until(() -> "4人".equals(((TextView) settings.findViewById(R.id.members_count)).getText().toString()), 10000);

        // all members, and one member's detail
        settings.findViewById(R.id.members_more).performClick();
        Activity memberList = Drive.next(settings);
        assertEquals(GroupMemberActivity.class, memberList.getClass());
        ListView memberRows = (ListView) memberList.findViewById(R.id.list_group_member);
        List<String> rows = Drive.rowsWhen(memberRows, r -> r.size() == 4, 10000);
        assertTrue(rows.toString(), rows.contains("徐丽 " + D));
        int position = rows.indexOf("徐丽 " + D);
        memberRows.performItemClick(null, position, position);
        Activity detail = Drive.next(memberList);
        assertEquals(GroupMemberDetailActivity.class, detail.getClass());
        assertTrue(Drive.texts(detail.getWindow().getDecorView()).containsAll(List.of("徐丽", D)));
        detail.findViewById(R.id.member_chat).performClick();
        Intent single = shadowOf(detail).getNextStartedActivity();
        assertEquals(D, single.getStringExtra("address"));
        assertEquals(0, single.getIntExtra("type", 1));

        // rename
        settings.findViewById(R.id.group_manager).performClick();
        ((TextView) screen.renameDialog.findViewById(R.id.edittext)).setText("新项目组");
        screen.renameDialog.findViewById(R.id.ok).performClick();
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] renamed = member.next("onReceivedSetGroupNameMessage");
            assertNotNull(renamed);
            assertEquals("新项目组", renamed[3]);
        }
        Drive.until(() -> "新项目组".equals(((TextView) settings.findViewById(R.id.group_name_textView)).getText().toString()), 10000);
        Drive.until(() -> "新项目组".equals(storedName(settings, groupId)), 10000);

        // the background sync after login mirrors the server's list into the table
        settings.getContentResolver().delete(ChatGroup.CONTENT_URI, null, null);
        Robolectric.buildService(IMGroupService.class).create();
        Drive.until(() -> "新项目组".equals(storedName(settings, groupId)), 10000);

        // exit
        ShadowToast.reset();
        settings.findViewById(R.id.group_quit).performClick();
        toast("您已经退出新项目组");
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] exit = member.next("onReceivedExitGroupMessage");
            assertNotNull(exit);
            assertEquals(ME, call(exit[1], "getFrom"));
        }
        Drive.until(() -> storedName(settings, groupId) == null, 10000);
    }

    /** The group's name in the chatGroup table, or null without a row. */
    private static String storedName(Activity activity, String groupId) {
        try (Cursor cursor = activity.getContentResolver().query(ChatGroup.CONTENT_URI, null, "groupid=?", new String[] {groupId}, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("groupname")) : null;
        }
    }
}
