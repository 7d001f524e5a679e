package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Run by WatchdogEndingTest in a JVM of its own, since each ending ends the process; on the way
 * out it prints what was reported (and started). The Java crash watchdog needs no Android (main);
 * the ANR watchdog runs in Robolectric (JUnitCore with -Dending=anr or quit).
 */
@RunWith(RobolectricTestRunner.class)
public class Ending {
    private static void printReports() {
        for (String log : FirebaseCrashlytics.getInstance().getLogs()) {
            System.out.println("log " + log);
        }
        for (Throwable e : FirebaseCrashlytics.getInstance().getRecordedExceptions()) {
            System.out.println("reported " + e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Runtime.getRuntime().addShutdownHook(new Thread(Ending::printReports));
        ANRWatchCat.initJUE(5, 1, 1, 1, "", "key");
        ANRWatchCat.setinfo("level 7");
        ANRWatchCat.throwBackgroundJavaException();
        Thread.sleep(60000);
        System.exit(1);
    }

    @Test
    public void end() throws InterruptedException {
        Robolectric.buildActivity(AppActivity.class).setup();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            printReports();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started.getComponent().getClassName() + " " + started.getFlags());
            }
        }));
        ANRWatchCat.initAnr(1, 1, 1, 1, 1, 0, "1.0", "key");
        if (System.getProperty("ending").equals("anr")) {
            ANRWatchCat.enable(1); // and the main thread does not answer
        } else {
            ANRWatchCat.enable(8);
            ANRWatchCat.logQuit();
        }
        Thread.sleep(60000);
        fail("still running");
    }
}
