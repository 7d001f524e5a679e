/*
 * MediationUtils' context follows the Activity lifecycle: it is set on each creation and resume,
 * and set back to the Application when the Activity it holds is destroyed.
 */
package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * Declared in the manifest, so Android creates it as the app starts: from then on MediationUtils
 * holds the app's current Activity (the Application while there is none), which loads and
 * full-screen shows need. It serves no data.
 */
class MAdsContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Without an Application context, onCreate returns false and registers nothing.
        val application = context?.applicationContext as? Application ?: return false
        // Until an Activity is created, the context is the Application.
        MediationUtils.setContext(application)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Setting it on creation, not only on resume, makes the Activity current before its
            // first onResume.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = MediationUtils.setContext(activity)

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) = MediationUtils.setContext(activity)

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // The identity check skips a destroyed Activity that is not current, e.g. an older
                // one finishing after a newer one has resumed.
                if (MediationUtils.context === activity) MediationUtils.setContext(application)
            }
        })
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
