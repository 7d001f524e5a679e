package com.velsavio.madsandroidsdk.base

/**
 * The ad formats the SDK handles; each has its own ad handler and load queue.
 */
enum class AdFormat {
    Banner,
    Interstitial,
    RewardedVideo
}
