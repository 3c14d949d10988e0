/*
 * Runs a private copy of the SDK per instance and drives it by reflection, as an app would. The
 * constructor builds a class loader that loads the SDK, smack and harmony packages itself from the
 * same location as the test's CMIMHelper class, then fetches the account manager and initialises
 * it. Every listener handed out is a dynamic proxy that appends {method name, args...} to one
 * queue, and next drains that queue while idling the Robolectric main looper so callbacks posted
 * there still run. call, make and fits pick public members by runtime argument types, because the
 * SDK classes differ per loader and cannot be named at compile time.
 */
package com.selrilin.sdk.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One phone: a copy of the IM SDK (and its aSmack stand-in) in a class loader of its own, so that
 * several users can be logged in at once in one test. It is driven as the app drives the SDK, and
 * records every callback it gets, in order, as {method name, arguments...}.
 */
public final class Phone {

    public static final String APP_KEY = "YOUR_IM_APP_KEY";
    public static final String PASSWORD = "YOUR_PASSWORD";

    private final ClassLoader sdk;
    private final Object account;
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    public Phone() throws Exception {
        ClassLoader parent = Phone.class.getClassLoader();
        String probe = "com/selrilin/sdk/manager/CMIMHelper.class";
        // The resource URL ends with the probe path; cutting that suffix off leaves the root URL
        // that holds the SDK classes.
        String url = parent.getResource(probe).toString();
        sdk = new URLClassLoader(new URL[] {new URL(url.substring(0, url.length() - probe.length()))}, parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class goes to the parent, so JDK, Android and test types are shared
                // by all phones; these three prefixes are defined child-first, giving each phone
                // its own classes and therefore its own static fields.
                if (!name.startsWith("com.selrilin.") && !name.startsWith("org.jivesoftware.") && !name.startsWith("org.apache.harmony.")) {
                    return super.loadClass(name, resolve);
                }
                // Taking the per-name lock and checking findLoadedClass first means a class is
                // defined at most once per loader, even when two threads ask at once; findClass
                // throws ClassNotFoundException when the name is not under the URL.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        account = call(type("manager.CMIMHelper"), "getCmAccountManager");
        // init is handed the Robolectric application, so a Phone can only be built inside a
        // Robolectric-run test.
        call(account, "init", RuntimeEnvironment.getApplication(), APP_KEY);
    }

    /** A phone logged in as that user with the common IM password, listening as the app does. */
    public static Phone online(String user) throws Exception {
        Phone phone = new Phone();
        phone.login(user, PASSWORD);
        Object[] result = phone.next("onSuccess", "onFailed");
        // Unlike ImServerTest.loggedIn, this throws the AssertionError itself and puts onFailed's
        // first argument, result[1], in the message.
        if (result == null || !result[0].equals("onSuccess")) {
            throw new AssertionError("login of " + user + ": " + (result == null ? "no answer" : result[1]));
        }
        phone.listen();
        return phone;
    }

    public void login(String user, String password) throws Exception {
        call(account, "doLogin", user, password, listener("utils.CMChatListener$OnCMListener"));
    }

    /** What the app does after login: its listeners, then the connection listener. */
    public void listen() throws Exception {
        call(type("manager.CMIMHelper"), "addListeners", listener("utils.CMContactListener"),
                listener("utils.CMChatListener$CMMessageReceivedCallBack"));
        call(account, "addConnectionListener", listener("utils.CMChatListener$OnConnectionListener"));
    }

    public void logout() throws Exception {
        call(account, "doLogOut");
    }

    /** Sends a one-to-one message with a body of that type (entity.messagebody) made of bodyArgs. */
    public Object send(String to, String bodyType, Object... bodyArgs) throws Exception {
        // Chat type 0 is one-to-one.
        return send(0, to, bodyType, bodyArgs);
    }

    /** Sends a message of that chat type (0 one-to-one, 1 group) with a body of that type made of bodyArgs. */
    public Object send(int chatType, String to, String bodyType, Object... bodyArgs) throws Exception {
        // make picks the CMMessage constructor that fits (Integer, String, body), and the body
        // class needs a public constructor that fits bodyArgs.
        Object message = make("entity.CMMessage", chatType, to, make("entity.messagebody." + bodyType, bodyArgs));
        call(call(type("manager.CMIMHelper"), "getCmMessageManager"), "sendMessage", message,
                listener("utils.CMChatListener$CMCallBack"));
        return message;
    }

    /** The next callback named one of names, skipping others; null after 20 s. The main looper runs meanwhile. */
    public Object[] next(String... names) throws InterruptedException {
        return next(20000, names);
    }

    /**
     * Events whose names were not asked for are taken off the queue and dropped, so waiting for
     * onSuccess discards an onProgress queued before it; wanted events still come back in the
     * order recorded.
     */
    public Object[] next(long millis, String... names) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper before each poll; under Robolectric's
            // paused looper, callbacks posted there would otherwise never be recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // Polls in 20 ms slices, so the looper is idled about fifty times a second; with
            // millis 0 the loop never runs and null comes back at once.
            Object[] event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && Arrays.asList(names).contains(event[0])) {
                return event;
            }
        }
        return null;
    }

    /** Hands a message stanza, as the connection reads it, to an SDK packet listener on a thread of its own. */
    public void deliver(String stanza) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(stanza));
        // Moves the parser onto the message start tag, where parseMessage begins reading.
        parser.nextTag();
        // Loaded through this phone's loader, so the packet is an instance of the class this
        // phone's CMPacketListener was compiled against.
        Object packet = call(sdk.loadClass("org.jivesoftware.smack.util.PacketParserUtils"), "parseMessage", parser);
        Object packets = make("manager.CMPacketListener", listener("utils.CMChatListener$CMMessageReceivedCallBack"));
        // processPacket runs off the test thread, as on a connection's reader thread, so next can
        // idle the main looper meanwhile; daemon so the thread never keeps the JVM running.
        Thread reader = new Thread(() -> {
            try {
                call(packets, "processPacket", packet);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The SDK's group manager, as the app gets it. */
    public Object groups() throws Exception {
        return call(type("manager.CMIMHelper"), "getCmGroupManager");
    }

    /** The SDK's message manager, which keeps the group chats by group id. */
    public Object messages() throws Exception {
        return call(type("manager.CMIMHelper"), "getCmMessageManager");
    }

    /** Asks for the user's groups; the answer comes as the callback onSuccess(list) or onFailed. */
    public void listGroups() throws Exception {
        call(groups(), "getGroupListFromServer", listener("utils.CMChatListener$OnGroupListener"));
    }

    Class<?> type(String name) throws ClassNotFoundException {
        return sdk.loadClass("com.selrilin.sdk." + name);
    }

    /** The SDK's history manager, as an app gets it. */
    public Object history() throws Exception {
        return call(type("manager.CMIMHelper"), "getHistoryMessageManager");
    }

    /** A listener of that SDK interface (e.g. "utils.CMChatListener$OnCMListener") that records its callbacks. */
    public Object listener(String name) throws ClassNotFoundException {
        // The proxy is defined in the phone's loader, and type resolves the interface there, so it
        // implements this phone's copy of the interface.
        return Proxy.newProxyInstance(sdk, new Class<?>[] {type(name)}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's methods are answered without recording anything: identity equality,
                // identity hash, and the interface name as toString, so the SDK can keep listeners
                // in sets or maps.
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            Object[] event = new Object[args == null ? 1 : args.length + 1];
            event[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, event, 1, args.length);
            }
            events.add(event);
            // Callbacks declared to return int get 0; all others get null.
            return method.getReturnType() == int.class ? 0 : null;
        });
    }

    /** A new object of that SDK type (e.g. "entity.AckMessage") made of args. */
    public Object make(String type, Object... args) throws Exception {
        // The first fitting public constructor wins, and getConstructors returns them in no
        // particular order, so args should fit exactly one.
        for (Constructor<?> c : type(type).getConstructors()) {
            if (fits(c, args)) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(type + Arrays.toString(args));
    }

    /** Calls the public method of that name (static when target is a class) whose parameters fit args. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target means a static call, invoked with null; otherwise getMethods of the
        // runtime class is searched, which includes inherited public methods.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && fits(m, args)) {
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Arity must match exactly, so a varargs method only fits when its last argument is passed
     * already packed in an array.
     */
    private static boolean fits(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any reference parameter but no primitive one; otherwise
            // primitive parameter types are wrapped first, so an Integer fits int and a Long fits
            // long, but an Integer does not fit long.
            if (args[i] == null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
