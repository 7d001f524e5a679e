/*
 * Reports ad revenue to Firebase Analytics and exposes the app instance ID. Impression events come
 * in two shapes: the standard ad impression event with platform, source, unit, format, value and
 * currency, and a custom event with only value and currency. The instance ID lookup uses a context
 * stored by SetApplicationContext, while the event methods take their context from the activity
 * held by AppManager, so each path needs its own setup done first.
 */
package org.cocos2dx.cpp.mediator.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.cpp.AppManager;

public class FirebaseAnalyticsHelper {

    /**
     * Set through SetApplicationContext and read only by GetAppInstanceIDTask.
     */
    private static Context mApplicationContext;

    public static void SetApplicationContext(Context applicationContext){
        mApplicationContext = applicationContext;
    }
    /**
     * Returns an asynchronous task, so callers must wait for it to complete before reading the ID.
     */
    public static Task<String> GetAppInstanceIDTask()
    {
        return FirebaseAnalytics.getInstance(mApplicationContext).getAppInstanceId();
    }
    /**
     * Platform is always "custom", and source and unit name are passed as null, so those two keys
     * are left out of the event.
     */
    public static void SendAdImpressionEventWithCustomPlatform(double adRevenue,String adFormat,String currencyCode){
        SendFirebaseAdImpressionEvent(adRevenue,"custom",null,null,adFormat,currencyCode);
    }
    /**
     * Keys whose argument is null are omitted, except ad_platform and currency, which are put even
     * when null.
     */
    public static void SendFirebaseAdImpressionEvent(double revenue,String platform,String adSource,String adUnitName,String adFormat,String currencyCode)
    {
        Bundle params = new Bundle();
        params.putString("ad_platform", platform);
        if(adSource != null) {
            params.putString("ad_source", adSource);
        }
        if(adUnitName != null) {
            params.putString("ad_unit_name", adUnitName);
        }
        params.putDouble("value", revenue);
        if(adFormat != null){
            params.putString("ad_format", adFormat);
        }
        params.putString("currency", currencyCode);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppManager.getInstance().appActivity);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }

    // Send your own ad_impression event
    public static void SendFirebaseCustomAdImpressionEvent(double revenue,String currencycode) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppManager.getInstance().appActivity);
        Bundle params = new Bundle();
        params.putDouble("value",revenue);
        params.putString("currency",currencycode);
        firebaseAnalytics.logEvent("custom_ad_impression", params);
    }
}
