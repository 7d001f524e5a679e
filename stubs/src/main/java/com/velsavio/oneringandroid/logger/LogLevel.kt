/*
 * Stand-in for the maker's own library com.velsavio.oneringandroid (not served): the log levels of
 * its Logger, as Android log priorities.
 */
package com.velsavio.oneringandroid.logger

import android.util.Log

enum class LogLevel(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}
