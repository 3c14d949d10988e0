/*
 * Test helper that runs the whole app inside Robolectric with its main looper paused, so every
 * wait advances the looper by hand. backend() must run first: it fixes the system properties the
 * app and the local backend read, and starts that backend on port 8080. until() is the core loop:
 * it idles the looper and sleeps so worker threads and the backend can progress. settle(),
 * quiet(), rowsWhen() and the screen helpers build on it. runServices() and serve() drain
 * Robolectric's queue of started services and re-queue the intents they don't handle, so other
 * callers still see them.
 */
package com.cmcc.jx.ict.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.contact.ContactDetailActivity;
import com.cmcc.jx.ict.contact.contact.ContactUpdateService;
import com.cmcc.jx.ict.contact.im.IMCoreService;
import com.cmcc.jx.ict.contact.im.IMGroupService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Drives the app in Robolectric for the tests and StartApp: the backend stand-in, the paused main
 * looper, the activities and services the app starts, and the screen as text or PNG.
 */
public final class Drive {

    private Drive() {
    }

    /**
     * Starts the backend stand-in in this JVM unless one already listens, and points the app at
     * 127.0.0.1. The build sets contact.server for every test (app classes may load before a test
     * class does) and names in backend.data a fresh copy of the data file, which tests may change.
     */
    public static void backend() throws IOException {
        // Each property is set only when absent, so values the build passes in win.
        if (System.getProperty("contact.server") == null) {
            System.setProperty("contact.server", "127.0.0.1");
        }
        if (System.getProperty("backend.data") == null) {
            File copy = new File("target", "directory.json");
            // The app writes against a copy, so the checked-in file under stubs stays unchanged
            // across runs.
            Files.copy(new File("stubs/data/directory.json").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("backend.data", copy.getPath());
        }
        // A successful connect means a backend already serves this port, for example one from an
        // earlier test in the same JVM; the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", 8080)) {
            return;
        } catch (IOException notListening) {
            backend.Backend.start();
        }
    }

    /** The launcher activity of the manifest, opened as the home screen opens it. */
    public static Activity launcher() {
        // The launch intent carries the launcher component, whose class name is loaded to build
        // the activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity open(Class<? extends Activity> kind, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible;
        // settle() then runs what those steps posted to the looper.
        Activity activity = Robolectric.buildActivity(kind, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Types mobile and password on the login screen and taps its login button; returns the screen
     * the app opens, or null when it shows a toast instead.
     */
    public static Activity login(Activity login, String mobile, String password) throws ClassNotFoundException {
        // Clears earlier toasts, so a toast from a previous step can't end the wait below.
        ShadowToast.reset();
        ((TextView) login.findViewById(2131361796)).setText(mobile);
        ((TextView) login.findViewById(2131361799)).setText(password);
        login.findViewById(2131361885).performClick();
        // peek does not consume the started intent, so next() can still take it; a toast alone
        // means next() returns null.
        until(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null, 20000);
        return next(login);
    }

    /** The list of the main screen's contacts tab. */
    public static ListView directory(Activity desktop) {
        return (ListView) desktop.findViewById(2131361853);
    }

    /** The contacts tab's rows once one of them holds text (the update service runs meanwhile). */
    public static List<String> directoryRows(Activity desktop, String text) {
        return rowsWhen(directory(desktop), rows -> {
            // Each poll first runs any pending starts of the update service, so the list can gain
            // the rows it loads.
            runServices(ContactUpdateService.class);
            return rows.stream().anyMatch(r -> r.contains(text));
        }, 20000);
    }

    /** Taps the contacts tab's row that starts with name; returns the rows shown once one holds expected. */
    public static List<String> openRow(Activity desktop, String name, String expected) {
        List<String> rows = directoryRows(desktop, name);
        int position = 0;
        // Finds the index of the first row starting with name, which performItemClick then uses as
        // both position and id.
        while (!rows.get(position).startsWith(name)) {
            position++;
        }
        directory(desktop).performItemClick(null, position, position);
        return directoryRows(desktop, expected);
    }

    /** Taps the contacts tab's row that starts with name and returns the person's card, once shown. */
    public static Activity card(Activity desktop, String name) throws ClassNotFoundException {
        openRow(desktop, name, name);
        // Consumes the intent the row click started and opens that activity.
        Activity card = next(desktop);
        if (!(card instanceof ContactDetailActivity)) {
            throw new AssertionError(name + " opened " + card);
        }
        until(() -> card.findViewById(R.id.contact_detail).getVisibility() == View.VISIBLE, 10000);
        return card;
    }

    /**
     * Last modified time given to the data file; it starts at class load and only grows.
     */
    private static long stamp = System.currentTimeMillis();

    /** Changes the stand-in's data file; returns its old text, for data(String) to put back. */
    public static String data(Consumer<JsonObject> change) throws IOException {
        String old = new String(Files.readAllBytes(new File(System.getProperty("backend.data")).toPath()), StandardCharsets.UTF_8);
        // The whole file is parsed as one JSON object, which change edits in place before it is
        // written back.
        JsonObject root = JsonParser.parseString(old).getAsJsonObject();
        change.accept(root);
        data(root.toString());
        return old;
    }

    /** Rewrites the stand-in's data file; a new time stamp makes it read the file again. */
    public static void data(String json) throws IOException {
        File file = new File(System.getProperty("backend.data"));
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Moves the stamp at least a second past the previous one, even for writes in the same
        // second: with stamp 10000 and now 10300 it becomes 11000, not 10300.
        stamp = Math.max(stamp + 1000, System.currentTimeMillis());
        file.setLastModified(stamp);
    }

    /**
     * Runs the main looper until condition holds, while background threads and the stand-in work.
     * A condition that throws (say a cursor that a worker thread requeries meanwhile) counts as not
     * holding yet.
     */
    public static void until(BooleanSupplier condition, long timeoutMs) {
        // The deadline is checked only after a failed check, so a condition that already holds
        // returns even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        RuntimeException last = null;
        while (true) {
            // Advances the looper clock by 20 ms and runs every task due by then; the real sleep
            // below gives worker threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // Only the last failure is kept and attached as the cause of the timeout error.
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms", last);
            }
            sleep(20);
        }
    }

    /** Runs the main looper until the list's rows satisfy condition, and returns those rows. */
    public static List<String> rowsWhen(AdapterView<?> list, Predicate<List<String>> condition, long timeoutMs) {
        List<List<String>> found = new ArrayList<List<String>>();
        // found.add always returns true and runs only once the condition holds, so it snapshots
        // the rows that passed; until() returns only after that, so found.get(0) exists.
        until(() -> condition.test(rows(list)) && found.add(rows(list)), timeoutMs);
        return found.get(0);
    }

    /** Runs the main looper until it has stayed idle for half a second (at most 15 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // With 20 ms of sleep per pass, 25 idle passes in a row take about half a second; any busy
        // pass resets the count to 0.
        while (quiet < 25 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Runs the main looper until the background work the app started has ended: its AsyncTasks,
     * the queries of its AsyncQueryHandlers and its Volley requests, with what each posts back to
     * the main looper. A test ends with it, so that none of that work reaches a later test's
     * application (a query there may find no provider, and the app's crash handler ends the JVM).
     */
    public static void quiet() {
        // Cast to read the active-thread count and queue of the shared AsyncTask pool.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quietChecks = {0};
        until(() -> {
            boolean idle = queriesDone() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && requestsInFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            // Two idle checks in a row are required, so work posted back to the looper between
            // checks, such as a finished task's result, resets the count.
            quietChecks[0] = idle ? quietChecks[0] + 1 : 0;
            return quietChecks[0] == 2;
        }, 60000);
    }

    /** Whether the AsyncQueryHandlers' worker thread has done what was posted to it so far. */
    private static boolean queriesDone() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only a live worker thread with this name is probed; if there is none, no query is
            // pending.
            if (looper.getThread().getName().equals("AsyncQueryWorker") && looper.getThread().isAlive()) {
                CountDownLatch reached = new CountDownLatch(1);
                // A looper runs its messages in order, so reaching this message means everything
                // posted before it has run; a 10 s wait that fails returns false and until() polls
                // again.
                new Handler(looper).post(reached::countDown);
                try {
                    return reached.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return true;
    }

    /** The requests of the app's Volley queue not yet delivered (a filter that cancels none counts them). */
    private static int requestsInFlight() {
        int[] count = {0};
        // The filter is called once per queued request; count[0]++ yields the old count, never
        // below 0, so nothing is cancelled and three requests give 3.
        ContactApplication.getRequestQueue().cancelAll(request -> count[0]++ < 0);
        return count[0];
    }

    /** Opens the activity that from started last, as Android would, or returns null. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Unlike peek, this removes the intent from the shadow's queue, so each started activity
        // is opened once; an intent with no component gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // The intent is passed on, so the new activity sees its extras.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A page of the backend stand-in (or any address), as text. */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole response before decoding it as UTF-8, so multi-byte characters split
            // across reads stay intact.
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A push of notice id: the text the stand-in gives for it, sent as the broadcast the XG push SDK
     * would hand to the app's receiver (push.MessageReceiver).
     */
    public static void push(String noticeId) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String text = fetch("http://127.0.0.1:8080/contacts/notice/push?id=" + noticeId);
        // setPackage limits delivery to this app's receivers; the page text goes in the content
        // extra.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("content", text));
        // Lets the receiver and whatever it posts, such as a notification, run before returning.
        settle();
    }

    /** The notification shown under id, or null. */
    public static Notification notification(int id) {
        // Reads from the shadow notification manager of the current application.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification shown under id: opens the activity of its content intent. */
    public static Activity tapNotification(int id) throws ClassNotFoundException {
        // The saved intent of the content PendingIntent names the activity to open; a missing
        // notification makes this call fail.
        Intent intent = shadowOf(notification(id).contentIntent).getSavedIntent();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Runs the services of that kind the app has started since the last call. */
    public static void runServices(Class<? extends Service> kind) {
        Intent intent;
        List<Intent> others = new ArrayList<Intent>();
        // Drains every queued service start, so each intent is seen once here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(kind.getName())) {
                // Each matching start runs on a fresh instance with start id 1, unlike serve(),
                // which keeps one instance.
                Robolectric.buildService(kind, intent).create().startCommand(0, 1);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            // Other services' starts go back on the queue for later runServices() or serve()
            // calls.
            RuntimeEnvironment.getApplication().startService(other);
        }
    }

    /** Runs the IM service's starts (the sign-in's) until it has logged in: it starts IMGroupService then. */
    public static void imLogin() {
        runServices(IMCoreService.class);
        // getAllStartedServices does not drain the queue, so the IMGroupService start stays for
        // serve() or runServices().
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(IMGroupService.class.getName())), 20000);
    }

    /**
     * One controller per service class, kept between serve() calls so later starts reach the same
     * instance.
     */
    private static final Map<Class<?>, ServiceController<?>> running = new HashMap<Class<?>, ServiceController<?>>();

    /**
     * Runs the starts of that service the app has made since the last call as Android does: on one
     * instance, made at the first start and destroyed once it stops itself. Returns the instance, or
     * null when there is none (not started, or stopped).
     */
    public static <S extends Service> S serve(Class<S> kind) {
        Intent intent;
        List<Intent> others = new ArrayList<Intent>();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(kind.getName())) {
                others.add(intent);
                continue;
            }
            ServiceController<?> service = running.get(kind);
            // An instance of an earlier test's application is gone with it.
            if (service == null || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
                service = Robolectric.buildService(kind, intent).create();
                running.put(kind, service);
            }
            // The current intent is set before each start, so the instance sees this start's
            // extras.
            service.withIntent(intent).startCommand(0, 1);
            settle();
            // A service that stopped itself is destroyed and forgotten, so its next start creates
            // a new instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                running.remove(kind);
            }
        }
        for (Intent other : others) {
            RuntimeEnvironment.getApplication().startService(other);
        }
        ServiceController<?> service = running.get(kind);
        // The cast is checked against kind, whose class name the loop matched.
        return service == null ? null : kind.cast(service.get());
    }

    /** The texts the screen shows, top to bottom: TextViews and buttons, and hints of empty fields. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Walks only views that are shown on screen.
        collect(view, out, true);
        return out;
    }

    /** Each row of the list as the texts of its view, joined by spaces. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<String>();
            // Views from getView are not attached to any window, so isShown would be false;
            // collect checks their own visibility instead.
            collect(list.getAdapter().getView(i, null, list), row, false);
            out.add(String.join(" ", row));
        }
        return out;
    }

    /**
     * Pre-order walk, adding each view's text before its children's, which follows child order in
     * the layout.
     */
    private static void collect(View view, List<String> out, boolean shownOnly) {
        // Skips a hidden view together with all of its children.
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                // Buttons extend TextView, so their labels are collected too.
                out.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                // Only an empty EditText contributes its hint, in brackets to set it apart from
                // typed text; an empty plain TextView adds nothing.
                out.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
            }
        }
    }

    /** Lays the activity's window out at width x height and draws it into a PNG file. */
    public static void png(Activity activity, int width, int height, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY fixes the decor view's size, whatever the window or screen size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        // The bitmap matches the laid-out size, so drawing fills it exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
