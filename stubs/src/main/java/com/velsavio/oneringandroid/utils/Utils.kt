/*
 * Stand-in for the maker's own library com.velsavio.oneringandroid (not served): app helpers.
 */
package com.velsavio.oneringandroid.utils

import android.content.Context

object Utils {
    // The app's package name
    fun getBundleId(context: Context): String = context.packageName
}
