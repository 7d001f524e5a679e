/* Stand-in for the maker's oneringandroid logger (not served): the levels a log line can have. */
package com.velsavio.oneringandroid.logger;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
