/*
 * Base class for the SDK tests. Before each test it points the SDK at the local address, asks the
 * backend for port 0 and starts it. After each test it logs out every Phone made through phone(),
 * so subclasses must make phones only through phone() or loggedIn for the logout to reach them.
 */
package com.selrilin.sdk.manager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The IM server stand-in, started for each test on a free port; the phones a test used log out after it. */
public abstract class ImServerTest {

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

    Phone phone() throws Exception {
        Phone phone = new Phone();
        phones.add(phone);
        return phone;
    }

    Phone loggedIn(String user, String password) throws Exception {
        Phone phone = phone();
        phone.login(user, password);
        Object[] result = phone.next("onSuccess", "onFailed");
        // A null result means neither callback came within next's 20 s; mapping it to null still
        // fails with the user's name in the message instead of a NullPointerException.
        assertEquals("login of " + user, "onSuccess", result == null ? null : result[0]);
        phone.listen();
        return phone;
    }

    Phone loggedIn(String mobile) throws Exception {
        return loggedIn(mobile, Phone.PASSWORD);
    }

    /**
     * Follows a chain of no-argument public getters, e.g. get(msg, "getMessageBody", "getContent")
     * calls getMessageBody on msg and then getContent on what that returns.
     */
    static Object get(Object target, String... getters) throws Exception {
        for (String getter : getters) {
            target = Phone.call(target, getter);
        }
        return target;
    }
}
