/* Part of the C++ game's stand-in: AdMediatorNativeBridge's native callbacks reach Game. */
package game;

import org.cocos2dx.cpp.mediator.AdMediatorNativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric each method below runs in place of the same static method of
 * AdMediatorNativeBridge, so no game code runs; each call only appends its name and arguments to
 * Game's list, in the order the calls arrive.
 */
@Implements(value = AdMediatorNativeBridge.class, isInAndroidSdk = false)
public class ShadowAdMediatorNativeBridge {

    @Implementation
    public static void OnRewardedAdLoaded(String name) {
        Game.record("OnRewardedAdLoaded", name);
    }

    @Implementation
    public static void OnRewardedAdFailedToLoad() {
        Game.record("OnRewardedAdFailedToLoad");
    }

    @Implementation
    public static void OnRewardedAdOpened(String name) {
        Game.record("OnRewardedAdOpened", name);
    }

    @Implementation
    public static void OnRewardedAdCompleted(String name) {
        Game.record("OnRewardedAdCompleted", name);
    }

    @Implementation
    public static void OnRewardedAdFailedToShow(String name, String errorDescription) {
        Game.record("OnRewardedAdFailedToShow", name, errorDescription);
    }

    @Implementation
    public static void OnAdRewarded(String name) {
        Game.record("OnAdRewarded", name);
    }

    @Implementation
    public static void OnInterstitialLoaded(String name) {
        Game.record("OnInterstitialLoaded", name);
    }

    @Implementation
    public static void OnInterstitialFailedToLoad(String name) {
        Game.record("OnInterstitialFailedToLoad", name);
    }

    @Implementation
    public static void OnInterstitialOpened(String name) {
        Game.record("OnInterstitialOpened", name);
    }

    @Implementation
    public static void OnInterstitialClosed(String name) {
        Game.record("OnInterstitialClosed", name);
    }

    @Implementation
    public static void OnInterstitialFailedToShow(String name, String errorDescription) {
        Game.record("OnInterstitialFailedToShow", name, errorDescription);
    }

    @Implementation
    public static void OnOfferwallInitialized() {
        Game.record("OnOfferwallInitialized");
    }

    @Implementation
    public static void OnOfferwallOpened(String name) {
        Game.record("OnOfferwallOpened", name);
    }

    @Implementation
    public static void OnOfferwallIsAvailable(String name) {
        Game.record("OnOfferwallIsAvailable", name);
    }

    @Implementation
    public static void OnOfferwallIsUnavailable(String name) {
        Game.record("OnOfferwallIsUnavailable", name);
    }

    @Implementation
    public static void OnOfferwallClosed(boolean hasReward, boolean hasObtainedRewards, int rewardAmount, String rewardName) {
        Game.record("OnOfferwallClosed", hasReward, hasObtainedRewards, rewardAmount, rewardName);
    }
}
