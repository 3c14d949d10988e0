package com.selrilin.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

/** Groups (J15) through the SDK as the app calls it, against the IM server stand-in's rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMGroupManagerTest {

    private static final String A = "13800000006";
    private static final String B = "13800000007";
    private static final String C = "13900000003";
    private static final String D = "13900000004";

    private final List<Phone> phones = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        System.setProperty("contact.server", "127.0.0.1");
        System.setProperty("backend.im.port", "0");
        Backend.start();
    }

    @After
    public void logoutAll() throws Exception {
        for (Phone phone : phones) {
            phone.logout();
        }
    }

    private Phone loggedIn(String mobile) throws Exception {
        Phone phone = new Phone();
        phones.add(phone);
        phone.login(mobile, Phone.PASSWORD);
        Object[] result = phone.next("onSuccess", "onFailed");
        assertEquals("login of " + mobile, "onSuccess", result == null ? null : result[0]);
        phone.listen();
        return phone;
    }

    private static Object get(Object target, String... getters) throws Exception {
        for (String getter : getters) {
            target = Phone.call(target, getter);
        }
        return target;
    }

    /** "id nick" of each CMMember */
    private static List<String> members(Object list) throws Exception {
        List<String> members = new ArrayList<>();
        for (Object m : (List<?>) list) {
            members.add(get(m, "getMemberId") + " " + get(m, "getMemberNick"));
        }
        return members;
    }

    /** group id to name (and " muted") of the user's groups on the server */
    private static Map<String, String> groups(Phone phone) throws Exception {
        phone.listGroups();
        Object[] answer = phone.next("onSuccess", "onFailed");
        assertEquals("onSuccess", answer[0]);
        Map<String, String> groups = new LinkedHashMap<>();
        for (Object g : (List<?>) answer[1]) {
            groups.put((String) get(g, "getGroupId"), get(g, "getGroupName") + ((Boolean) get(g, "isMute") ? " muted" : ""));
        }
        return groups;
    }

    private static Object create(Phone owner, String name, String nick, String... mobileAndName) throws Exception {
        HashMap<String, String> invited = new HashMap<>();
        for (int i = 0; i < mobileAndName.length; i += 2) {
            invited.put(mobileAndName[i], mobileAndName[i + 1]);
        }
        return Phone.call(owner.groups(), "createGroup", name, "暂无", nick, invited);
    }

    private static Throwable failure(Object target, String method, Object... args) throws Exception {
        try {
            Phone.call(target, method, args);
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
        fail(method + " did not fail");
        return null;
    }

    @Test
    public void createListSendReplyInviteRenameExit() throws Exception {
        Phone a = loggedIn(A);
        Phone b = loggedIn(B);
        Phone c = loggedIn(C);
        Phone d = loggedIn(D);

        Object group = create(a, "项目组", "杨磊", B, "赵敏", C, "吴婷");
        String id = (String) get(group, "getGroupId");
        assertTrue(id, id.matches("a\\d{16}"));
        for (Phone member : new Phone[] {b, c}) {
            Object[] created = member.next("onReceivedCreateGroupMessage");
            assertNotNull(created);
            assertEquals(id, get(created[2], "getGroupId"));
            assertEquals("项目组", get(created[2], "getGroupName"));
            assertTrue(members(get(created[2], "getMembers")).contains(A + " 杨磊"));
            assertEquals(3, members(get(created[2], "getMembers")).size());
        }
        assertEquals("项目组", groups(a).get(id));
        assertEquals("项目组", groups(b).get(id));
        assertFalse(groups(d).containsKey(id));
        List<String> all = members(Phone.call(b.groups(), "getGroupMembersfromServer", id));
        assertEquals("the owner first", A + " 杨磊", all.get(0));
        assertEquals(Set.of(A + " 杨磊", B + " 赵敏", C + " 吴婷"), new HashSet<>(all));

        a.send(1, id, "TextMessageBody", "大家好");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        for (Phone member : new Phone[] {b, c}) {
            Object message = member.next("onReceivedGroupChatMessage")[1];
            assertEquals(A, get(message, "getFrom"));
            assertEquals("杨磊", get(message, "getFromNick"));
            assertEquals(id, get(message, "getGroupInfo", "getGroupId"));
            assertEquals("大家好", get(message, "getMessageBody", "getContent"));
        }
        b.send(1, id, "TextMessageBody", "收到");
        assertEquals("onSuccess", b.next("onSuccess", "onError")[0]);
        assertEquals("收到", get(a.next("onReceivedGroupChatMessage")[1], "getMessageBody", "getContent"));
        assertNull("one's own message comes back only as the send's echo", a.next(500, "onReceivedGroupChatMessage"));
        assertNull(d.next(500, "onReceivedGroupChatMessage"));

        HashMap<String, String> invited = new HashMap<>();
        invited.put(D, "徐丽");
        Phone.call(a.groups(), "inviteMembersToGroup", id, invited);
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] added = member.next("onReceivedAddMembersMessage");
            assertNotNull(added);
            assertEquals(A, get(added[1], "getFrom"));
            assertEquals(id, added[2]);
            assertEquals(List.of(D + " 徐丽"), members(added[3]));
        }
        assertEquals("项目组", groups(d).get(id));
        assertEquals(4, members(Phone.call(d.groups(), "getGroupMembersfromServer", id)).size());

        Phone.call(a.groups(), "changeGroupName", id, "新项目组");
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] renamed = member.next("onReceivedSetGroupNameMessage");
            assertEquals(id, renamed[2]);
            assertEquals("新项目组", renamed[3]);
        }
        assertEquals("新项目组", Phone.call(c.groups(), "getGroupNamefromServer", id));
        assertEquals("新项目组", groups(b).get(id));

        Phone.call(a.groups(), "exitGroup", id);
        for (Phone member : new Phone[] {b, c, d}) {
            Object[] exit = member.next("onReceivedExitGroupMessage");
            assertEquals(A, get(exit[1], "getFrom"));
            assertEquals(id, exit[2]);
        }
        assertFalse(groups(a).containsKey(id));
        assertEquals(Set.of(B + " 赵敏", C + " 吴婷", D + " 徐丽"),
                new HashSet<>(members(Phone.call(c.groups(), "getGroupMembersfromServer", id))));

        a.send(1, id, "TextMessageBody", "还在吗");
        assertEquals("forbidden", a.next("onSuccess", "onError")[2]);
    }

    @Test
    public void membersGetRoomMessagesWithoutBeingOnlineAndOwnersKick() throws Exception {
        Phone a = loggedIn(A);
        Phone b = loggedIn(B);
        Phone c = loggedIn(C);
        String id = (String) get(create(a, "周会", "杨磊", B, "赵敏", C, "吴婷"), "getGroupId");
        assertNotNull(c.next("onReceivedCreateGroupMessage"));
        c.logout();

        a.send(1, id, "TextMessageBody", "明天开会");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Phone again = loggedIn(C);
        assertEquals("明天开会", get(again.next("onReceivedGroupChatMessage")[1], "getMessageBody", "getContent"));

        Throwable refused = failure(b.groups(), "kickMemberFromGroup", id, C);
        assertTrue(String.valueOf(refused), refused instanceof IllegalStateException);

        Phone.call(a.groups(), "kickMemberFromGroup", id, C);
        Object[] kicked = again.next("onReceivedKickMemberMessage");
        assertEquals(id, kicked[2]);
        assertEquals(C + " 吴婷", members(List.of(kicked[3])).get(0));
        assertEquals(A, get(kicked[1], "getFrom"));
        assertEquals("杨磊", get(kicked[1], "getFromNick"));
        assertNotNull(b.next("onReceivedKickMemberMessage"));
        assertFalse(groups(again).containsKey(id));
    }

    @Test
    public void muteAndNickAreTheUsersOwnAndAnOwnerLeavingHandsTheRoomOn() throws Exception {
        Phone a = loggedIn(A);
        Map<String, Phone> members = Map.of(B, loggedIn(B), D, loggedIn(D));
        String id = (String) get(create(a, "静音", "杨磊", B, "赵敏", D, "徐丽"), "getGroupId");

        Phone.call(members.get(B).groups(), "muteNotifications", id, true);
        assertEquals("静音 muted", groups(members.get(B)).get(id));
        assertEquals("静音", groups(a).get(id));

        Phone.call(members.get(D).groups(), "changeNickname", id, "小徐");
        assertTrue(members(Phone.call(a.groups(), "getGroupMembersfromServer", id)).contains(D + " 小徐"));

        Phone.call(a.groups(), "exitGroup", id);
        List<String> left = members(Phone.call(members.get(B).groups(), "getGroupMembersfromServer", id));
        assertEquals(2, left.size());
        String heir = left.get(0).split(" ")[0];
        String other = left.get(1).split(" ")[0];
        Phone.call(members.get(heir).groups(), "kickMemberFromGroup", id, other);
        assertEquals(List.of(left.get(0)), members(Phone.call(members.get(heir).groups(), "getGroupMembersfromServer", id)));
    }

    @Test
    public void theOwnerDestroysARoom() throws Exception {
        Phone a = loggedIn(A);
        Phone b = loggedIn(B);
        String id = (String) get(create(a, "临时", "杨磊", B, "赵敏", C, "吴婷"), "getGroupId");
        assertTrue(groups(b).containsKey(id));
        Object room = Phone.call(a.messages(), "getMUCByGroupId", id);
        Throwable refused = failure(Phone.call(b.messages(), "getMUCByGroupId", id), "destroy", "不是群主", null);
        assertTrue(String.valueOf(refused), String.valueOf(refused).contains("forbidden"));
        Phone.call(room, "destroy", "用完了", null);
        assertFalse(groups(a).containsKey(id));
        assertFalse(groups(b).containsKey(id));
    }
}
