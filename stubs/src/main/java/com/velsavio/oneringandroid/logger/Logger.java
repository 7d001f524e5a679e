/*
 * Stand-in for the maker's oneringandroid logger (not served): lines at or above the set level go
 * to the Android log under the default tag.
 */
package com.velsavio.oneringandroid.logger;

import android.util.Log;

public class Logger {
    private String tag = "Logger";
    private LogLevel level = LogLevel.DEBUG;

    public void setDefaultTag(String tag) {
        this.tag = tag;
    }

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    public void log(LogLevel level, String message) {
        if (level.priority >= this.level.priority) {
            Log.println(level.priority, tag, message);
        }
    }
}
