/*
 * Runs a watchdog that keeps posting a ping to the main looper and, when the ping is not handled
 * within the timeout, reports to Crashlytics and can end or relaunch the process. Static entry
 * points hold one ANRWatchCat and one JueWatchdog: initAnr and initJUE create each once, enable
 * and disable drive the loop on a single-thread executor while passing codes to the native
 * anrCall, and setinfo, exit and logQuit forward to whichever watchdogs exist. initAnr must run
 * before enable and disable, because they read instance without a null check. The remaining
 * methods raise exceptions or block the main thread on demand.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRWatchCat {
    private static native void anrCall(int code);

    /**
     * Set once by initAnr; later calls keep the first instance.
     */
    static ANRWatchCat instance;

    static JueWatchdog jueWatchdog;

    /**
     * Last flags given to enable; logQuit reads bit 8 from it.
     */
    private static int mode;

    final public AnrWatchdog watchdog;

    /**
     * One worker thread, so watchdog loops submitted by enable run one after another, never
     * together.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void initJUE(int delay, int interval, int jueReport, int force, String log, String keyData) {
        if (jueWatchdog != null) return;
        jueWatchdog = new JueWatchdog(delay, interval, jueReport, force, log, keyData);
    }

    public static void throwBackgroundJavaException() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading index 2 of a one-element array throws ArrayIndexOutOfBoundsException,
                // which goes uncaught on this new thread.
                String a = String.valueOf(new int[]{1}[2]);
            }
        }).start();
    }

    public static synchronized void disable() {
        // Native code gets -2 first. pause ends the loop only after the current ping cycle, and
        // only if it is still paused one second later.
        anrCall(-2);
        instance.watchdog.pause();
    }

    public static void throwUIThreadJavaException() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String a = String.valueOf(new int[]{1}[2]);
            }
        });
    }

    public static synchronized void enable(final int flags) {
        mode = flags;

        // With bit 2 set, the whole flag value goes to native code on the UI thread. Nothing is
        // sent when no activity is held.
        if ((flags & 2) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    forwardAnrCall(flags);
                }
            });
        }

        if ((flags & 1) != 0) {
            // running is false only while run is looping (cleared on entry, set again on exit), so
            // the watchdog is submitted only when no loop is active. resume clears disabled either
            // way, which also keeps a loop in its one-second pause check from ending.
            synchronized (instance.watchdog) {
                if (instance.watchdog.isRunning()) {
                    instance.executor.execute(instance.watchdog);
                }
                instance.watchdog.resume();
            }
        }
    }

    public static void initUE() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forwardAnrCall(-1);
            }
        });
    }

    public ANRWatchCat(Looper mainLooper, int delay, int interval, int anrReport, int anrQuit, int anrRestart, int jueReport, String versionName, String keyData) {
        this.watchdog = new AnrWatchdog(mainLooper, delay, interval, anrReport, anrQuit, anrRestart, jueReport, versionName, keyData);
    }

    public static void initAnr(int delay, int interval, int anrReport, int anrQuit, int anrRestart, int jueReport, String versionName, String keyData) {
        if (instance != null) return;
        instance = new ANRWatchCat(Looper.getMainLooper(), delay, interval, anrReport, anrQuit, anrRestart, jueReport, versionName, keyData);
    }

    public static void safedk_Context_startActivity(Context context, Intent intent) {

		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        // A null intent returns without starting anything.
        if (intent == null) return;

		BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");context.startActivity(intent);
	}

	public static void restartActivity() {
        Context context = AppHolder.getInstance().activity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // The launch intent for this package supplies the component that becomes the root of a
        // fresh task replacing the old one.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        // The relaunch is started before exit so it is handed to the system before this process
        // ends.
        safedk_Context_startActivity(context,mainIntent);
        Runtime.getRuntime().exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void exit() {
        if (instance != null) {
            instance.watchdog.stop();
        }
        if (jueWatchdog != null) {
            jueWatchdog.stop();
        }
    }

    public static void logQuit() {
        if (instance != null) {
            // Bit 8 of the last enable flags asks exitApp to relaunch; the process exits either
            // way.
            instance.watchdog.exitApp((mode & 8) != 0);
        }
    }

    public static synchronized void setinfo(final String info) {
        if (instance != null) {
            instance.watchdog.setInfo(info);
        }
        if (jueWatchdog != null) {
            jueWatchdog.setInfo(info);
        }
    }

    /**
     * The method's own lock is on the ANRWatchCat class, a different monitor from instance, so it
     * does not contend with the thread it starts.
     */
    public static synchronized void createANR() {
        // Holds the lock forever so the main thread blocks on it below
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (instance) {
                    while (true) {
                        try {
                            Thread.sleep(60000);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        // One second later the main thread tries to take the same monitor and blocks, so the
        // watchdog's ping gets no answer. The exception line is reached only if that lock is
        // released.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (instance) {
                    throw new IllegalStateException();
                }
            }
        }, 1000);
    }

    private static void runOnUiThread(Runnable runnable) {
        Activity mainActivity = AppHolder.getInstance().activity;
        // Without a held activity the runnable is dropped, not queued.
        if (mainActivity != null) {
            mainActivity.runOnUiThread(runnable);
        }
    }

    public static void throwRuntimeException() {
        throw new RuntimeException("Uncaught JVM exception");
    }

    public static void throwNativeException() {
        // Throws ArrayIndexOutOfBoundsException on the calling thread.
        String a = String.valueOf(new int[]{1}[2]);
    }

    static void forwardAnrCall(int code) {
        anrCall(code);
    }

    /**
     * Posted to the main thread. finished becomes true only once the main looper runs the task,
     * and notifyAll then wakes the watchdog waiting on it.
     */
    class PingTask implements Runnable {
        private boolean finished;

        @Override
        public synchronized void run() {
            finished = true;
            notifyAll();
        }

        public PingTask() {
        }

        synchronized boolean isFinished() {
            return finished;
        }
    }

    class AnrWatchdog implements Runnable {
        private Handler handler;
        private volatile boolean disabled = false;
        private volatile boolean running = true;

        public AnrWatchdog(Looper looper, int delay, int interval, int anrReport, int anrQuit, int anrRestart, int jueReport, String versionName, String keyData) {
            this.handler = new Handler(looper);
            // delay and interval are given in seconds. For example, delay 5 and interval 2 give a
            // 5000 ms answer window after each 2000 ms pause.
            this.timeoutMs = delay * 1000;
            this.intervalMs = interval * 1000;
            this.reportFlag = anrReport;
            this.quitFlag = anrQuit;
            this.restartCount = anrRestart;
            this.extraFlag = jueReport;
            this.label = versionName;
            this.tag = keyData;

            locale = Locale.forLanguageTag("en-US");

        }

        private int timeoutMs;
        private int intervalMs;
        private String info;
        private int reportFlag;
        private int restartCount;
        private int quitFlag;
        private int extraFlag;
        private String label;
        private volatile boolean stopped = false;
        private String tag;
        private Locale locale;

        /**
         * Ends the loop at its next check. Clearing restartCount stops any later exitApp from
         * relaunching the app.
         */
        synchronized void stop() {
            this.restartCount = 0;
            stopped = true;
        }

        public void exitApp(boolean restart) {
            // Relaunches only when restarts are allowed and the caller asks for one. The exit code
            // here is 10, against 0 in run and restartActivity.
            if (restartCount > 0 && restart) {
                ANRWatchCat.restartActivity();
            }
            Runtime.getRuntime().exit(10);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        synchronized void resume() {
            this.disabled = false;
        }

        synchronized void setInfo(String val) {
            this.info = val;
        }

        synchronized void pause() {
            this.disabled = true;
        }

        @Override
        public void run() {
            // Cleared first so enable sees a loop in progress and does not submit a second one.
            running = false;
            while (true) {
                // stop takes effect here or after the sleep and wait below, so stopping can take
                // up to one interval plus one timeout.
                if (Thread.interrupted() || stopped) {
                    break;
                }

                try {
                    Thread.sleep(intervalMs);
                    PingTask pingTask = new PingTask();

                    // The task is posted while its lock is held, so the main thread cannot enter
                    // the synchronized run until wait releases the lock, and its notifyAll cannot
                    // be missed. A timeoutMs of 0 makes wait block until the ping runs.
                    synchronized (pingTask) {
                        handler.post(pingTask);
                        pingTask.wait(timeoutMs);
                    }
                        // isFinished is checked instead of trusting the wake-up, because wait also
                        // returns on timeout or spuriously. A stopped watchdog reports nothing.
                        if (!stopped && !pingTask.isFinished()) {
                            if (reportFlag != 0) {
                                FirebaseCrashlytics.getInstance().recordException(new Exception("ANR Detected!"));
                            }

                            // Only with the quit setting on, the process ends; checked again after
                            // reporting: if the main thread finished during the report, it lives.
                            if (quitFlag != 0 && !pingTask.isFinished()) {
                                if (restartCount > 0) {
                                    restartActivity();
                                }
                                Runtime.getRuntime().exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    // A paused watchdog gets one more second. If resume clears disabled in that
                    // time the loop goes on; otherwise it ends and running returns to true.
                    if (disabled) {
                        Thread.sleep(1000);
                        if (disabled) break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
            running = true;
        }

        synchronized boolean isRunning() {
            return running;
        }
    }
}
