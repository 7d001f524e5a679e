/*
 * Stand-in for the AppsFlyer SDK (not served). It sends nothing and does the work itself: a start
 * fails without a dev key; conversion data is worked out from what it knows (no install referrer
 * reaches it, so the install is organic; the first start of the install is the first launch); the
 * AppsFlyer id is made once per install; logged events and ad revenue are kept, in order, where a
 * run can read them. Answers come on the main thread, as the SDK's do.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final String PREFS = "appsflyer_sdk";
    private static final int NO_DEV_KEY = 41;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private String oneLinkId;
    private String customerUserId;
    private final List<Event> events = new ArrayList<>();
    private final List<Map.Entry<AFAdRevenueData, Map<String, Object>>> adRevenue = new ArrayList<>();

    /** An event as it was logged, with the customer user id set at the time. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
    }

    // Nothing is sent anywhere, so the app id and TCF consent data have no use here.
    public void setAppId(String appId) {
    }

    public void enableTCFDataCollection(boolean enable) {
    }

    public synchronized void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public synchronized void setAppInviteOneLink(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public synchronized String getAppInviteOneLink() {
        return oneLinkId;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void start(Context context, String key, final AppsFlyerRequestListener listener) {
        final AppsFlyerConversionListener conversion = conversionListener;
        final DeepLinkListener deepLink = deepLinkListener;
        if (key == null || key.isEmpty()) {
            post(() -> {
                if (listener != null) listener.onError(NO_DEV_KEY, "dev key is missing");
                if (conversion != null) conversion.onConversionDataFail("dev key is missing");
            });
            return;
        }
        devKey = key;
        SharedPreferences prefs = prefs(context);
        final boolean firstLaunch = !prefs.contains("install_time");
        if (firstLaunch) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        data.put("install_time", format.format(new Date(prefs.getLong("install_time", 0))));
        post(() -> {
            if (listener != null) listener.onSuccess();
            if (conversion != null) conversion.onConversionDataSuccess(data);
            if (deepLink != null) deepLink.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null));
        });
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values, final AppsFlyerRequestListener listener) {
        events.add(new Event(name, values == null ? null : new HashMap<>(values), customerUserId));
        final boolean hasKey = devKey != null && !devKey.isEmpty();
        if (listener != null) {
            post(() -> {
                if (hasKey) listener.onSuccess();
                else listener.onError(NO_DEV_KEY, "dev key is missing");
            });
        }
    }

    public synchronized void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        adRevenue.add(new AbstractMap.SimpleImmutableEntry<>(data,
                additionalParameters == null ? null : new HashMap<>(additionalParameters)));
    }

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<Map.Entry<AFAdRevenueData, Map<String, Object>>> getLoggedAdRevenue() {
        return new ArrayList<>(adRevenue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
