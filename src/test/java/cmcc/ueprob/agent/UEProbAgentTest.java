/*
 * Robolectric tests of the telemetry agent as the app's launcher drives it. Each test opens the
 * launcher, reads the session id the agent keeps in SharedPreferences, and asks the backend over
 * HTTP which reports it received. Session changes come from away, which pauses, stops, waits and
 * restarts the screen; each step waits on the agent's start_millis and end_millis values rather
 * than a fixed delay. The cache file and the saved header show what is still waiting to be sent.
 * In the refusal test, the backend's data is changed and is restored in finally even when an
 * assertion fails.
 */
package cmcc.ueprob.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.auth.AuthLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J28: the telemetry agent's sessions, as the app's activities drive them through onResume and
 * onPause, uploaded to the stand-in's service_api under the policies ContactApplication sets
 * (upload_policy 29: whenever online; batch_policy 11: only a launch sends, the rest waits in the
 * cache); then those policies' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class UEProbAgentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    @After
    public void quiet() {
        Drive.quiet();
    }

    /**
     * All agent state read here comes from the preferences that Util_SPTools.GetAppStatement
     * returns; session_id reads "" until a session exists.
     */
    private static SharedPreferences state(Context context) {
        return Util_SPTools.GetAppStatement(context);
    }

    private static String session(Context context) {
        return state(context).getString("session_id", "");
    }

    /** The agent's cache file of messages not sent yet, or "" when there is none. */
    private static String cache(Context context) {
        // The file name comes from the agent itself, and an IOException is rethrown unchecked so
        // that callers need not declare it.
        File file = new File(context.getFilesDir(), Util_FileCache.GetCacheFileName(context));
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The reports the stand-in kept, asked over HTTP, as the stand-in may run in another class
     * loader (another Robolectric sandbox, or none).
     */
    private static List<JsonObject> reports() {
        List<JsonObject> reports = new ArrayList<JsonObject>();
        try {
            // Each call fetches the whole list anew, so counts taken before and after a step show
            // how many uploads that step caused.
            for (JsonElement r : JsonParser.parseString(Drive.fetch("http://127.0.0.1:8080/TRACEProbeService/accept")).getAsJsonArray()) {
                reports.add(r.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return reports;
    }

    /** The report the stand-in kept whose body launches session, once it has one. */
    private static JsonObject reportLaunching(String session) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        // Polls for up to 20 seconds. add returns true, so the wait ends at the first report in
        // the backend's list order whose launch messages hold the session, and that report is
        // found.get(0).
        Drive.until(() -> {
            for (JsonObject r : reports()) {
                if (ids(r, "launch").contains(session)) {
                    return found.add(r);
                }
            }
            return false;
        }, 20000);
        return found.get(0);
    }

    /** The session ids of the body's messages of that type, in order. */
    private static List<String> ids(JsonObject report, String type) {
        List<String> ids = new ArrayList<String>();
        // A body without that type gives an empty list, so a missing type and an empty one compare
        // alike.
        JsonElement list = report.getAsJsonObject("body").get(type);
        if (list != null) {
            for (JsonElement m : list.getAsJsonArray()) {
                ids.add(m.getAsJsonObject().get("session_id").getAsString());
            }
        }
        return ids;
    }

    /**
     * The user leaves the screen (pause, stop) and comes back after ms (restart, start, resume);
     * returns the session the agent holds then.
     */
    private static String away(ActivityController<? extends Activity> controller, long ms) throws InterruptedException {
        Activity screen = controller.get();
        controller.pause();
        // Stopping waits until the agent has recorded the pause, so left below is the end time of
        // the session being left.
        Drive.until(() -> state(screen).getLong("end_millis", -1) != -1, 10000);
        controller.stop();
        // ms decides whether the return resumes the same session or starts a new one, measured
        // against the agent's session timer.
        Thread.sleep(ms);
        long left = state(screen).getLong("end_millis", -1);
        controller.restart().start().resume();
        // A missing end_millis reads as 0 here, so only an explicit -1 counts as cleared. The new
        // start must also be no earlier than left, which rules out reading the values from before
        // the pause.
        Drive.until(() -> state(screen).getLong("end_millis", 0) == -1 && state(screen).getLong("start_millis", -1) >= left, 10000);
        Drive.settle();
        return session(screen);
    }

    /** The launcher, opened as the home screen opens it, under a controller that can pause and resume it. */
    private static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        // Uses the package's launch intent, so the activity is whichever one the manifest marks as
        // the launcher. setup drives it through create, start, resume and visible.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Drive.settle();
        return launcher;
    }

    /**
     * J28 from the launcher: the start's session is launched at once, and its header is no longer
     * kept once sent; an event waits in the cache, and so does a return within the session timer;
     * the event, and the terminate of the session that a return after the timer ends, go with the
     * next launch.
     */
    @Test
    public void j28SessionsAndEventsReachTheServiceByPolicy() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        Activity screen = controller.get();
        assertEquals(AuthLoginActivity.class, screen.getClass());
        // The timer is pinned at 3000 ms, so returns after timer + 500 cross it and a return after
        // 0 ms stays inside it.
        long timer = PublicResource.new_session_timer;
        assertEquals(3000L, timer);

        Drive.until(() -> !session(screen).isEmpty(), 10000);
        String first = session(screen);
        JsonObject launch = reportLaunching(first);
        JsonObject header = launch.getAsJsonObject("header");
        assertEquals("contact", header.get("appkey").getAsString());
        assertEquals("local", header.get("channel").getAsString());
        assertEquals("1.0", header.get("app_version").getAsString());
        // The first upload's body holds launch messages and nothing else.
        assertEquals(List.of("launch"), new ArrayList<String>(launch.getAsJsonObject("body").keySet()));
        assertTrue(first, first.endsWith("_CONTACT"));
        // After the launch is sent, both the cache file and the saved header must empty.
        Drive.until(() -> cache(screen).isEmpty(), 10000);
        Drive.until(() -> Util_SPTools.GetHeaderFileSP(screen).getAll().isEmpty(), 10000);

        UEProbAgent.onEvent(screen, "open_notices", "notice", "list", 2);
        // The event is written to the cache instead of being uploaded.
        Drive.until(() -> cache(screen).contains("open_notices"), 10000);
        assertEquals(first, away(controller, 0));
        // The count is taken after the short return, so the check below sees exactly the upload of
        // the new session.
        int sent = reports().size();
        String second = away(controller, timer + 500);
        assertNotEquals(first, second);
        JsonObject next = reportLaunching(second);
        // One upload carries all three: the new launch, the old session's terminate and the
        // waiting event.
        assertEquals(sent + 1, reports().size());
        assertEquals(List.of(first), ids(next, "terminate"));
        JsonObject terminate = next.getAsJsonObject("body").getAsJsonArray("terminate").get(0).getAsJsonObject();
        // duration arrives as a string, so it is parsed before comparing.
        assertTrue(terminate.toString(), Long.parseLong(terminate.get("duration").getAsString()) > 0);
        JsonArray activities = terminate.getAsJsonArray("activities");
        // There are two activity entries. Each entry is an array whose first element is an
        // activity class name, and the first entry names the launcher.
        assertEquals(terminate.toString(), 2, activities.size());
        assertEquals(screen.getClass().getName(), activities.get(0).getAsJsonArray().get(0).getAsString());
        JsonObject event = next.getAsJsonObject("body").getAsJsonArray("event").get(0).getAsJsonObject();
        assertEquals(first, event.get("session_id").getAsString());
        assertEquals("open_notices", event.get("event_id").getAsString());
        assertEquals("notice", event.get("attribute").getAsString());
        assertEquals("list", event.get("label").getAsString());
        assertEquals(2, event.get("acc").getAsInt());
        // The cache empties once the upload is accepted.
        Drive.until(() -> cache(screen).isEmpty(), 10000);
    }

    /**
     * Events named in Chinese that fill the cache beyond the 16 KB it is read in at a time, each
     * counted twice, reach the service as they were given (ids of two digits keep them of one
     * length, so a character of a label straddles the 16 KB mark).
     */
    @Test
    public void chineseEventsBeyond16KbReachTheServiceIntact() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        Activity screen = controller.get();
        Drive.until(() -> !session(screen).isEmpty(), 10000);
        reportLaunching(session(screen));
        // The label is 12 characters repeated 10 times: 120 Chinese characters, or 360 bytes in
        // UTF-8. The 40 labels alone come to 14400 bytes, before the rest of each message.
        String label = "查看集团通讯录部门联系人".repeat(10);
        // Ids 10 to 49 all have two digits, so every message has the same length.
        for (int i = 10; i < 50; i++) {
            UEProbAgent.onEvent(screen, "view_" + i, label, 2);
        }
        // Splitting on view_ gives one piece more than the ids present, so 41 pieces means all 40
        // events are cached.
        Drive.until(() -> cache(screen).split("view_").length == 41, 20000);
        // A return after the timer starts a new session, whose launch upload carries the cached
        // events.
        JsonArray events = reportLaunching(away(controller, PublicResource.new_session_timer + 500))
                .getAsJsonObject("body").getAsJsonArray("event");
        assertEquals(40, events.size());
        for (JsonElement event : events) {
            assertEquals(label, event.getAsJsonObject().get("label").getAsString());
            assertEquals(2, event.getAsJsonObject().get("acc").getAsInt());
        }
    }

    /**
     * A Wi-Fi-only tablet without a SIM: a start with Wi-Fi off and no MAC to read still makes a
     * session; with Wi-Fi on, the next session is sent; when Wi-Fi drops, the one after waits in
     * the cache, its header saying the access is unknown.
     */
    @Test
    public void aWifiOnlyTabletWithoutSimKeepsItsSessions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        WifiInfo wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // The setup has no mobile network, a Wi-Fi network that is disconnected, no active network
        // and no MAC address to read.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        NetworkInfo off = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        network.setActiveNetworkInfo(null);
        shadowOf(wifi).setMacAddress(null);
        ActivityController<? extends Activity> controller = launcher();
        Activity screen = controller.get();
        Drive.until(() -> !session(screen).isEmpty(), 10000);
        String first = session(screen);
        assertTrue(first, first.contains("_RID"));

        NetworkInfo on = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
        // Wi-Fi becomes the active, connected network and gains a MAC, so the next return can
        // upload.
        network.setActiveNetworkInfo(on);
        shadowOf(wifi).setMacAddress("a4:5e:60:e8:12:3b");
        String second = away(controller, PublicResource.new_session_timer + 500);
        // The terminate of the first session, started offline, reaches the backend with the second
        // launch.
        assertEquals(List.of(first), ids(reportLaunching(second), "terminate"));

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        network.setActiveNetworkInfo(null);
        String third = away(controller, PublicResource.new_session_timer + 500);
        // With no active network, the third session waits in the cache, and the header saved
        // beside it records the access as unknown.
        Drive.until(() -> cache(screen).contains(third), 10000);
        JSONObject header = new JSONObject(Util_SPTools.GetHeaderFileSP(screen).getString("header", "{}"));
        assertEquals("Unknown", header.getString("access"));
        assertEquals("unknown", header.getString("access_subtype"));
    }

    /** A phone without Wi-Fi: the header of its launch names its mobile access. */
    @Test
    public void aPhoneWithoutWifiReportsItsMobileAccess() throws Exception {
        // Only Wi-Fi is removed; the mobile network left in place is what the launch header
        // reports.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Activity screen = launcher().get();
        Drive.until(() -> !session(screen).isEmpty(), 10000);
        assertEquals("2G/3G", reportLaunching(session(screen)).getAsJsonObject("header").get("access").getAsString());
    }

    /** An upload the stand-in refuses (it no longer knows the app key) keeps it all in the cache for the next one. */
    @Test
    public void aRefusedUploadKeepsTheCacheForTheNext() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        Activity screen = controller.get();
        Drive.until(() -> !session(screen).isEmpty(), 10000);
        String first = session(screen);
        reportLaunching(first);
        // The count is taken once the first launch has arrived, so an unchanged count later shows
        // that the refused upload stored nothing.
        int sent = reports().size();

        // Drive.data is given a change that empties the probe's appkeys, and the value it returns
        // is passed back to it in finally to restore the earlier data.
        String known = Drive.data(d -> d.getAsJsonObject("probe").add("appkeys", new JsonArray()));
        String second;
        try {
            second = away(controller, PublicResource.new_session_timer + 500);
            Drive.until(() -> cache(screen).contains(second), 10000);
            // After the refusal, the cache still holds the first session's terminate as well as
            // the second session's launch.
            assertTrue(cache(screen), cache(screen).contains(first));
            assertEquals(sent, reports().size());
        } finally {
            Drive.data(known);
        }
        String third = away(controller, PublicResource.new_session_timer + 500);
        JsonObject after = reportLaunching(third);
        // The next accepted upload carries everything kept through the refusal, in order: the
        // terminates of the first two sessions and the launches of the second and third.
        assertEquals(List.of(first, second), ids(after, "terminate"));
        assertEquals(List.of(second, third), ids(after, "launch"));
        Drive.until(() -> cache(screen).isEmpty(), 10000);
    }
}
