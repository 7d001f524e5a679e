package com.norlano.adn.delegate;

import android.util.SparseArray;

/**
 * The delegates waiting for an AdActivity, one per "adi" type: put before starting the activity,
 * obtained in its onCreate and released in its onDestroy.
 */
public final class ActivityDelegates {

    private static final SparseArray<ActivityDelegate> sDelegates = new SparseArray<>();

    public static synchronized void put(int type, ActivityDelegate delegate) {
        sDelegates.put(type, delegate);
    }

    public static synchronized ActivityDelegate obtain(int type) {
        return sDelegates.get(type);
    }

    public static synchronized void release(ActivityDelegate delegate) {
        int index = sDelegates.indexOfValue(delegate);
        if (index >= 0) {
            sDelegates.removeAt(index);
        }
    }

    private ActivityDelegates() {
    }
}
