/*
 * Stand-in for the maker's own library com.velsavio.oneringandroid (not served): a logger that
 * writes to Android's log under its tag, skipping lines below its level.
 */
package com.velsavio.oneringandroid.logger

import android.util.Log

class Logger {
    private var tag: String = "Logger"
    private var logLevel: LogLevel = LogLevel.INFO

    fun setDefaultTag(tag: String) {
        this.tag = tag
    }

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    fun log(logLevel: LogLevel, message: String) {
        if (logLevel >= this.logLevel) {
            Log.println(logLevel.priority, tag, message)
        }
    }
}
