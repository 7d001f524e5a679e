package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.launch

/**
 * Base class for all rewarded video mediation ads.
 *
 * Rewarded video ads are full-screen video ads that users can voluntarily view in exchange for
 * in-game rewards. This abstract class extends [AMediationAd] and implements the
 * [IMediationAdRewardedVideo] interface specifically for rewarded video ads, providing a standard
 * structure for all rewarded video adapters in the MADS SDK.
 *
 * The class adds rewarded video-specific functionality beyond the common ad features:
 * - Reward callbacks when users complete viewing requirements
 * - Logging of the rewards given
 *
 * @param adUnitId The ad unit identifier for the rewarded video ad
 * @param adEventListener The listener to handle rewarded video ad events (Reward, Click, Open, Close, etc.)
 *
 * @see [AMediationAd] For the base abstract class this extends
 * @see [IMediationAdRewardedVideo] For the interface this class implements
 * @see [IMediationAdRewardedVideoEventListener] For rewarded video specific event callbacks
 * @see [Reward] For the reward configuration used with rewarded ads
 */
abstract class AMediationAdRewardedVideo(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) : AMediationAd(adUnitId,
    adEventListener
), IMediationAdRewardedVideo {

    /**
     * Called when a user has earned a reward from viewing the rewarded video ad.
     *
     * This method should be invoked by network-specific implementations when the user
     * has completed the requirements to earn the reward (typically watching the entire video).
     * The method handles logging and forwards the reward information to the configured listener.
     *
     * @param adInfo Commonly used information about the ad and its context
     * @param reward The reward configuration that was earned by the user
     */
    fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward) {
        // Logging runs on the calling thread before the listener call is dispatched to the main
        // coroutine scope.
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADREWARDED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            reward.product,
            reward.amount.toString(),
            currentEntryPointId
        )
        // The entry point id is read when the coroutine runs, not when this method is called, so
        // the log and the callback can differ if it changes in between. Listeners that are not
        // rewarded video listeners are skipped without error.
        coroutineMain.launch {
            // Notify the UI thread that the ad unit has rewarded the user
            (adEventListener as? IMediationAdRewardedVideoEventListener)?.onAdRewarded(adInfo, reward, currentEntryPointId)
        }
    }
}
