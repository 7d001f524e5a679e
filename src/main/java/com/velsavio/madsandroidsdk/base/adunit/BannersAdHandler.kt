package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Ad handler for banner ads, responsible for managing banner ad operations across different ad network adapters.
 *
 * This handler extends [AAdHandler] and implements the [IBannerAdHandler] interface.
 * It manages the loading, showing, hiding, and positioning of banner ads, and handles communication with the UI layer
 * through the [IMediationAdBannerEventListener] interface.
 */
internal object BannersAdHandler : AAdHandler(), IBannerAdHandler, IMediationAdBannerEventListener {

    /**
     * The cast throws ClassCastException if the manager returns a non-banner unit.
     */
    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAdBanner {
        return mediationManager.getBannerAd(adUnitId, this) as AMediationAdBanner
    }

    /** Only the first standard ad unit id is used for banners.  */
    override fun getStandardAdUnitIds(): List<String> =
        MAdsSDK.standardAdUnitIdsPerFormat[getAdFormat()]?.take(1) ?: listOf()

    /**
     * Position and size are only stored here and passed to the next banner shown. A banner already
     * on screen is not updated by these setters.
     */
    private var bannerPosition: BannerPosition? = null
    /**
     * Size stays 0f until setBannerSize is called and is passed on unchanged.
     */
    private var bannerWidth = 0f
    private var bannerHeight = 0f

    // IBannerAdHandler interface implementation
    /**
     * Sets the position of the banner ad on the screen.
     *
     * @param position The desired position of the banner ad.
     */
    override fun setBannerPosition(position: BannerPosition) {
        this.bannerPosition = position
    }

    /**
     * Sets the size of the banner ad.
     *
     * @param width The desired width of the banner ad.
     * @param height The desired height of the banner ad.
     */
    override fun setBannerSize(width: Float, height: Float) {
        bannerWidth = width
        bannerHeight = height
    }

    /**
     * Shows a banner ad based on the provided configuration.
     *
     * @param showParameters The parameters to show the ad.
     */
    override fun showAd(showParameters: AdShowParameters) {
        if (canShowAd(showParameters)) {
            // The first ready unit in iteration order is picked. If that unit is not an
            // AMediationAdBanner, the cast gives null and the show fails.
            val firstBannerReady = standardAdUnits.values.firstOrNull { it.isReadyInternal() } as? AMediationAdBanner
            if (firstBannerReady != null) {
                MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - Showing the Banner")
                // adBeingUsed is set before showing, so hideBanner and isHidden act on this
                // banner.
                adBeingUsed = firstBannerReady
                // Position and size are applied before showAd, so the banner is shown with the
                // latest stored values.
                firstBannerReady.setBannerPosition(bannerPosition)
                firstBannerReady.setBannerSize(bannerWidth, bannerHeight)
                firstBannerReady.showAd(showParameters)
            } else {
                // An empty MediationAdInfo is used because no unit was picked. When canShowAd
                // returns false, nothing is reported from here.
                adEventListener?.onAdShowFailed(
                    MediationAdInfo(),
                    "Ad Handler - No Ad Available to show",
                    showParameters.entryPointId
                )
            }
        }
    }

    /**
     * Hides the currently banner ad.
     */
    override fun hideBanner() {
        (adBeingUsed as? AMediationAdBanner)?.hideBanner()
    }

    /**
     * Checks if the currently banner ad is hidden.
     *
     * @return True if the ad is hidden.
     */
    override fun isHidden(): Boolean {
        // When no banner is in use, the result is false.
        return (adBeingUsed as? AMediationAdBanner)?.isHidden() ?: false
    }

    // IMediationAdBannerEventListener interface implementation
    /**
     * Handles the event when a banner ad expands.
     *
     * @param adInfo Commonly used information about the ad and its context.
     * @param entryPointId The ID of the entry point from which the ad was shown.
     */
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdExpanded(adInfo, entryPointId)
    }

    /**
     * Handles the event when a banner ad collapses.
     *
     * @param adInfo Commonly used information about the ad and its context.
     * @param entryPointId The ID of the entry point from which the ad was shown.
     */
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdCollapsed(adInfo, entryPointId)
    }
}
