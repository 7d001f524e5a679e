/*
 * Decides whether a failed load is retried, then reloads with the same AdLoadParameters object,
 * whose retryCounter carries the attempt count between calls. Post-bid units are bounded by the
 * number of configured floor percentages, and standard units by Configs.standardAdUnitRetryLimit.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters

abstract class AMediationAdBasePostBidRetry(adUnitId: String, adEventListener: IMediationAdEventListener) : AMediationAdBasePostBid(adUnitId, adEventListener) {

    @Synchronized
    internal fun shouldRetryLoad(parameters: AdLoadParameters): Boolean {
        // For post-bid units the counter is raised before the check: with three floor percentages,
        // counters 0 and 1 retry and 2 stops.
        if (isPostBidAdUnit()) {
            // Validate post bid revenue value
            if (postBidBaseRevenueFloor <= 0) {
                return false
            }
            // Do not increase retry counter if post bid revenue floor is not available (0)
            parameters.retryCounter++
            return parameters.retryCounter < Configs.priceFloorPercentages.size
        } else {
            // Post-increment compares the old count: with a limit of 2, counters 0 and 1 retry and
            // 2 stops.
            return (parameters.retryCounter++ < Configs.standardAdUnitRetryLimit)
        }
    }

    @Synchronized
    internal fun loadAdRetry(loadParameters: AdLoadParameters) {
        if (shouldRetryLoad(loadParameters)) {
            // Post-bid retries are flagged high priority, and standard retries get the flag reset
            // to false.
            loadParameters.highPriority = isPostBidAdUnit()
            loadAd(loadParameters)
        }
    }
}
