package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad handler for rewarded video ads, responsible for managing reward-based video operations across different ad network adapters.
 *
 * This handler extends [AAdHandler] and implements the [IRewardedVideoAdHandler] interface.
 * It manages the loading and showing of rewarded video ads, handles communication with the UI layer
 * through the [IMediationAdRewardedVideoEventListener] interface, and specifically manages reward callbacks.
 */
internal object RewardedVideosAdHandler : AAdHandler(), IRewardedVideoAdHandler, IMediationAdRewardedVideoEventListener {

    /**
     * Passing this makes the unit report rewards to onAdRewarded below. The handler forwards them
     * only if its own listener is a rewarded video listener. The cast throws if another ad type is
     * returned.
     */
    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAdRewardedVideo {
        return mediationManager.getRewardedVideoAd(adUnitId, this) as AMediationAdRewardedVideo
    }

    // IMediationAdRewardedVideoEventListener interface implementation
    /**
     * Handles the event when a user is rewarded for watching the video.
     *
     * @param adInfo Commonly used information about the ad and its context.
     * @param reward The reward given to the user.
     * @param entryPointId The ID of the entry point from which the ad was shown.
     */
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
        // Propagate the reward event to the registered ad event listener.
        (adEventListener as? IMediationAdRewardedVideoEventListener)?.onAdRewarded(adInfo, reward, entryPointId)
    }
}
