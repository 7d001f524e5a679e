/*
 * Static entry points that drive an ad mediator and an offerwall, both reached through the main
 * activity held by the AppHolder singleton, together with native callback declarations for
 * reporting ad events. Each mediator method first resolves the mediator through
 * CheckAndGetAdMediator and returns false when any link is missing. All calls except Initialize,
 * SetUserId and SetUserConsent also require the mediator to report itself initialized. The
 * offerwall methods go straight to the activity, and all but InitOfferwall post their work to the
 * UI thread. A true result therefore means the request was passed on, not that an ad loaded or
 * showed.
 */
package org.cocos2dx.cpp.mediator;

import ads.AdMediator;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppHolder;

public class AdMediatorNativeBridge {
    /**
     * Follows holder, then activity, then its adMediator field, returning null at the first
     * missing link so that callers need only one null check.
     */
    public static AdMediator CheckAndGetAdMediator() {
        AppHolder appHolder = AppHolder.getInstance();
        if (appHolder == null) return null;

        AppActivity activity = appHolder.activity;
        if (activity == null) return null;

        return activity.adMediator;
    }

    public static boolean Initialize() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null) return false;

        AppHolder appHolder = AppHolder.getInstance();
        // The activity is fetched again here; the check above has already proved the holder and
        // activity non-null.
        adMediator.initialize(appHolder.activity);

        return true;
    }

    public static boolean SetUserId(String userId) {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null) return false;

        adMediator.setUserId(userId);

        return true;
    }

    public static boolean SetUserConsent(boolean consent) {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null) return false;

        adMediator.setUserConsent(consent);

        return true;
    }

    public static boolean LaunchTestSuite() {
        AdMediator adMediator = CheckAndGetAdMediator();
        // An uninitialized mediator gives the same false as a missing one, so callers cannot tell
        // the two cases apart.
        if (adMediator == null || !adMediator.isInitialized()) return false;

        AppHolder appHolder = AppHolder.getInstance();
        adMediator.launchTestSuite(appHolder.activity);

        return true;
    }

    public static boolean PreloadRewardedAd() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        AppHolder appHolder = AppHolder.getInstance();
        adMediator.preloadRewardedAd(appHolder.activity);

        return true;
    }

    public static boolean ShowRewardedAd() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        AppHolder appHolder = AppHolder.getInstance();
        adMediator.showRewardedAd(appHolder.activity);

        return true;
    }

    public static boolean CheckRewardedAdAvailable() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        // Returns the readiness flag itself, so false covers a missing mediator, an uninitialized
        // mediator, and no rewarded ad being ready.
        return adMediator.isRewardedReady();
    }

    public static boolean PreloadInterstitial() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        AppHolder appHolder = AppHolder.getInstance();
        adMediator.preloadInterstitial(appHolder.activity);

        return true;
    }

    public static boolean ShowInterstitial() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        AppHolder appHolder = AppHolder.getInstance();
        adMediator.showInterstitial(appHolder.activity);

        return true;
    }

    public static boolean CheckInterstitialAvailable() {
        AdMediator adMediator = CheckAndGetAdMediator();
        if (adMediator == null || !adMediator.isInitialized()) return false;

        // As with rewarded ads, false here also stands for a missing or uninitialized mediator.
        return adMediator.isInterstitialReady();
    }

    public static boolean InitOfferwall() {
        // Unlike the mediator methods there are no null checks, so a missing holder or activity
        // throws NullPointerException instead of returning false.
        AppHolder appHolder = AppHolder.getInstance();

        // Runs on the calling thread, while the other offerwall calls are posted to the UI thread.
        appHolder.activity.initOfferwall();

        return true;
    }

    public static boolean LoadOfferwall() {
        AppHolder appHolder = AppHolder.getInstance();
        AppActivity activity = appHolder.activity;

        // The load runs later on the UI thread, so true only means it was queued; any failure
        // surfaces there, not to this caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity
                    .getOfferwall()
                    .load();
            }
        });

        return true;
    }

    public static boolean ShowOfferwall() {
        AppHolder appHolder = AppHolder.getInstance();
        AppActivity activity = appHolder.activity;

        // Showing is queued the same way, so the offerwall may appear after this method has
        // already returned true.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity
                    .getOfferwall()
                    .show();
            }
        });

        return true;
    }

    public static boolean CheckOfferwallRewards() {
        AppHolder appHolder = AppHolder.getInstance();
        AppActivity activity = appHolder.activity;

        // Reward checking is also deferred to the UI thread; its outcome is not reflected in the
        // returned value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity
                    .getOfferwall()
                    .checkRewards();
            }
        });

        return true;
    }

    /**
     * Being native, these bodies come from the loaded native library through JNI; calling one
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void OnRewardedAdLoaded(String name);
    public static native void OnRewardedAdFailedToLoad();
    public static native void OnRewardedAdOpened(String name);
    public static native void OnRewardedAdCompleted(String name);
    public static native void OnRewardedAdFailedToShow(String name, String errorDescription);
    public static native void OnAdRewarded(String name);

    public static native void OnInterstitialLoaded(String name);
    public static native void OnInterstitialFailedToLoad(String name);
    public static native void OnInterstitialOpened(String name);
    public static native void OnInterstitialClosed(String name);
    public static native void OnInterstitialFailedToShow(String name, String errorDescription);

    public static native void OnOfferwallInitialized();
    public static native void OnOfferwallOpened(String name);
    public static native void OnOfferwallIsAvailable(String name);
    public static native void OnOfferwallIsUnavailable(String name);
    /**
     * Reports the closing of the offerwall together with the reward details, passed as separate
     * values.
     */
    public static native void OnOfferwallClosed(boolean hasReward, boolean hasObtainedRewards, int rewardAmount, String rewardName);
}
