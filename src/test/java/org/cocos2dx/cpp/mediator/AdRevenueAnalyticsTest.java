/*
 * Builds the activity and then sends four ad impressions through FirebaseAnalyticsHelper and
 * AdUtils, plus one Crashlytics log line. It reads back the events Firebase Analytics logged, each
 * turned into its name followed by its parameters in key order, and compares them with the
 * expected names, formats, platforms, currencies and values.
 */
package org.cocos2dx.cpp.mediator;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.mediator.helpers.FirebaseAnalyticsHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AdRevenueAnalyticsTest {

    @Test
    public void adImpressionsReachAnalyticsWithTheParametersTheyHave() {
        Robolectric.buildActivity(AppActivity.class).setup();
        FirebaseAnalyticsHelper.SendFirebaseAdImpressionEvent(0.42, "applovin", "AdMob", "main_banner", "BANNER", "USD");
        // With a custom platform, ad_platform is set to custom and the source and unit name are
        // left out.
        FirebaseAnalyticsHelper.SendAdImpressionEventWithCustomPlatform(0.1, "INTERSTITIAL", "EUR");
        FirebaseAnalyticsHelper.SendFirebaseCustomAdImpressionEvent(0.2, "USD");
        AdUtils.SendImpressionDataToFirebase(0.3, "TRY");
        AdUtils.LogToFirebaseCrashlytics("ad shown");

        List<String> events = new ArrayList<>();
        for (Map.Entry<String, Bundle> event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            // TreeMap sorts the keys, so the text does not depend on the Bundle's key order.
            Map<String, Object> params = new TreeMap<>();
            for (String key : event.getValue().keySet()) {
                params.put(key, event.getValue().get(key));
            }
            events.add(event.getKey() + params);
        }
        assertEquals(List.of(
                "ad_impression{ad_format=BANNER, ad_platform=applovin, ad_source=AdMob, ad_unit_name=main_banner, currency=USD, value=0.42}",
                "ad_impression{ad_format=INTERSTITIAL, ad_platform=custom, currency=EUR, value=0.1}",
                "custom_ad_impression{currency=USD, value=0.2}",
                "custom_ad_impression{currency=TRY, value=0.3}"), events);
        List<String> logs = FirebaseCrashlytics.getInstance().getLogs();
        // Only the latest log line is checked, so lines logged before it don't affect the test.
        assertEquals("ad shown", logs.get(logs.size() - 1));
    }
}
