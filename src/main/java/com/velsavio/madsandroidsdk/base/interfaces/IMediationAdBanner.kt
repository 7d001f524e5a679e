/*
 * Banner mediation ad contract with adFormat fixed to Banner, exposing a nullable banner View and
 * its size, plus color, refresh, size and position setters.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size
import android.view.View
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.BannerPosition

interface IMediationAdBanner : IMediationAd {
    override val adFormat: AdFormat
        get() = AdFormat.Banner

    fun isHidden(): Boolean
    val bannerViewSize: Size
    val bannerView: View?

    fun setBannerBackgroundColor(backgroundColor: Int)

    fun setBannerRefreshTimeInSeconds(refreshTime: Int)

    fun setBannerSize(widthDp: Float, heightDp: Float)

    fun hideBanner()

    /**
     * Accepts null here, unlike the non-null position taken by IBannerAdHandler.
     */
    fun setBannerPosition(bannerPosition : BannerPosition?)
}
