package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

/**
 * One ad unit of a mediation. Format sub-interfaces fix adFormat through a default getter.
 */
interface IMediationAd {
    val adFormat: AdFormat
    val adUnitId: String

    fun isLoading(): Boolean

    fun isReady(): Boolean

    fun isShowing(): Boolean

    fun loadAd(loadParameters: AdLoadParameters)

    fun showAd(showParameters: AdShowParameters)

    fun destroyAd()
}
