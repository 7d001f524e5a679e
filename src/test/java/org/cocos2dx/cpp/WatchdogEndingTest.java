/*
 * Starts three separate JVMs with the test classpath, each told by the ending property which way
 * to end, and sends each one's output to its own log in the temp directory. The jue process runs
 * Ending's main directly, while anr and quit run Ending as a JUnit class through JUnitCore. The
 * test then waits for each process in turn and checks its exit code and the log lines its watchdog
 * left behind.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The watchdogs end the process: each ending runs Ending in a JVM of its own. */
public class WatchdogEndingTest {
    /**
     * Log line expected when the activity is started again after an ending.
     */
    private static final String RESTART = "started org.cocos2dx.cpp.AppActivity 268468224";

    private static Process start(String ending, String main, String arg) throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        // The temp directory is passed down so that the child writes its log where the parent
        // later reads it.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dending=" + ending,
                "-Drobolectric.usePreinstrumentedJars=false", "-Djava.io.tmpdir=" + tmp, main, arg)
                .redirectErrorStream(true).redirectOutput(new File(tmp, "ending-" + ending + ".log")).start();
    }

    private static String ended(Process process, String ending, int code) throws Exception {
        // Fails if a process is still running after 300 seconds.
        assertTrue(process.waitFor(300, TimeUnit.SECONDS));
        String out = Files.readString(new File(System.getProperty("java.io.tmpdir"), "ending-" + ending + ".log").toPath());
        // The log is the assertion message, so a wrong exit code shows what the process printed.
        assertEquals(out, code, process.exitValue());
        return out;
    }

    @Test
    public void blockedMainThreadQuitAndUncaughtExceptionEndTheProcess() throws Exception {
        String junit = "org.junit.runner.JUnitCore", ending = Ending.class.getName();
        // All three start before any is awaited, so they run side by side.
        Process jue = start("jue", ending, ""), anr = start("anr", junit, ending), quit = start("quit", junit, ending);
        String out = ended(jue, "jue", 0);
        assertTrue(out, out.contains("log level 7\nreported java.lang.ArrayIndexOutOfBoundsException"));
        out = ended(anr, "anr", 0);
        assertTrue(out, out.contains("reported java.lang.Exception: ANR Detected!\n" + RESTART));
        out = ended(quit, "quit", 0); // the restart ends the process before exit code 10
        assertTrue(out, out.contains(RESTART) && !out.contains("reported"));
    }
}
