/*
 * Exercises ANRWatchCat's ANR watchdog and uncaught-exception reporting, counting what Crashlytics
 * recorded and logged before and after each step. The ANR checks control when the main thread
 * answers by holding the Crashlytics instance's monitor and idling the main looper only at chosen
 * moments, while answer() idles it steadily to stand for a healthy main thread. setUp clears the
 * static instance and recorded game calls before building the activity. The exception checks throw
 * on fresh threads so the default uncaught handler receives them.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import game.Game;

/**
 * The main looper runs on the test thread: the main thread answers the watchdog's ping only when
 * the test idles it. A ping left unanswered while the report waits on Crashlytics' lock is the
 * second check's case (the process lives); the ending paths run in WatchdogEndingTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ANRWatchCatTest {
    /**
     * Singleton whose monitor blockMainThread holds and whose recorded exceptions and logs the
     * asserts count.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void setUp() {
        // Clears the singleton by reflection so each test's init and enable begin with a new
        // watchdog.
        ReflectionHelpers.setStaticField(ANRWatchCat.class, "instance", null);
        Game.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static boolean reportWaiting() {
        // True when some BLOCKED thread has recordException on its stack, meaning a report is
        // waiting for the lock this test holds.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("recordException")));
    }

    /** The main thread does not answer until the watchdog reports, then answers during the report. */
    private void blockMainThread() throws InterruptedException {
        long reports = anrReports();
        synchronized (crashlytics) {
            // Waits up to about 10 s (1000 rounds of 10 ms) for the report to block; the looper is
            // idled only afterwards, so the ping stays unanswered until then.
            for (int i = 0; i < 1000 && !reportWaiting(); i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the lock is released, waits up to about 1 s for the ANR count to rise.
        for (int i = 0; i < 100 && anrReports() == reports; i++) {
            Thread.sleep(10);
        }
    }

    private static void answer(long ms) throws InterruptedException {
        // Idles every 10 ms until ms milliseconds pass, so every ping in that span is answered.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** isRunning() is true while the loop is not active. */
    private static void disable() throws InterruptedException {
        ANRWatchCat.disable();
        answer(3000);
        assertTrue("loop ended after pause", ANRWatchCat.instance.watchdog.isRunning());
    }

    private long anrReports() {
        // Counts only reports with the message "ANR Detected!", so other recorded exceptions leave
        // the totals alone.
        return crashlytics.getRecordedExceptions().stream().filter(e -> "ANR Detected!".equals(e.getMessage())).count();
    }

    @Test
    public void blockedMainThreadIsReportedAndAPausedWatchdogStaysQuiet() throws InterruptedException {
        long before = anrReports();
        ANRWatchCat.initAnr(2, 1, 1, 1, 0, 0, "1.0", "key");
        ANRWatchCat.initUE();
        ANRWatchCat.enable(3);
        blockMainThread();
        assertEquals(before + 1, anrReports());
        disable();
        List<String> calls = Game.calls();
        calls.removeIf(call -> !call.startsWith("anrCall("));
        // The game is told -1, then 3 matching enable(3), then -2 after disable.
        assertEquals(Arrays.asList("anrCall(-1)", "anrCall(3)", "anrCall(-2)"), calls);

        // Four seconds without idling the main looper: a disabled watchdog must not report even
        // though nothing answers.
        Thread.sleep(4000);
        assertEquals(before + 1, anrReports());

        ANRWatchCat.enable(1);
        blockMainThread();
        assertEquals(before + 2, anrReports());
        answer(3000);
        // After three seconds of answered pings isRunning() is false, the reverse of the state
        // disable() checks.
        assertFalse("loop goes on after enable", ANRWatchCat.instance.watchdog.isRunning());
        disable();
    }

    @Test
    public void withQuitOffABlockedMainThreadIsOnlyReported() throws InterruptedException {
        long before = anrReports();
        ANRWatchCat.initAnr(1, 1, 1, 0, 1, 0, "1.0", "key");
        ANRWatchCat.enable(1);
        // Waits up to about 5 s without idling, so the report comes while the test keeps running
        // and can still disable.
        for (int i = 0; i < 500 && anrReports() == before; i++) {
            Thread.sleep(10); // the main thread does not answer
        }
        assertEquals(before + 1, anrReports());
        disable();
    }

    private List<Throwable> reported(int count) throws InterruptedException {
        // Waits up to about 5 s, then returns the list even if shorter, so the asserts catch a
        // shortfall.
        for (int i = 0; i < 500 && crashlytics.getRecordedExceptions().size() < count; i++) {
            Thread.sleep(10);
        }
        return crashlytics.getRecordedExceptions();
    }

    /** As the game's thread would: the trigger's exception leaves the thread uncaught. */
    private static void onGameThread(Runnable trigger) throws InterruptedException {
        Thread thread = new Thread(trigger);
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtJavaExceptionsAreReportedWithTheLastInfoUntilExit() throws InterruptedException {
        int exceptions = crashlytics.getRecordedExceptions().size();
        int logs = crashlytics.getLogs().size();
        ANRWatchCat.initJUE(5, 1, 1, 0, "", "key");
        // Each report logs the info current when it is made: the first report gets "level 6", the
        // three after it "level 7".
        ANRWatchCat.setinfo("level 6");
        onGameThread(ANRWatchCat::throwRuntimeException);
        ANRWatchCat.setinfo("level 7");
        onGameThread(ANRWatchCat::throwNativeException);
        ANRWatchCat.throwBackgroundJavaException();
        // Waits for the first three reports before the UI-thread case, keeping the recorded order
        // fixed.
        reported(exceptions + 3);
        try {
            // Runs on the test thread, which is the main looper's thread, so the exception
            // surfaces here and is handed to the default handler by hand.
            ANRWatchCat.throwUIThreadJavaException();
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // the main looper's thread would hand it on like this
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        ANRWatchCat.exit();
        // Thrown after exit(), so it is not recorded: four records follow, not five.
        onGameThread(ANRWatchCat::throwRuntimeException);

        List<Throwable> recorded = reported(exceptions + 4);
        recorded = recorded.subList(exceptions, recorded.size());
        assertEquals(4, recorded.size());
        // The first record wraps the runtime exception; native, background and UI-thread cases are
        // each recorded as ArrayIndexOutOfBoundsException.
        assertEquals("Uncaught JVM exception", recorded.get(0).getMessage());
        for (Throwable e : recorded.subList(1, 4)) {
            assertTrue(e instanceof ArrayIndexOutOfBoundsException);
        }
        List<String> logged = crashlytics.getLogs();
        assertEquals(Arrays.asList("level 6", "level 7", "level 7", "level 7"), logged.subList(logs, logged.size()));
    }
}
