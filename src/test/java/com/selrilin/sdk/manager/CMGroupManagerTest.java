/*
 * Robolectric tests of group rooms that call the SDK's group and message managers reflectively
 * through Phone objects logged in to the IM server that ImServerTest provides. Each test logs in
 * its users, creates a room through createGroup, and then waits on named callbacks with next,
 * which returns the callback name and its arguments, or null after a timeout. The helpers turn SDK
 * objects into plain strings and maps, so assertions compare text. Room ids come from the server,
 * so every test reads the id from the created group.
 */
package com.selrilin.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules of groups (J15) through the SDK as the app calls it, against the IM server stand-in's rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMGroupManagerTest extends ImServerTest {

    /**
     * Four accounts. C and D are invited in only some of the tests, which lets those tests check
     * who is and is not a member.
     */
    private static final String A = "13800000006";
    private static final String B = "13800000007";
    private static final String C = "13900000003";
    private static final String D = "13900000004";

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
        // The answer arrives as a callback: the first argument is the callback name, and the group
        // list is at index 1. LinkedHashMap keeps the server's order.
        phone.listGroups();
        Object[] answer = phone.next("onSuccess", "onFailed");
        assertEquals("onSuccess", answer[0]);
        Map<String, String> groups = new LinkedHashMap<>();
        for (Object g : (List<?>) answer[1]) {
            groups.put((String) get(g, "getGroupId"), get(g, "getGroupName") + ((Boolean) get(g, "isMute") ? " muted" : ""));
        }
        return groups;
    }

    /**
     * The varargs run in mobile and name pairs. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated mobile keeps its last name.
     */
    private static Object create(Phone owner, String name, String nick, String... mobileAndName) throws Exception {
        HashMap<String, String> invited = new HashMap<>();
        for (int i = 0; i < mobileAndName.length; i += 2) {
            invited.put(mobileAndName[i], mobileAndName[i + 1]);
        }
        return Phone.call(owner.groups(), "createGroup", name, "暂无", nick, invited);
    }

    /**
     * Reflection wraps what the method threw, so the cause is returned. A call that returns
     * normally fails the test, and the return after fail is never reached.
     */
    private static Throwable failure(Object target, String method, Object... args) throws Exception {
        try {
            Phone.call(target, method, args);
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
        fail(method + " did not fail");
        return null;
    }

    /**
     * A room's messages reach its members only, offline ones at their next login, and not the
     * sender again; only the owner kicks, and one kicked can no longer write to the room.
     */
    @Test
    public void membersGetRoomMessagesWithoutBeingOnlineAndOwnersKick() throws Exception {
        Phone a = loggedIn(A);
        Phone b = loggedIn(B);
        Phone c = loggedIn(C);
        Phone d = loggedIn(D);
        String id = (String) get(create(a, "周会", "杨磊", B, "赵敏", C, "吴婷"), "getGroupId");
        // C gets the creation notice, while D, who was not invited, does not have the room in its
        // list.
        assertNotNull(c.next("onReceivedCreateGroupMessage"));
        assertFalse(groups(d).containsKey(id));
        // C is logged out before the message, so it can only receive it at its next login.
        c.logout();

        a.send(1, id, "TextMessageBody", "明天开会");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        assertEquals("明天开会", get(b.next("onReceivedGroupChatMessage")[1], "getMessageBody", "getContent"));
        // Each of these null checks waits 500 for a callback that must not come.
        assertNull("one's own message comes back only as the send's echo", a.next(500, "onReceivedGroupChatMessage"));
        assertNull(d.next(500, "onReceivedGroupChatMessage"));
        Phone again = loggedIn(C);
        // The new login for C receives the message sent while it was offline.
        assertEquals("明天开会", get(again.next("onReceivedGroupChatMessage")[1], "getMessageBody", "getContent"));

        // B is a member but not the owner, so kicking must throw IllegalStateException.
        Throwable refused = failure(b.groups(), "kickMemberFromGroup", id, C);
        assertTrue(String.valueOf(refused), refused instanceof IllegalStateException);

        Phone.call(a.groups(), "kickMemberFromGroup", id, C);
        Object[] kicked = again.next("onReceivedKickMemberMessage");
        // In the kick callback, index 2 is the room id, index 3 the removed member and index 1 the
        // message, whose sender is the owner and its nick.
        assertEquals(id, kicked[2]);
        assertEquals(C + " 吴婷", members(List.of(kicked[3])).get(0));
        assertEquals(A, get(kicked[1], "getFrom"));
        assertEquals("杨磊", get(kicked[1], "getFromNick"));
        assertNotNull(b.next("onReceivedKickMemberMessage"));
        assertFalse(groups(again).containsKey(id));
        again.send(1, id, "TextMessageBody", "还在吗");
        // The removed member's send must fail with "forbidden" at index 2 of onError.
        assertEquals("forbidden", again.next("onSuccess", "onError")[2]);
    }

    /** A kick whose actor carries no nick, as it arrives and as the history gives it, names the actor, not the one removed. */
    @Test
    public void aKickByAnActorWithoutNickNamesTheActor() throws Exception {
        Phone b = loggedIn(B);
        // A kick stanza is built by hand, whose actor jid has no nick, and delivered straight to
        // B.
        String kick = "<message type='groupchat' id='k1' from='g1@conference.im/" + C + " 吴婷'><x xmlns='http://jabber.org/protocol/muc#user'>"
                + "<item affiliation='none' role='none' jid='" + C + "@im'><actor jid='" + A + "@im'/></item></x></message>";
        b.deliver(kick);
        Object[] kicked;
        // Each pass reads one kick callback until the one for room g1 arrives.
        do { // kicks from the other cases' rooms may come first
            kicked = b.next("onReceivedKickMemberMessage");
        } while (!"g1".equals(kicked[2]));
        assertEquals(Arrays.asList(A, null), Arrays.asList(get(kicked[1], "getFrom"), get(kicked[1], "getFromNick")));
        // resovleMessageXML parses the same stanza the way stored history is read, and its content
        // must begin with the actor's id.
        Object kept = Phone.call(b.type("utils.MessageParserUtils"), "resovleMessageXML", kick);
        assertEquals(A + "将吴婷移除了该群", get(kept, "getMessageBody", "getContent"));
    }

    @Test
    public void muteAndNickAreTheUsersOwnAndAnOwnerLeavingHandsTheRoomOn() throws Exception {
        Phone a = loggedIn(A);
        Map<String, Phone> members = Map.of(B, loggedIn(B), D, loggedIn(D));
        String id = (String) get(create(a, "静音", "杨磊", B, "赵敏", D, "徐丽"), "getGroupId");

        // Muting shows only in B's own list. The owner's list keeps the plain name.
        Phone.call(members.get(B).groups(), "muteNotifications", id, true);
        assertEquals("静音 muted", groups(members.get(B)).get(id));
        assertEquals("静音", groups(a).get(id));

        Phone.call(members.get(D).groups(), "changeNickname", id, "小徐");
        // D's new nick must be visible to the other members on the server.
        assertTrue(members(Phone.call(a.groups(), "getGroupMembersfromServer", id)).contains(D + " 小徐"));

        // After the owner leaves, two members remain. The one listed first is taken as the heir,
        // and only that member is able to kick the other.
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
        // Destroying through B's copy of the room must fail with forbidden, because B does not own
        // it.
        Throwable refused = failure(Phone.call(b.messages(), "getMUCByGroupId", id), "destroy", "不是群主", null);
        assertTrue(String.valueOf(refused), String.valueOf(refused).contains("forbidden"));
        // The owner's destroy removes the room from both users' group lists.
        Phone.call(room, "destroy", "用完了", null);
        assertFalse(groups(a).containsKey(id));
        assertFalse(groups(b).containsKey(id));
    }
}
