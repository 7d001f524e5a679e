/*
 * Stand-in for the ad networks behind the MAX mediation adapter (an ad service): ad units built on
 * the SDK's own abstract classes. An ad unit id "name@0.004" fills at a revenue of 0.004 per
 * impression; an id without "@price" never fills; the post-bid unit fills only when its price
 * reaches the floor it was given. A full-screen ad covers the Activity for AD_MILLIS (a tap on it
 * is a click), reporting shown and impression, then on close the reward (rewarded) and dismissed,
 * all on the main thread. A banner is a plain solid view.
 */
package com.velsavio.madsandroidsdk.mediations.max

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.velsavio.madsandroidsdk.base.AMediationAd
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

const val AD_MILLIS = 5_000L
private const val NETWORK = "StandInNetwork"

// The price in the ad unit id, 0 when there is none
private fun priceOf(adUnitId: String): Double = adUnitId.substringAfterLast('@', "").toDoubleOrNull() ?: 0.0

private suspend fun AMediationAd.standInLoad(floor: Double): Unit = withContext(Dispatchers.Main) {
    val price = priceOf(adUnitId)
    if (price > 0 && price >= floor) {
        onAdLoaded(MediationAdInfo(this@standInLoad, NETWORK, adUnitId, price))
    } else {
        onAdLoadFailed(MediationAdInfo(this@standInLoad, NETWORK, adUnitId), " No fill")
    }
}

private suspend fun AMediationAd.standInShow(activity: Activity, onClose: (MediationAdInfo) -> Unit): Unit = withContext(Dispatchers.Main) {
    val adInfo = currentAdInfo
    val adView = View(activity).apply {
        setBackgroundColor(Color.DKGRAY)
        setOnClickListener { onAdClicked(adInfo) }
    }
    activity.addContentView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    onAdShown(adInfo)
    onAdImpressionRegistered(adInfo, "USD", adInfo.revenue)
    Handler(Looper.getMainLooper()).postDelayed({
        (adView.parent as? ViewGroup)?.removeView(adView)
        onClose(adInfo)
        onAdDismissed(adInfo)
    }, AD_MILLIS)
}

class StandInInterstitial(adUnitId: String, listener: IMediationAdEventListener) : AMediationAdInterstitial(adUnitId, listener) {
    private var floor = 0.0

    override fun mediationSetPostBidFloorFromRevenue(postBidRevenueFloor: Double) {
        floor = postBidRevenueFloor
    }

    override suspend fun mediationLoadAd(context: Context, loadParameters: AdLoadParameters) = standInLoad(floor)

    override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) = standInShow(activity) {}

    override suspend fun mediationShowAd(context: Context) = onAdShowFailed(currentAdInfo, " No Activity to show the ad")

    override suspend fun mediationDestroyAd() {}
}

class StandInRewardedVideo(adUnitId: String, listener: IMediationAdRewardedVideoEventListener) : AMediationAdRewardedVideo(adUnitId, listener) {
    private var floor = 0.0

    override fun mediationSetPostBidFloorFromRevenue(postBidRevenueFloor: Double) {
        floor = postBidRevenueFloor
    }

    override suspend fun mediationLoadAd(context: Context, loadParameters: AdLoadParameters) = standInLoad(floor)

    override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) =
        standInShow(activity) { adInfo -> onAdRewarded(adInfo, Reward("Reward", 1)) }

    override suspend fun mediationShowAd(context: Context) = onAdShowFailed(currentAdInfo, " No Activity to show the ad")

    override suspend fun mediationDestroyAd() {}
}

class StandInBanner(adUnitId: String, listener: IMediationAdBannerEventListener) : AMediationAdBanner(adUnitId, listener) {
    override var bannerView: View? = null
        private set

    override suspend fun mediationLoadAd(context: Context, loadParameters: AdLoadParameters) {
        withContext(Dispatchers.Main) {
            if (priceOf(adUnitId) > 0) {
                bannerView = View(context)
                setMediationBannerBackgroundColor()
            }
        }
        standInLoad(0.0)
    }

    override fun destroyBannerAd() {
        bannerView = null
    }

    override fun setMediationBannerBackgroundColor() {
        bannerView?.setBackgroundColor(backgroundColor ?: Color.LTGRAY)
    }

    override fun setMediationBannerRefreshTime() {}

    override fun startAutoRefresh() {}

    override fun stopAutoRefresh() {}
}
