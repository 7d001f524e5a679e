/*
 * Checks the AppsFlyer bridge and controller: game callbacks through Game.calls(), and what
 * reached the library through AppsFlyerLib's getLoggedEvents and getLoggedAdRevenue. start()
 * builds the activity and drains the main looper so startup work finishes, then resets Game so
 * only each test's calls are seen. Lists are read from their tail, so entries from startup or
 * other tests do not matter.
 */
package org.cocos2dx.cpp.MMP.AppsFlyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.MyApplication;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import game.Game;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private Context app;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Game.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Drains the looper, asserts the last recorded call is name(...) and returns its inside;
     * "OnFriendInviteLinkIsReady()" gives "".
     */
    private static String lastCall(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.calls();
        String call = calls.get(calls.size() - 1);
        assertTrue(call, call.startsWith(name + "("));
        return call.substring(name.length() + 1, call.length() - 1);
    }

    /**
     * The last count entries; throws if the list is shorter.
     */
    private static <T> List<T> last(List<T> list, int count) {
        return list.subList(list.size() - count, list.size());
    }

    @Test
    public void startTellsTheGameTheConversionDataOnceAndAFailedStartTheError() throws Exception {
        AppsFlyerNativeBridge.StartAppsFlyerSDK();
        JSONObject data = new JSONObject(lastCall("OnConversionDataFilled"));
        // A second start gives the game no second conversion callback: one call in all.
        AppsFlyerNativeBridge.StartAppsFlyerSDK();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Game.calls().size());
        assertEquals("Organic", data.getString("af_status"));
        assertTrue(data.getBoolean("is_first_launch"));
        // af_id in the conversion data matches the library's UID for this app.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), data.getString("af_id"));

        // A controller with an empty dev key: its start sends the error callback and it is not
        // marked started.
        AppsFlyerController noKey = new AppsFlyerController("", app);
        noKey.initSDK();
        noKey.startSDK();
        assertEquals("dev key is missing", lastCall("OnConversionDataError"));
        assertFalse(noKey.GetIsSDKStarted());
    }

    @Test
    public void eventsAreLoggedWithTheirValues() {
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        AppsFlyerNativeBridge.SetUserID("player7");
        AppsFlyerNativeBridge.SendInAppEvent("level_up");
        AppsFlyerNativeBridge.SendLoginEvent();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase goes through the controller directly, after the looper drains, so the three
        // events keep the order checked below.
        MyApplication.getInstance().getAppsFlyerController().SendPurchaseEvent(1.99f, "USD", "gems", "receipt1", "player7");

        List<AppsFlyerLib.Event> events = last(lib.getLoggedEvents(), 3);
        assertEquals("level_up", events.get(0).name);
        assertNull(events.get(0).values);
        // The plain in-app event has no values but carries the customer id set before it.
        assertEquals("player7", events.get(0).customerUserId);
        assertEquals("af_login", events.get(1).name);
        String instanceId = FirebaseAnalytics.getInstance(app).getAppInstanceId().getResult();
        // The login event's only value is the Firebase app instance id.
        assertEquals(Map.of("app_instance_id", instanceId), events.get(1).values);
        assertEquals("af_purchase", events.get(2).name);
        assertEquals(Map.of("af_revenue", 1.99f, "af_currency", "USD", "af_content_id", "gems",
                "af_receipt_id", "receipt1", "af_customer_user_id", "player7"), events.get(2).values);

        AppsFlyerController.LogAdRevenue(0.25, "AdMob", "unit1", "REWARDED", "USD", "shop");
        AppsFlyerController.LogCustomAdRevenue(0.5, "Offerwall", "EUR");
        List<Map.Entry<AFAdRevenueData, Map<String, Object>>> revenue = last(lib.getLoggedAdRevenue(), 2);
        AFAdRevenueData max = revenue.get(0).getKey();
        // LogAdRevenue is sent with APPLOVIN_MAX mediation and ad unit, type and placement as
        // extra parameters; the custom revenue uses CUSTOM_MEDIATION and no extras.
        assertEquals("AdMob USD 0.25 " + MediationNetwork.APPLOVIN_MAX,
                max.monetizationNetwork + " " + max.currency + " " + max.revenue + " " + max.mediationNetwork);
        assertEquals(Map.of("ad_unit", "unit1", "ad_type", "REWARDED", "placement", "shop"), revenue.get(0).getValue());
        AFAdRevenueData custom = revenue.get(1).getKey();
        assertEquals("Offerwall EUR 0.5 " + MediationNetwork.CUSTOM_MEDIATION,
                custom.monetizationNetwork + " " + custom.currency + " " + custom.revenue + " " + custom.mediationNetwork);
        assertNull(revenue.get(1).getValue());
    }

    @Test
    public void inviteLinkCarriesThePlayerOrIsEmptyWhenItFails() {
        AppsFlyerNativeBridge.GenerateFriendInviteLink("player7");
        Uri link = Uri.parse(lastCall("OnFriendInviteLinkIsReady"));
        // The link path is the OneLink id set in the library, and the player id goes into both
        // deep_link_sub2 and af_sub1.
        assertEquals("/YOUR_ONELINK_ID", link.getPath());
        assertEquals("invite_friend", link.getQueryParameter("deep_link_value"));
        assertEquals("player7", link.getQueryParameter("deep_link_sub2"));
        assertEquals("player7", link.getQueryParameter("af_sub1"));
        assertEquals("invite_friend", link.getQueryParameter("c"));
        assertEquals("mobile_share", link.getQueryParameter("af_channel"));

        // Without a OneLink id the link cannot be built and the game is told an empty string.
        AppsFlyerLib.getInstance().setAppInviteOneLink(null);
        AppsFlyerNativeBridge.GenerateFriendInviteLink("player7");
        assertEquals("", lastCall("OnFriendInviteLinkIsReady"));
    }
}
