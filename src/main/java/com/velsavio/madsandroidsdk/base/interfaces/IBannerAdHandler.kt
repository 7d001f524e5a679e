/*
 * Banner handler contract that fixes the format to Banner by default and adds visibility, size and
 * placement controls.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.BannerPosition

interface IBannerAdHandler : IAdHandler {
    override fun getAdFormat(): AdFormat = AdFormat.Banner

    fun isHidden(): Boolean

    fun setBannerSize(widthDp: Float, heightDp: Float)

    fun hideBanner()

    fun setBannerPosition(bannerPosition : BannerPosition)
}
