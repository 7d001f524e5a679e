package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.AMediationAdBase
import com.velsavio.madsandroidsdk.mediation.NetworkNameFormatter

/**
 * Holds commonly used information about a mediation ad instance.
 * This class encapsulates essential ad information and provides a centralized way
 * to access and pass ad-related data throughout the SDK.
 *
 * @param adUnitId The unique identifier for this ad unit
 * @param requestId The unique identifier for the ad request that led to this ad
 * @param network The network name that provided this ad (can be null)
 * @param networkPlacement The placement identifier within the ad network
 * @param adRevenue The estimated revenue value for this ad impression
 *
 * @see [AMediationAdBase] For the ad unit from which these info objects can be created
 * @see [NetworkNameFormatter] For the network name processing utilities
 */
class MediationAdInfo(
    val adUnitId: String,
    val requestId: String = "",
    network: String? = null,
    val networkPlacement: String = "",
    adRevenue: Double = 0.0
) {
    /**
     * The network name bundled with the ad instance, properly formatted and standardized.
     * This uses the NetworkNameFormatter to ensure consistent network naming across the SDK.
     */
    val networkName: String = if (network.isNullOrEmpty()) "unknown" else NetworkNameFormatter.format(
        network
    )

    /**
     * Starts from the constructor value. Outside code can only read it; code in the same module
     * may update it later.
     */
    var revenue: Double = adRevenue
        internal set

    /**
     * Placeholder info: every string field is empty except networkName, which becomes "unknown",
     * and revenue is 0.0. It is used when no ad unit was picked.
     */
    constructor() : this("")

    /**
     * Creates a MediationAdInfo instance from an ad unit.
     * This provides a convenient way to create ad info objects
     * directly from ad units without having to manually extract all the information.
     *
     * @param adUnit The ad unit instance to create the info from
     * @param networkName Optional network name
     * @param networkPlacement Optional network placement (empty when null)
     * @param revenue Optional revenue value (0.0 when null)
     */
    constructor(
        adUnit: AMediationAdBase,
        networkName: String? = null,
        networkPlacement: String? = null,
        revenue: Double? = null
    ) : this(adUnit.adUnitId, adUnit.requestId, networkName, networkPlacement ?: "", revenue ?: 0.0)

    /**
     * The empty companion object lets other files add extension functions on
     * MediationAdInfo.Companion.
     */
    companion object
}
