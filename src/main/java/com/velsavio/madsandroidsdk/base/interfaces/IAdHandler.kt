package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/**
 * Common contract for per-format ad handlers. Format sub-interfaces fix adFormat through a default
 * getter.
 */
interface IAdHandler {
    fun getAdFormat(): AdFormat
    fun isLoading(): Boolean
    fun isReady(): Boolean
    fun isShowing(): Boolean
    fun getBestAdValue(): Double

    /**
     * Loads an ad with the given parameters.
     *
     * @param loadParameters parameters for loading the ad
     */
    fun loadAd(loadParameters: AdLoadParameters = AdLoadParameters())

    fun showAd(showParameters: AdShowParameters)

    // Destroys (unloads) the respective ad instances
    fun destroyAd()

    // Releases the handler so it stops handling ad events
    fun release()
}
