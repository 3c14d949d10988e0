/*
 * Drives the app by hand outside the default test run: the class setup starts the backend and can
 * mount a host directory as external storage, then the single test builds an intent from system
 * properties and opens that activity through Drive. Each action in start.actions goes through act,
 * which returns the activity current after the step, so later actions run on whatever screen an
 * earlier one opened. The screen finally reached is reported as a PNG, its visible texts, the text
 * of any page a WebView loaded and the latest toast.
 */
package com.cmcc.jx.ict.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.contact.ContactUpdateService;
import com.cmcc.jx.ict.contact.im.IMCoreService;
import com.cmcc.jx.ict.contact.im.IMGroupService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;

/**
 * The start command (README): the backend stand-in, then the app from its launcher through
 * ContactApplication; prints the texts on the screen and writes target/screen.png. Not a test of
 * the default run. Properties: start.activity (a class, relative to com.cmcc.jx.ict.contact, to
 * open instead of the launcher), start.sdcard (a directory the device has as its SD card; without
 * it the app keeps its files under its fallback /mnt/innerDisk), start.extras (k=v,k=v),
 * start.actions (a ';' list run in order, following the screens the app opens: type:id=text,
 * click:id, item:id=position, back,
 * push:notice-id (the stand-in's push of that notice arrives), notification[:id] (tap the
 * notification shown, id 0 by default), crash[:message] (a thread of the app dies of an uncaught
 * exception with that message, which ends the process through the app's crash handler); an id is a
 * resource name or number). A WebView's address and the text of its page are printed after the
 * screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Before the app starts: the stand-in, so that what ContactApplication sends at its start (a
     * crash log) finds it up, and the SD card start.sdcard names, if any.
     */
    @BeforeClass
    public static void device() throws Exception {
        Drive.backend();
        // An unset or empty start.sdcard leaves the shadowed external storage as it is.
        if (!System.getProperty("start.sdcard", "").isEmpty()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The path is made absolute against the working directory, so a relative start.sdcard
            // such as target/sd resolves under the directory the run starts in.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("start.sdcard")).toAbsolutePath());
        }
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        // With no start.activity the package manager's launch intent is used; a name starting with
        // a dot gets the package prepended, so .Foo becomes com.cmcc.jx.ict.contact.Foo, and any
        // other name is taken as fully qualified.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cmcc.jx.ict.contact")
                : new Intent().setClassName("com.cmcc.jx.ict.contact", name.startsWith(".") ? "com.cmcc.jx.ict.contact" + name : name);
        // Each piece is split at its first '=', so a=b=c gives key a and value b=c; pieces without
        // '=' are skipped, including the single empty piece of an unset property, and every value
        // is put as a String.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // The class is loaded from the intent's component, so a name that is not an Activity
        // subclass fails here with ClassCastException.
        Activity screen = Drive.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Actions are trimmed, and blank entries such as one after a trailing ';' are ignored.
        for (String action : System.getProperty("start.actions", "").split(";")) {
            if (!action.trim().isEmpty()) {
                screen = act(screen, action.trim());
            }
        }
        // 720x1280 pixels is the configured 360dp by 640dp at xhdpi's factor of 2.
        Drive.png(screen, 720, 1280, new File("target/screen.png"));
        System.out.println("== " + screen.getClass().getName());
        for (String text : Drive.texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
        printPages(screen.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("screen: target/screen.png");
    }

    /** A WebView draws nothing here: the address it loaded and that page's text instead. */
    private static void printPages(View view) throws Exception {
        // A WebView that never loaded a URL is still a ViewGroup, so it falls to the else branch
        // and its children are walked.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("[web " + url + "]");
            // The page is fetched again and flattened: the head section is dropped (the (?s) flag
            // lets it span lines), every tag becomes a space, and runs of spaces and tabs collapse
            // while newlines stay.
            System.out.println(Drive.fetch(url).replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", " ").replaceAll("[ \\t]+", " ").trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Activity act(Activity screen, String action) throws Exception {
        // The verb is the text before the first ':' or the whole action; rest follows that colon,
        // so item:list=3 gives verb item, id list and value 3, while back gives an empty rest, id
        // and value.
        String verb = action.substring(0, action.indexOf(':') < 0 ? action.length() : action.indexOf(':'));
        String rest = action.substring(verb.length() + (action.contains(":") ? 1 : 0));
        String id = rest.contains("=") ? rest.substring(0, rest.indexOf('=')) : rest;
        String value = rest.contains("=") ? rest.substring(rest.indexOf('=') + 1) : "";
        System.out.println("> " + action);
        // push and crash return at once, without the settling and service runs at the end of this
        // method.
        if (verb.equals("push")) {
            Drive.push(rest);
            // Only notification id 0 is printed, whatever the push raised.
            Notification shown = Drive.notification(0);
            System.out.println(shown == null ? "no notification" : "notification: " + shown.tickerText + " | "
                    + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            return screen;
        } else if (verb.equals("notification")) {
            // The part after notification: picks the notification id; a non-numeric one throws
            // NumberFormatException.
            Activity opened = Drive.tapNotification(rest.isEmpty() ? 0 : Integer.parseInt(rest));
            Drive.settle();
            return opened;
        } else if (verb.equals("crash")) {
            // A thread of the app dies of an uncaught exception: the app's handler
            // (ContactCrashHandler) writes the crash log and ends the process.
            Thread dying = new Thread(() -> {
                throw new IllegalStateException(rest.isEmpty() ? "crash on " + screen.getClass().getName() : rest);
            }, "crash");
            dying.start();
            // Waiting for the thread means the line below is printed only once the uncaught
            // exception has been handled and the process is still alive.
            dying.join();
            System.out.println("no handler ended the process");
            return screen;
        } else if (verb.equals("back")) {
            // Back is a down event followed by an up event, as a real key press delivers both.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // An all-digit id is used as a raw resource id; otherwise the name is looked up among
            // the package's id resources, where an unknown name yields 0.
            View view = screen.findViewById(id.matches("\\d+") ? Integer.parseInt(id)
                    : screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
            // A verb not matched below still reaches the settling and service runs after this
            // block.
            if (verb.equals("type")) {
                ((TextView) view).setText(value);
            } else if (verb.equals("click")) {
                view.performClick();
            } else if (verb.equals("item")) {
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(value);
                // The child is indexed from the first visible position: with first visible 2,
                // position 5 is child 3; for a position off screen getChildAt gives null.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            }
        }
        // After a view action or back, the main looper is settled, the contact update service and
        // both IM services run, and the looper settles again before looking for a newly started
        // activity.
        Drive.settle();
        Drive.runServices(ContactUpdateService.class);
        Drive.serve(IMCoreService.class);
        Drive.serve(IMGroupService.class);
        Drive.settle();
        // With no activity started by this step the same screen is returned, so the next action
        // runs on it.
        Activity next = Drive.next(screen);
        return next != null ? next : screen;
    }
}
