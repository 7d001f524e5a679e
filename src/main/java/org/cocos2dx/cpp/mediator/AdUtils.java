/*
 * Sends diagnostics to Firebase: a plain log line to Crashlytics, and an ad revenue amount with
 * its currency as a custom analytics event. Neither method keeps any state.
 */
package org.cocos2dx.cpp.mediator;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.cocos2dx.cpp.AppManager;

public class AdUtils {

    public static void LogToFirebaseCrashlytics(String logtext)
    {
        FirebaseCrashlytics.getInstance().log(logtext);
    }
    public static void SendImpressionDataToFirebase(double revenue,String currencycode){

        // Needs the activity held by AppManager to be set before this is called.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppManager.getInstance().appActivity);
        Bundle params = new Bundle();
        params.putDouble("value",revenue);
        params.putString("currency",currencycode);
        firebaseAnalytics.logEvent("custom_ad_impression", params);
    }
}
