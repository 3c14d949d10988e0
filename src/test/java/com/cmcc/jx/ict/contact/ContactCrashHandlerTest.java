/*
 * Runs the app twice in separate JVMs that share one fresh SD-card directory. The first run
 * crashes with a unique message and must leave crash.log behind. The second run must upload that
 * log to the backend and delete it. start builds a java command from this JVM's class path and
 * selected system properties, and runs StartApp through JUnitCore, with the SD card and the
 * actions passed as properties. stored finds the upload over HTTP by its message.
 */
package com.cmcc.jx.ict.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.FileImportServlet;

/**
 * J27: a crash is logged and uploaded on the next start. Each start is its own process, the start
 * command (StartApp, from the launcher) in a JVM of its own, against the backend stand-in of this
 * one, on a device whose SD card is a fresh directory (the app's fallback /mnt/innerDisk is shared
 * by every run on the machine): the first dies of an uncaught exception, which ContactCrashHandler writes to
 * crash.log under LOG_PATH before it ends the process; at the next start ContactApplication sends
 * the log to the stand-in's FileImportServlet, which stores it and answers "success", and the local
 * file goes.
 */
public class ContactCrashHandlerTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    /**
     * The log the stand-in stored whose text holds message, as {stored name, text}, or null; asked
     * over HTTP, as the stand-in may run in another class loader (a Robolectric sandbox).
     */
    static String[] stored(String message) throws IOException {
        // Each non-empty line of the listing is one stored log, its name followed by a last
        // space-separated field. The name is everything before the last space, so names that
        // contain spaces still work.
        String logs = "http://127.0.0.1:" + FileImportServlet.PORT + "/interface/FileImportServlet";
        for (String line : Drive.fetch(logs).split("\n")) {
            if (!line.isEmpty()) {
                String name = line.substring(0, line.lastIndexOf(' '));
                // Each candidate's text is fetched by its URL-encoded name until one holds the
                // message; the method returns null when none does.
                String text = Drive.fetch(logs + "?name=" + URLEncoder.encode(name, "UTF-8"));
                if (text.contains(message)) {
                    return new String[] {name, text};
                }
            }
        }
        return null;
    }

    /**
     * Runs the start command in a JVM of its own, from the launcher, on a device with that SD
     * card; checks how it ended and returns what it printed.
     */
    static String start(File sdcard, String actions, int expectedExit) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // Only properties set in this JVM are passed on, so the child sees the same server,
        // backend data and encoding.
        for (String property : new String[] {"contact.server", "backend.data", "robolectric.usePreinstrumentedJars", "file.encoding"}) {
            if (System.getProperty(property) != null) {
                command.add("-D" + property + "=" + System.getProperty(property));
            }
        }
        command.add("-Dstart.sdcard=" + sdcard.getAbsolutePath());
        command.add("-Dstart.actions=" + actions);
        // The child runs StartApp as a JUnit test class. JUnitCore's main exits with 0 when every
        // test passes and with 1 otherwise, and expectedExit is checked against that status.
        command.add(JUnitCore.class.getName());
        command.add(StartApp.class.getName());
        // The output file goes under target in the working directory, which must already exist.
        // The file's path is named in the failure message.
        File out = File.createTempFile("start-", ".log", new File("target"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // The child gets four minutes at most; one still running is killed, and the test fails,
        // naming the output file.
        if (!process.waitFor(240, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the start did not end; it printed " + out);
        }
        String printed = read(out);
        // The printed output is the assertion message, so a wrong exit status shows what the child
        // printed.
        assertEquals(printed, expectedExit, process.exitValue());
        return printed;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void j27CrashIsLoggedAndUploadedOnTheNextStart() throws Exception {
        // System.nanoTime makes the message unique, so stored cannot match a log left by an
        // earlier run.
        String message = "B11 crash " + System.nanoTime();
        File sdcard = Files.createTempDirectory(Paths.get("target"), "sdcard-").toFile();
        File logs = new File(sdcard, "Example_Contacts/log");
        File log = new File(logs, "crash.log");

        String first = start(sdcard, "crash:" + message, 1);
        // The output must hold neither "no handler ended the process" nor JUnit's passing summary.
        assertFalse(first, first.contains("no handler ended the process") || first.contains("OK (1 test)"));
        assertTrue(log.getPath(), log.isFile());
        String text = read(log);
        assertTrue(text, text.contains("--------------------------Exception statck trace:--------------------------\r\n"
                + "java.lang.IllegalStateException: " + message));
        assertTrue(text, text.contains("versionName=1.0"));

        start(sdcard, "", 0);
        String[] upload = stored(message);
        assertTrue("the stand-in has no log with " + message, upload != null);
        // The stored name must be crash_, any digits, a four-digit year and five two-digit fields
        // joined by underscores, and optionally a dash and digits, before .log.
        assertTrue(upload[0], upload[0].matches("crash_\\d*_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d(-\\d+)?\\.log"));
        assertEquals(text, upload[1]);
        // The log directory must still exist and be empty; list returns null for a missing
        // directory, and List.of would throw.
        assertEquals(List.of(), List.of(logs.list()));
    }
}
