/*
 * Stand-in for the MAds mediation adapter of AppLovin MAX and the ad networks behind it (an ad
 * service that can't be had here). MAdsSDK finds it by MediationFactory's class name through its
 * INSTANCE field. It starts once given an SDK key and keeps the settings it is handed; its ad
 * units (StandInAdUnits.kt) fill or not, and at which revenue, as their ad unit id says.
 */
package com.velsavio.madsandroidsdk.mediations.max

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils

object MaxMediationManager : AMediationManager(Mediation.Max) {

    // The settings handed on to the networks
    var userId: String? = null
        private set
    var testDeviceIds: List<String> = emptyList()
        private set
    var segments: Map<String, Map<String, String>> = emptyMap()
        private set
    var testNetwork: String? = null
        private set
    var verboseLogging: Boolean = false
        private set

    override fun setLoggingDebug(debugLogs: Boolean) {
        verboseLogging = debugLogs
    }

    override fun setSegment(segmentName: String, segments: Map<String, String>) {
        this.segments += segmentName to segments.toMap()
    }

    override fun setTestMode(deviceIds: List<String>) {
        testDeviceIds = deviceIds.toList()
    }

    override fun setTestNetwork(network: String?) {
        testNetwork = network
    }

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    // The mediation answers on the main thread, as a network SDK does
    override fun mediationInitialize(parameters: MediationInitParameters, onComplete: (error: String?) -> Unit) {
        val appKey = parameters.appKey
        Handler(Looper.getMainLooper()).post {
            onComplete(if (appKey.isNullOrBlank()) "No SDK key given" else null)
        }
    }

    override fun showDebugger() {
        val context = MediationUtils.context ?: return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, "${mediation.mediationName} Mediation Debugger", Toast.LENGTH_LONG).show()
        }
    }

    override fun getInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener): IMediationAdInterstitial =
        StandInInterstitial(adUnitId, adEventListener)

    override fun getRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener): IMediationAdRewardedVideo =
        StandInRewardedVideo(adUnitId, adEventListener)

    override fun getBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdBanner =
        StandInBanner(adUnitId, adEventListener)
}
