/*
 * Bridges native code to the ads SDK's per-format ad handlers. Each static entry point takes an
 * integer wrapper format id, and getAdHandler turns that id into the handler MAdsSDK returns for
 * the matching AdFormat, passing a listener cached per format. Those listeners break each
 * MediationAdInfo into plain strings and forward them, tagged with the same format id, to external
 * native functions. When no handler resolves, queries return false or 0.0 and actions return
 * false, so native callers never get a null.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.IAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import java.util.HashMap

object MAdsAdsManagementWrapper {

    /**
     * One instance exists per format, and it carries the wrapper format id rather than the SDK
     * AdFormat. The id is sent as the first argument of every native callback, so native code can
     * tell which format raised an event. Because the class implements all three listener
     * interfaces, the same class serves banners, interstitials and rewarded videos.
     */
    private class AdEventListener(private val adFormat: Int) : IMediationAdEventListener,
            IMediationAdRewardedVideoEventListener, IMediationAdBannerEventListener {
        override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
            // This resolves to the enclosing object's six-argument external onAdClicked rather
            // than recursing, because the parameter lists differ; every override below forwards
            // the same way.
            onAdClicked(
                adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
            onAdCollapsed(
                adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
            onAdDismissed(
                adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
            onAdExpanded(
                adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdImpressionRegistered(
            adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String
        ) {
            // From ImpressionData only currency and revenue reach native code.
            onAdImpressionRegistered(
                adFormat,
                adInfo.adUnitId,
                adInfo.requestId,
                adInfo.networkName,
                adInfo.networkPlacement,
                impressionData.currency,
                impressionData.revenue,
                entryPointId
            )
        }

        override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
            // Only requestId and error are forwarded, so native code has to match a failed load to
            // its request by requestId.
            onAdLoadFailed(adFormat, adInfo.requestId, error)
        }

        override fun onAdLoaded(adInfo: MediationAdInfo) {
            onAdLoaded(adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement)
        }

        override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
            // The Reward object is not forwarded; native code receives only the ad's identity
            // fields and the entry point.
            onAdRewarded(
                adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId
            )
        }

        override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {
            onAdShowFailed(
                adFormat,
                adInfo.adUnitId,
                adInfo.requestId,
                adInfo.networkName,
                adInfo.networkPlacement,
                error,
                entryPointId
            )
        }

        override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
            onAdShown(adFormat, adInfo.adUnitId, adInfo.requestId, adInfo.networkName, adInfo.networkPlacement, entryPointId)
        }
    }

    /**
     * The listener is created the first time a handler for this format is requested, and the same
     * instance is passed to MAdsSDK on every later call.
     */
    private val bannerEventListener: AdEventListener by lazy {
        AdEventListener(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id)
    }

    private val interstitialEventListener: AdEventListener by lazy {
        AdEventListener(MAdsWrapperUtils.MAdsWrapperAdFormat.Interstitials.id)
    }

    private val rvEventListener: AdEventListener by lazy {
        AdEventListener(MAdsWrapperUtils.MAdsWrapperAdFormat.RewardedVideos.id)
    }

    /**
     * T is erased at runtime, so the cast checks nothing beyond IAdHandler, and the declared type
     * at the call site chooses T. The function returns null only for an id that getAdFormatFromId
     * does not map to one of the three formats, or when the SDK returns null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : IAdHandler> getAdHandler(adFormatId: Int): T? {
        return when (MAdsWrapperUtils.MAdsWrapperAdFormat.getAdFormatFromId(adFormatId)) {
            AdFormat.Banner -> { MAdsSDK.getBannerAdHandler(bannerEventListener) as? T }
            AdFormat.Interstitial -> { MAdsSDK.getInterstitialAdHandler(interstitialEventListener) as? T }
            AdFormat.RewardedVideo -> { MAdsSDK.getRewardedVideoAdHandler(rvEventListener) as? T }
            else -> { null }
        }
    }

    /**
     * The external functions are bound to native implementations by the JNI naming and signature
     * rules, so renaming one or changing its parameters breaks that link.
     */
    private external fun onAdClicked(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    private external fun onAdCollapsed(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    private external fun onAdDismissed(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    private external fun onAdExpanded(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    private external fun onAdImpressionRegistered(
        adFormat: Int,
        adUnitId: String,
        requestId: String,
        network: String,
        placementId: String,
        currency: String,
        revenue: Double,
        entryPointId: String
    )

    private external fun onAdLoadFailed(adFormat: Int, requestId: String, error: String)

    private external fun onAdLoaded(adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String)

    private external fun onAdRewarded(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    private external fun onAdShowFailed(
        adFormat: Int,
        adUnitId: String,
        requestId: String,
        network: String,
        placementId: String,
        error: String,
        entryPointId: String
    )

    private external fun onAdShown(
        adFormat: Int, adUnitId: String, requestId: String, network: String, placementId: String, entryPointId: String,
    )

    @JvmStatic
    fun getBestAdValue(adFormat: Int): Double {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        // Returns 0.0 when the format id resolves to no handler.
        return adHandler?.getBestAdValue() ?: 0.0
    }

    @JvmStatic
    fun hideBanner(): Boolean {
        val adHandler : IBannerAdHandler? = getAdHandler(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id)
        // The elvis returns false only when there is no handler; true means hideBanner was called,
        // not that the banner was hidden.
        adHandler?.hideBanner() ?: return false
        return true
    }

    @JvmStatic
    fun isHidden(): Boolean {
        val adHandler : IBannerAdHandler? = getAdHandler(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id)
        return adHandler?.isHidden() ?: false
    }

    @JvmStatic
    fun isLoading(adFormat: Int): Boolean {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        return adHandler?.isLoading() ?: false
    }

    @JvmStatic
    fun isReady(adFormat: Int): Boolean {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        return adHandler?.isReady() ?: false
    }

    @JvmStatic
    fun isShowing(adFormat: Int): Boolean {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        return adHandler?.isShowing() ?: false
    }

    @JvmStatic
    fun loadAd(adFormat: Int): Boolean {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        // The load always uses default AdLoadParameters. A true result only means the request was
        // issued, and the outcome arrives later through onAdLoaded or onAdLoadFailed.
        adHandler?.loadAd(AdLoadParameters()) ?: return false
        return true
    }

    @JvmStatic
    fun release(adFormat: Int) {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        adHandler?.release()
    }

    @JvmStatic
    fun removeBanner(): Boolean {
        val adHandler : IAdHandler? = getAdHandler<IBannerAdHandler>(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id)
        // Removing the banner goes through destroyAd on the banner handler, unlike hideBanner,
        // which keeps it.
        adHandler?.destroyAd() ?: return false
        return true
    }

    @JvmStatic
    fun showAd(adFormat: Int, entryPointId: String?, rewardToken: HashMap<String, String>?): Boolean {
        val adHandler : IAdHandler? = getAdHandler(adFormat)
        // A null entryPointId or rewardToken is passed to the builder unchanged. As with loadAd,
        // true only means the show was requested, and onAdShown or onAdShowFailed reports the
        // result.
        adHandler?.showAd(AdShowParameters.Builder().setEntryPointId(entryPointId).setRewardToken(rewardToken).build())
            ?: return false
        return true
    }

    @JvmStatic
    fun showBanner(entryPointId: String?, position: Int, width: Float, height: Float): Boolean {
        val adHandler : IBannerAdHandler? = getAdHandler(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id)
        adHandler?.let {
            // An unknown position id leaves the handler's current position unchanged, while the
            // size is still applied.
            MAdsWrapperUtils.MAdsWrapperBannerPosition.getBannerPositionById(position)?.let { bannerPosition ->
                it.setBannerPosition(bannerPosition)
            }
            it.setBannerSize(width, height)
        } ?: return false
        // Delegates to showAd, which looks up the banner handler again, with no reward token.
        return showAd(MAdsWrapperUtils.MAdsWrapperAdFormat.Banners.id, entryPointId, null)
    }
}
