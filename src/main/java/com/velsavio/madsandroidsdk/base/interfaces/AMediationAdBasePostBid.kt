package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adunit.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adunit.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adunit.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Post-bid layer over AMediationAdBase. Per format, one ad unit is the post-bid unit, and its
 * floor is derived from the best revenue of the standard units.
 */
abstract class AMediationAdBasePostBid(adUnitId: String, listener: IMediationAdEventListener) : AMediationAdBase(adUnitId, listener) {

    // Best available base revenue, without taking in consideration the post-bid ad unit floor adjustment
    var postBidBaseRevenueFloor: Double = 0.0
        private set

    // True when this ad unit is the configured post-bid ad unit for its format
    private val postBidAdUnitCheck: Boolean by lazy { MAdsSDK.postBidAdUnitId[adFormat] == adUnitId }

    internal fun calculateAndSetMediationPostBidRevenueFloor(loadRetryCount: Int) {
        // Only the post-bid unit gets a computed floor. Standard units return without touching
        // mediation.
        if (!isPostBidAdUnit()) {
            return
        }
        val floorPercentages = Configs.priceFloorPercentages
        // The retry count wraps around the configured list. With three entries, retry 4 uses index
        // 1. An empty list throws ArithmeticException here.
        val priceFloorPercentage = floorPercentages[loadRetryCount % floorPercentages.size]

        // Raises the base floor by the selected percentage of itself.
        val calculatedPostBidRevenueFloor = postBidBaseRevenueFloor + ((priceFloorPercentage / 100) * postBidBaseRevenueFloor)

        MediationUtils.log(LogLevel.DEBUG,"$adFormat - Loading Retry - AdUnitId: $adUnitId - Attempt: $loadRetryCount - Base Revenue Floor: $postBidBaseRevenueFloor - Percentage: $priceFloorPercentage")
        MediationUtils.log(LogLevel.DEBUG,"$adFormat - Loading - AdUnitId: $adUnitId - Calculating Post-Bid Price Floor - Base Revenue Floor: $postBidBaseRevenueFloor - Adding: $priceFloorPercentage% - New Post-Bid Floor: $calculatedPostBidRevenueFloor")

        mediationSetPostBidFloorFromRevenue(calculatedPostBidRevenueFloor)
    }

    // Applies the calculated post-bid floor to the mediation ad; does nothing by default
    open fun mediationSetPostBidFloorFromRevenue(postBidRevenueFloor: Double) {
    }

    fun isPostBidAdUnit(): Boolean {
        return postBidAdUnitCheck
    }

    /**
     * If not PostBid AdUnit refresh the revenue floor with the best available revenue (standard ad units)
     */
    internal fun refreshPostBidAdUnitBaseRevenueFloor() {
        // Standard units push their format's best standard revenue to the post-bid unit. The
        // post-bid unit never feeds its own floor.
        if (!this.isPostBidAdUnit()) {
            // Refresh the post-bid ad unit's base revenue floor of this ad format
            val adHandler = when (adFormat) {
                AdFormat.Banner -> BannersAdHandler
                AdFormat.Interstitial -> InterstitialsAdHandler
                AdFormat.RewardedVideo -> RewardedVideosAdHandler
            }
            // Does nothing when the format has no post-bid unit registered.
            adHandler.postBidAdUnit?.setPostBidBaseRevenueFloor(adHandler.bestAvailableStandardAdRevenue)
        }
    }

    /**
     * The last positive value is kept, so the floor never drops back to zero.
     */
    fun setPostBidBaseRevenueFloor(bestAvailableRevenue: Double) {
        if (isLoading()) {
            // Do not update base revenue floor during loading
            return
        }
        if (bestAvailableRevenue <= 0) {
            // Not valid (never set to 0)
            return
        }
        MediationUtils.log(LogLevel.DEBUG,"$adFormat - Setting Post-Bid Revenue Base Floor - AdUnitId: $adUnitId - From Revenue Floor: $postBidBaseRevenueFloor - To Revenue Floor: $bestAvailableRevenue")
        postBidBaseRevenueFloor = bestAvailableRevenue
    }
}
