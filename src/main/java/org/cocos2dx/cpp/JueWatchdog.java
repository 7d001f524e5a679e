package org.cocos2dx.cpp;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The Java counterpart of initUE: an uncaught Java exception on any thread is reported to
 * Crashlytics with the last info, then handed to the handler that was there before.
 */
class JueWatchdog implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private int reportFlag;
    private int force;
    private String info;
    private boolean stopped = false;

    public JueWatchdog(int delay, int interval, int jueReport, int force, String log, String keyData) {
        this.reportFlag = jueReport;
        this.force = force;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    synchronized void setInfo(String val) {
        this.info = val;
    }

    /**
     * After stop, exceptions go straight to the previous handler and the process is not ended.
     */
    synchronized void stop() {
        stopped = true;
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable e) {
        if (!stopped && reportFlag != 0) {
            if (info != null) {
                FirebaseCrashlytics.getInstance().log(info);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            e.printStackTrace();
        }
        if (!stopped && force != 0) {
            Runtime.getRuntime().exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
