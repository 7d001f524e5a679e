/*
 * Rewarded video handler contract whose format defaults to AdFormat.RewardedVideo.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IRewardedVideoAdHandler : IAdHandler {
    override fun getAdFormat(): AdFormat = AdFormat.RewardedVideo
}
