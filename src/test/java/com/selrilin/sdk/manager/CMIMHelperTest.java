/*
 * Drives Phone instances against the server that ImServerTest starts, and checks the callbacks
 * each phone records. It covers four cases: one-to-one text delivery with a guid shared by sender
 * and receiver, storage of a message until the receiver's next login, the login failure text, and
 * the conflict raised when one account logs in twice. loggedIn already waits for onSuccess and
 * adds the listeners, so later next calls only see callbacks that come after login.
 */
package com.selrilin.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The IM server stand-in's rules for messages and logins, through the SDK as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMIMHelperTest extends ImServerTest {

    @Test
    public void textReachesTheOtherUserWithTheGuidOfTheSendersReceipt() throws Exception {
        Phone a = loggedIn("13800000001");
        Phone b = loggedIn("13800000002");

        a.send("13800000002", "TextMessageBody", "你好 <b>&amp;");
        // Element 2 is onProgress's second argument, which must be -1 for a text body; waiting for
        // it first also drops it from the queue before the result is read.
        assertEquals(-1, a.next("onProgress")[2]);
        // Element 1 is the callback's first argument; for onSuccess it is the sent message, whose
        // guid the receiver's copy must equal.
        Object sent = a.next("onSuccess", "onError")[1];
        long guid = (Long) get(sent, "getGuid");
        assertTrue(guid > 0);

        Object received = b.next("onReceivedChatMessage")[1];
        assertEquals("13800000001", get(received, "getFrom"));
        assertEquals("你好 <b>&amp;", get(received, "getMessageBody", "getContent"));
        assertEquals(guid, get(received, "getGuid"));
    }

    @Test
    public void messageToAUserWhoLoggedOutArrivesAtTheNextLogin() throws Exception {
        Phone a = loggedIn("13800000001");
        Phone d = loggedIn("13800000004");
        d.logout();

        a.send("13800000004", "TextMessageBody", "离线消息");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        // Waits only one second, since nothing should come to the logged-out phone; a fresh Phone
        // for the same user must then get the message.
        assertNull(d.next(1000, "onReceivedChatMessage"));

        Phone again = loggedIn("13800000004");
        assertEquals("离线消息", get(again.next("onReceivedChatMessage")[1], "getMessageBody", "getContent"));
    }

    @Test
    public void wrongPasswordFailsWithTheSdksMessage() throws Exception {
        Phone a = phone();
        a.login("13800000001", "wrong_password");
        assertArrayEquals(new Object[] {"onFailed", "用户名或密码错误，请重新填写"}, a.next("onSuccess", "onFailed"));
    }

    @Test
    public void secondLoginOfTheSameUserEndsTheFirstWithConflict() throws Exception {
        Phone first = loggedIn("13800000005");
        // The second phone is not kept, but loggedIn still asserts that its login succeeded before
        // the first phone is checked.
        loggedIn("13800000005");
        assertNotNull(first.next("onAccountConflict"));
    }
}
