/*
 * initialize starts a mediation: it raises isInitializing, copies the policy, debug flag, user id,
 * test devices and segment that MAdsSDK kept into the adapter, then calls mediationInitialize. Its
 * callback clears isInitializing, sets isInitialized only on a null error, logs, and tells the
 * listener. Setting dataProtectionPolicy at any time forwards a GDPR opt-in or a do-not-sell
 * opt-out to the handler. The adapter's factories make each format's ad unit with the listener the
 * caller gives.
 */
package com.velsavio.madsandroidsdk.base.manager

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyHandler
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Base of every mediation adapter (a Kotlin object that MAdsSDK finds through its INSTANCE field).
 * It starts its mediation, hands it the settings MAdsSDK kept, and makes the ad units.
 */
abstract class AMediationManager(val mediation: Mediation) {

    /**
     * True from the start of initialize until mediationInitialize calls back; stays true if it
     * never does.
     */
    var isInitializing: Boolean = false
        private set

    /**
     * Set only in the start callback; a failed start leaves it false.
     */
    var isInitialized: Boolean = false
        private set

    /**
     * Declared above dataProtectionPolicy, so it exists before any setter call; the initial
     * NoDataProtectionPolicy goes to the backing field without the setter.
     */
    private val dataProtectionPolicyHandler = DataProtectionPolicyHandler(this)

    /**
     * Applied to the networks through the DataProtectionPolicyHandler as soon as it is set.
     */
    var dataProtectionPolicy: DataProtectionPolicy = NoDataProtectionPolicy()
        set(value) {
            field = value
            // Only GDPR and do-not-sell policies reach the handler; setting NoDataProtectionPolicy
            // stores it but sends nothing to the networks.
            when (value) {
                is DataProtectionPolicyGDPR -> dataProtectionPolicyHandler.setGDPRDataPolicyConsent(value.optIn)
                is DataProtectionPolicyDoNotSell -> dataProtectionPolicyHandler.setDoNotSellDataPolicyConsent(value.optOut)
                else -> {}
            }
        }

    /**
     * Hands the mediation the settings kept by MAdsSDK, then starts it; the listener hears the
     * outcome.
     */
    internal fun initialize(parameters: MediationInitParameters, listener: IMediationManagerListener) {
        // Raised before the settings calls, so isInitializing is already true while they run.
        isInitializing = true
        // Assigned through the setter, so a GDPR or do-not-sell policy kept by MAdsSDK is applied
        // before the start.
        dataProtectionPolicy = MAdsSDK.dataProtectionPolicy
        setLoggingDebug(MAdsSDK.debugLogs)
        // A null user id or device id list skips the call; setTestNetwork is never called here.
        MAdsSDK.userId?.let { setUserId(it) }
        MAdsSDK.deviceIds?.let { setTestMode(it) }
        // Segments go only with a segment name; a null segment map becomes empty.
        parameters.segmentName?.let { segmentName -> setSegment(segmentName, parameters.segments.orEmpty()) }
        mediationInitialize(parameters) { error ->
            isInitializing = false
            // Flags change before the listener runs, so a listener reading isInitialized sees the
            // outcome; an error such as "timeout" leaves it false.
            isInitialized = error == null
            if (error == null) {
                MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONMEDIATIONINITIALIZED, mediation.name)
                listener.onMediationInitialized()
            } else {
                MediationUtils.logFromMessages(LogLevel.ERROR, LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, error)
                // Every adapter error is reported as MediationInitializationFailed; the other
                // reasons come from elsewhere.
                listener.onMediationFailedToInitialize(FailureReason.MediationInitializationFailed, error)
            }
        }
    }

    /**
     * Starts the mediation SDK; onComplete gets null on success, else the error.
     */
    protected abstract fun mediationInitialize(parameters: MediationInitParameters, onComplete: (error: String?) -> Unit)

    abstract fun setLoggingDebug(debugLogs: Boolean)

    abstract fun setSegment(segmentName: String, segments: Map<String, String>)

    abstract fun setTestMode(deviceIds: List<String>)

    abstract fun setTestNetwork(network: String?)

    abstract fun setUserId(userId: String)

    abstract fun showDebugger()

    /**
     * Each factory makes a unit for one ad unit id that reports to the given listener; the
     * listener type fixes the extra events the format gets.
     */
    abstract fun getInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener): IMediationAdInterstitial

    abstract fun getRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener): IMediationAdRewardedVideo

    abstract fun getBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdBanner
}
