/*
 * Exercises the MAds start path and the full-screen ad paths through MAdsSDKWrapper and
 * MAdsAdsManagementWrapper on an AppActivity under Robolectric. Each test begins from a cleared
 * mediation manager and released interstitial and rewarded slots, and ends in settle, which drains
 * the main looper. await, told and count are shared with MAdsBannerTest and read the calls Game
 * records; the expected lists pin both what is reported and in what order.
 */
package com.velsavio.ads.mads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.velsavio.madsandroidsdk.MAdsSDK;
import com.velsavio.madsandroidsdk.mediations.max.MaxMediationManager;
import com.velsavio.madsandroidsdk.mediations.max.StandInAdUnitsKt;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import game.Game;
import game.ManifestProviders;

@RunWith(RobolectricTestRunner.class)
public class MAdsTest {
    /**
     * These are the ad type ids, as they appear first in every callback.
     */
    private static final int BANNERS = 0;
    private static final int INTERSTITIAL = 1;
    private static final int REWARDED = 2;
    private static final String[] NONE = new String[0];

    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its mediation for the whole process: each test starts it anew
        Field manager = MAdsSDK.class.getDeclaredField("mediationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        MAdsAdsManagementWrapper.release(INTERSTITIAL);
        MAdsAdsManagementWrapper.release(REWARDED);
        ManifestProviders.install();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Game.reset();
    }

    // Lets the retries still running end before the next test
    @After
    public void settle() throws Exception {
        // The loop stops after 20 idle rounds in a row or after 500 rounds, at least 10 s at 20 ms
        // each; a busy looper resets the quiet count to 0.
        for (int quiet = 0, round = 0; quiet < 20 && round < 500; quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0, round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 10 s, running the main looper each time so that posted
        // callbacks can fire; a timeout fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // What the game was told, request ids (fresh per load) left out
    static List<String> told() {
        // The pattern matches a UUID (8 hex digits, a dash, then 27 hex or dash characters) and
        // replaces it with rid, so expected lists can be fixed strings.
        return Game.calls().stream().map(call -> call.replaceAll("[0-9a-f]{8}-[0-9a-f-]{27}", "rid")).collect(Collectors.toList());
    }

    static long count(String callback) {
        // The open parenthesis stops a prefix match: count("onAdShow") does not pick up
        // onAdShowFailed calls.
        return Game.calls().stream().filter(call -> call.startsWith(callback + "(")).count();
    }

    private static void startMax(String[] interstitials, String interstitialPostBid, String[] rewarded, String rewardedPostBid) throws Exception {
        MAdsSDKWrapper.startMediation(0, 0, "sdk-key", 0, interstitials, interstitialPostBid, rewarded, rewardedPostBid, NONE, false, null, null);
        await(() -> count("onMediationInitialized") > 0);
        // Clears the onMediationInitialized call so each test's told() starts with its own calls.
        Game.reset();
    }

    // The stand-in's ad covers the activity: a tap on it, then it closes after its time
    private void tapAndWatch(String closedBy) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad is the newest child of the content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInAdUnitsKt.AD_MILLIS));
        await(() -> count(closedBy) > 0);
    }

    @Test
    public void startReportsEachOutcomeAndHandsOnTheSettings() throws Exception {
        // These three starts fail: id 9 is unknown, id 1's adapter class is not found, and the key
        // is empty. Each failure is reported once, in call order.
        MAdsSDKWrapper.startMediation(9, 0, "sdk-key", 0, NONE, null, NONE, null, NONE, false, null, null);
        MAdsSDKWrapper.startMediation(1, 0, "sdk-key", 0, NONE, null, NONE, null, NONE, false, null, null);
        MAdsSDKWrapper.startMediation(0, 0, "", 0, NONE, null, NONE, null, NONE, false, null, null);
        await(() -> Game.calls().size() == 3);
        assertEquals(List.of("onMediationFailedToInitialize(Mediation not supported by MAds SDK.)",
                "onMediationFailedToInitialize(MediationNotAvailable - MAds LevelPlay Mediation Adapter not found.)",
                "onMediationFailedToInitialize(MediationInitializationFailed - No SDK key given)"), Game.calls());
        // No failed start leaves the SDK initialized.
        assertFalse(MAdsSDKWrapper.isInitialized());

        // Both are set before the start, and the Max manager holds them once it has started.
        MAdsSDKWrapper.setUserId("player-7");
        MAdsSDKWrapper.setTestMode(new String[] {"device-1"});
        startMax(NONE, null, NONE, null);
        assertTrue(MAdsSDKWrapper.isInitialized());
        assertEquals("player-7", MaxMediationManager.INSTANCE.getUserId());
        assertEquals(List.of("device-1"), MaxMediationManager.INSTANCE.getTestDeviceIds());

        // Once started, a different mediation is refused, while starting with the same one again
        // reports success.
        MAdsSDKWrapper.startMediation(1, 0, "sdk-key", 0, NONE, null, NONE, null, NONE, false, null, null);
        MAdsSDKWrapper.startMediation(0, 0, "sdk-key", 0, NONE, null, NONE, null, NONE, false, null, null);
        assertEquals(List.of("onMediationFailedToInitialize(MediationAlreadyInitialized - The MAds SDK has already initialized using another mediation.)",
                "onMediationInitialized()"), Game.calls());
    }

    @Test
    public void interstitialLoadsEveryUnitAndShowsTheBestOne() throws Exception {
        startMax(new String[] {"inter-a@0.002", "inter-b"}, "inter-pb@0.005", NONE, null);
        assertTrue(MAdsAdsManagementWrapper.loadAd(INTERSTITIAL));
        assertTrue(MAdsAdsManagementWrapper.isLoading(INTERSTITIAL));
        // inter-b never fills; the post-bid unit fills over its floor 0.0024 (0.002 + 20%)
        await(() -> !MAdsAdsManagementWrapper.isLoading(INTERSTITIAL) && MAdsAdsManagementWrapper.getBestAdValue(INTERSTITIAL) == 0.005);
        // Only the first fill is told as onAdLoaded; the later post-bid fill shows only through
        // getBestAdValue being 0.005.
        assertEquals(List.of("onAdLoaded(1, inter-a@0.002, rid, StandIn, inter-a@0.002)"), told());

        Game.reset();
        // showAd picks the highest value: the post-bid unit at 0.005 over inter-a at 0.002.
        assertTrue(MAdsAdsManagementWrapper.showAd(INTERSTITIAL, "menu", null));
        await(() -> count("onAdImpressionRegistered") > 0);
        assertTrue(MAdsAdsManagementWrapper.isShowing(INTERSTITIAL));
        // A second show while one is on screen fails at once under the "shop" entry point and
        // leaves the first ad running.
        MAdsAdsManagementWrapper.showAd(INTERSTITIAL, "shop", null);
        tapAndWatch("onAdDismissed");
        assertFalse(MAdsAdsManagementWrapper.isShowing(INTERSTITIAL));
        String shown = "1, inter-pb@0.005, rid, StandIn, inter-pb@0.005";
        assertEquals(List.of("onAdShown(" + shown + ", menu)",
                "onAdImpressionRegistered(" + shown + ", USD, 0.005, menu)",
                "onAdShowFailed(1, , , unknown, , Ad Handler - Unable to Show an Ad while showing another, shop)",
                "onAdClicked(" + shown + ", menu)",
                "onAdDismissed(" + shown + ", menu)"), told());

        // the standard unit is still ready; after release nothing is
        assertTrue(MAdsAdsManagementWrapper.isReady(INTERSTITIAL));
        // After release, showAd has nothing, and the failure carries empty unit fields and
        // "unknown".
        MAdsAdsManagementWrapper.release(INTERSTITIAL);
        Game.reset();
        MAdsAdsManagementWrapper.showAd(INTERSTITIAL, "menu", null);
        assertEquals(List.of("onAdShowFailed(1, , , unknown, , Ad Handler - No Ad Available to show, menu)"), Game.calls());
    }

    @Test
    public void rewardedPostBidRetriesUnderALowerFloorAndRewards() throws Exception {
        startMax(NONE, null, new String[] {"rv-a@0.01"}, "rv-pb@0.0115");
        MAdsAdsManagementWrapper.loadAd(REWARDED);
        // floor 0.012 (+20%) refuses the post-bid unit, the retry's 0.011 (+10%) takes it
        await(() -> MAdsAdsManagementWrapper.getBestAdValue(REWARDED) == 0.0115);
        assertEquals(List.of("onAdLoaded(2, rv-a@0.01, rid, StandIn, rv-a@0.01)"), told());

        Game.reset();
        HashMap<String, String> token = new HashMap<>();
        token.put("user", "player-7");
        // onAdRewarded comes between the click and onAdDismissed, with the chest entry point.
        MAdsAdsManagementWrapper.showAd(REWARDED, "chest", token);
        await(() -> count("onAdShown") > 0);
        tapAndWatch("onAdDismissed");
        String shown = "2, rv-pb@0.0115, rid, StandIn, rv-pb@0.0115";
        assertEquals(List.of("onAdShown(" + shown + ", chest)",
                "onAdImpressionRegistered(" + shown + ", USD, 0.0115, chest)",
                "onAdClicked(" + shown + ", chest)",
                "onAdRewarded(" + shown + ", chest)",
                "onAdDismissed(" + shown + ", chest)"), told());
    }

    @Test
    public void loadFailuresAreReported() throws Exception {
        // Before any start, the load call returns true and the failure arrives as onAdLoadFailed;
        // type 7 returns false and is not reported.
        assertTrue(MAdsAdsManagementWrapper.loadAd(INTERSTITIAL));
        assertFalse(MAdsAdsManagementWrapper.loadAd(7));
        assertEquals(List.of("onAdLoadFailed(1, , Interstitial - Ad Handler - The MAds SDK has been not initialized.)"), Game.calls());
        startMax(new String[] {"inter-x"}, null, NONE, null);
        MAdsAdsManagementWrapper.loadAd(INTERSTITIAL);
        // Rewarded and banner have no units, so they fail at once; inter-x never fills, so its "No
        // fill" comes last.
        MAdsAdsManagementWrapper.loadAd(REWARDED);
        MAdsAdsManagementWrapper.loadAd(BANNERS);
        await(() -> count("onAdLoadFailed") == 3);
        assertEquals(List.of("onAdLoadFailed(2, , RewardedVideo - Ad Handler - The MAds SDK has been initialized with no AdUnitIds.)",
                "onAdLoadFailed(0, , Banner - Ad Handler - The MAds SDK has been initialized with no AdUnitIds.)",
                "onAdLoadFailed(1, ,  No fill)"), Game.calls().subList(0, 3));
        assertFalse(MAdsAdsManagementWrapper.isReady(INTERSTITIAL));
    }

    @Test
    public void aLoadReleasedMidwayLeavesTheQueueToTheNext() throws Exception {
        startMax(new String[] {"inter-a@0.002"}, null, NONE, null);
        MAdsAdsManagementWrapper.loadAd(INTERSTITIAL);
        // Releasing while that load is still queued must not stop the next load from reaching
        // onAdLoaded.
        Thread.sleep(500); // its load waits for the main thread
        MAdsAdsManagementWrapper.release(INTERSTITIAL);
        MAdsAdsManagementWrapper.loadAd(INTERSTITIAL);
        await(() -> count("onAdLoaded") > 0);
    }
}
