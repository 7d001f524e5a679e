/*
 * Rewarded video mediation ad contract whose default adFormat getter returns RewardedVideo.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMediationAdRewardedVideo : IMediationAd {
    override val adFormat: AdFormat
        get() = AdFormat.RewardedVideo
}
