/*
 * Drives AdMediatorNativeBridge the way the native side would, against a freshly built
 * AppActivity, and checks the callbacks the game receives in order. Each test first clears the
 * state the MAds SDK keeps in static fields. told() drains what was reported once the main looper
 * has run. toldUntil() polls for calls coming from loads and shows that finish on other threads.
 * The tests cover rewarded and interstitial ads after a start, the offerwall, and the refusals
 * seen before a start or without a mediator or activity.
 */
package org.cocos2dx.cpp.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsavio.ads.mads.MAdsAdsManagementWrapper;
import com.velsavio.madsandroidsdk.MAdsSDK;
import com.velsavio.madsandroidsdk.mediations.max.MaxMediationManager;
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppHolder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import game.Game;
import game.ManifestProviders;

@RunWith(RobolectricTestRunner.class)
public class AdMediatorTest {
    /**
     * Kept so tests can reach its views or clear its adMediator.
     */
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // The MAds SDK keeps its start and ad units between tests: begin unstarted, with no units
        ReflectionHelpers.setStaticField(MAdsSDK.class, "mediationManager", null);
        MAdsAdsManagementWrapper.release(1);
        MAdsAdsManagementWrapper.release(2);
        ManifestProviders.install();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Discards whatever the activity's setup reported, so each test sees only the calls it
        // caused.
        told();
    }

    /** What the game was told since the last look, once the main looper ran what is due. */
    private static List<String> told() {
        // Runs only the tasks already due, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.calls();
        // Reset after reading, so the next look returns only newer calls.
        Game.reset();
        return calls;
    }

    /** What the game was told up to the given call, as ad loads and shows run on other threads. */
    private static List<String> toldUntil(String call) throws InterruptedException {
        // Waits at most about 5 seconds (500 rounds of 10 ms). It returns told() even on timeout,
        // so the caller's assertEquals shows what did arrive.
        for (int i = 0; i < 500 && !Game.calls().contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return told();
    }

    @Test
    public void rewardedAndInterstitialFromTheStart() throws InterruptedException {
        // Consent and user id are given before Initialize, and the asserts below check that both
        // reached the MAX manager.
        assertTrue(AdMediatorNativeBridge.SetUserConsent(true));
        assertTrue(AdMediatorNativeBridge.SetUserId("player-7"));
        assertTrue(AdMediatorNativeBridge.Initialize());
        told();
        assertTrue(((DataProtectionPolicyGDPR) MaxMediationManager.INSTANCE.getDataProtectionPolicy()).getOptIn());
        assertEquals("player-7", MaxMediationManager.INSTANCE.getUserId());
        assertTrue(AdMediatorNativeBridge.LaunchTestSuite());
        told();
        assertEquals("AppLovin MAX Mediation Debugger", ShadowToast.getTextOfLatestToast());

        assertTrue(AdMediatorNativeBridge.ShowInterstitial());
        // Showing before any preload is still accepted by the bridge; the failure arrives as a
        // callback instead.
        assertEquals(Arrays.asList("OnInterstitialFailedToShow(unknown, Ad Handler - No Ad Available to show)"), told());

        assertFalse(AdMediatorNativeBridge.CheckRewardedAdAvailable());
        assertTrue(AdMediatorNativeBridge.PreloadRewardedAd());
        assertEquals(Arrays.asList("OnRewardedAdLoaded(StandIn)"), toldUntil("OnRewardedAdLoaded(StandIn)"));
        assertTrue(AdMediatorNativeBridge.CheckRewardedAdAvailable());
        assertTrue(AdMediatorNativeBridge.ShowRewardedAd());
        assertEquals(Arrays.asList("OnRewardedAdOpened(StandIn)"), toldUntil("OnRewardedAdOpened(StandIn)"));
        // Advances the main looper clock by five seconds so the timed events of the ad being shown
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("OnAdRewarded(StandIn)", "OnRewardedAdCompleted(StandIn)"),
                toldUntil("OnRewardedAdCompleted(StandIn)"));
        // The rewarded ad was used by the show, so none is available until the next preload.
        assertFalse(AdMediatorNativeBridge.CheckRewardedAdAvailable());

        assertTrue(AdMediatorNativeBridge.PreloadInterstitial());
        assertEquals(Arrays.asList("OnInterstitialLoaded(StandIn)"), toldUntil("OnInterstitialLoaded(StandIn)"));
        assertTrue(AdMediatorNativeBridge.CheckInterstitialAvailable());
        assertTrue(AdMediatorNativeBridge.ShowInterstitial());
        assertEquals(Arrays.asList("OnInterstitialOpened(StandIn)"), toldUntil("OnInterstitialOpened(StandIn)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("OnInterstitialClosed(StandIn)"), toldUntil("OnInterstitialClosed(StandIn)"));
    }

    @Test
    public void offerwallFromTheStart() {
        assertTrue(AdMediatorNativeBridge.InitOfferwall());
        // Initialization reports at once, with no wait, unlike the ad loads.
        assertEquals(Arrays.asList("OnOfferwallInitialized()"), told());
        assertTrue(AdMediatorNativeBridge.LoadOfferwall());
        assertTrue(AdMediatorNativeBridge.ShowOfferwall());
        assertEquals(Arrays.asList("OnOfferwallIsAvailable(StandInOfferwall)", "OnOfferwallOpened(StandInOfferwall)"), told());

        // Tapping the offer before closing makes the close report the reward of 10 Coins.
        activity.getWindow().getDecorView().findViewWithTag("offer").performClick();
        activity.getWindow().getDecorView().findViewWithTag("close").performClick();
        assertEquals(Arrays.asList("OnOfferwallClosed(true, true, 10, Coins)"), told());
        // Closing removes the offerwall views from the window.
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag("close"));
        assertTrue(AdMediatorNativeBridge.CheckOfferwallRewards());
        // A later check finds nothing new, so it reports 0 of the same currency.
        assertEquals(Arrays.asList("OnOfferwallClosed(true, false, 0, Coins)"), told());
    }

    @Test
    public void nothingRunsWithoutMediatorOrStart() {
        // Before the start: the ad calls are refused, the offerwall is unavailable and can't answer
        assertFalse(AdMediatorNativeBridge.PreloadRewardedAd());
        assertFalse(AdMediatorNativeBridge.ShowInterstitial());
        assertFalse(AdMediatorNativeBridge.CheckInterstitialAvailable());
        assertFalse(AdMediatorNativeBridge.LaunchTestSuite());
        AdMediatorNativeBridge.LoadOfferwall();
        AdMediatorNativeBridge.ShowOfferwall();
        AdMediatorNativeBridge.CheckOfferwallRewards();
        // Load and Show each report unavailable, and the check answers with a close that has no
        // reward and an empty currency.
        assertEquals(Arrays.asList("OnOfferwallIsUnavailable(StandInOfferwall)", "OnOfferwallIsUnavailable(StandInOfferwall)",
                "OnOfferwallClosed(false, false, 0, )"), told());

        // Without a mediator on the activity, Initialize and SetUserConsent refuse. SetUserId is
        // then refused once AppHolder has no activity either.
        activity.adMediator = null;
        assertFalse(AdMediatorNativeBridge.Initialize());
        assertFalse(AdMediatorNativeBridge.SetUserConsent(true));
        AppHolder.getInstance().activity = null;
        assertFalse(AdMediatorNativeBridge.SetUserId("player-7"));
        // None of the refused calls started the SDK.
        assertFalse(MAdsSDK.INSTANCE.isInitialized());
    }
}
