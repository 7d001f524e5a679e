/*
 * Stand-in for the Adjust SDK (not served). It attributes the install itself: from the install
 * referrer it was handed (its tracker, network, campaign, adgroup and creative parameters), organic
 * without one, and tells the listener on the main thread at start and when a referrer arrives.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Adjust {
    private static final String PREFS = "adjust_sdk";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        notifyListener(adjustConfig.context);
    }

    static void referrerReceived(Context context, String referrer) {
        prefs(context).edit().putString("referrer", referrer).apply();
        if (config != null) {
            notifyListener(context);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void notifyListener(Context context) {
        final OnAttributionChangedListener listener = config.onAttributionChangedListener;
        if (listener == null) return;
        final AdjustAttribution attribution = attribution(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAttributionChanged(attribution);
            }
        });
    }

    static AdjustAttribution attribution(Context context) {
        SharedPreferences prefs = prefs(context);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            // The stub makes the adid itself, as a random UUID without dashes kept in its
            // preferences, whereas the real SDK receives the adid from the Adjust servers.
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = adid;
        String referrer = prefs.getString("referrer", null);
        if (referrer == null) {
            attribution.network = "Organic";
            attribution.trackerName = "Organic";
            return attribution;
        }
        Uri parameters = Uri.parse("?" + Uri.decode(referrer));
        attribution.trackerToken = parameters.getQueryParameter("tracker");
        attribution.network = parameters.getQueryParameter("network");
        attribution.campaign = parameters.getQueryParameter("campaign");
        attribution.adgroup = parameters.getQueryParameter("adgroup");
        attribution.creative = parameters.getQueryParameter("creative");
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{attribution.network, attribution.campaign, attribution.adgroup, attribution.creative}) {
            if (part == null) break;
            name.append(name.length() == 0 ? "" : "::").append(part);
        }
        attribution.trackerName = name.length() == 0 ? null : name.toString();
        return attribution;
    }
}
