/*
 * Configures and starts the mediation SDK for native callers and reports the start-up result back
 * through two external functions. The privacy setters forward to MAdsSDK immediately and also
 * record the choice in the WrapperDataPolicy enum. startMediation reads that recorded choice to
 * build the data protection policy it passes at start-up, so a policy set after startMediation is
 * not part of that start-up call. Any setters MAdsSDK itself requires before start-up therefore
 * belong before startMediation.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy

object MAdsSDKWrapper {

    private val mediationListener = object : IMediationManagerListener {
        override fun onMediationFailedToInitialize(failureReason: FailureReason, error: String) {
            // The failure message is the reason's enum name, a space-dash-space separator, and the
            // SDK's error text.
            onMediationFailedToInitialize("${failureReason.name} - $error")
        }

        override fun onMediationInitialized() {
            // The qualifier makes the call reach the external function; without it,
            // onMediationInitialized inside this object refers to the override itself and
            // recurses.
            this@MAdsSDKWrapper.onMediationInitialized()
        }
    }

    /**
     * The mutable constructor properties make the enum entries process-wide state.
     * setDataProtectionPolicy keeps at most one entry enabled, and with none enabled
     * NoDataProtectionPolicy is used.
     */
    private enum class WrapperDataPolicy(private var consent: Boolean, private var enabled: Boolean) {
        GDPR(false, false),
        DoNotSell(true, false);

        companion object {
            internal fun getDataProtectionPolicy(): DataProtectionPolicy {
                // firstOrNull follows declaration order, but since at most one entry is enabled
                // the result is that single entry or null.
                val enabledPolicy: WrapperDataPolicy? = entries.firstOrNull { it.enabled }
                return if (enabledPolicy == null) {
                    NoDataProtectionPolicy()
                } else {
                    when (enabledPolicy) {
                        GDPR -> DataProtectionPolicyGDPR(enabledPolicy.consent)
                        DoNotSell -> DataProtectionPolicyDoNotSell(enabledPolicy.consent)
                    }
                }
            }

            internal fun setDataProtectionPolicy(dataProtectionPolicy: WrapperDataPolicy, consent: Boolean) {
                // Every entry is disabled first, so the last setter call wins. For example,
                // calling GDPR with true and then DoNotSell with false leaves only DoNotSell
                // enabled, with consent false.
                entries.forEach { it.enabled = false }
                dataProtectionPolicy.enabled = true
                dataProtectionPolicy.consent = consent
            }
        }
    }

    private external fun onMediationFailedToInitialize(error: String)

    private external fun onMediationInitialized()

    @JvmStatic
    fun isInitialized(): Boolean {
        return MAdsSDK.isInitialized()
    }

    @JvmStatic
    fun setDoNotSellDataProtection(optOut: Boolean) {
        // The optOut flag is stored as the DoNotSell consent value and also sent to the SDK
        // unchanged.
        WrapperDataPolicy.setDataProtectionPolicy(WrapperDataPolicy.DoNotSell, optOut)
        MAdsSDK.setDoNotSellDataProtectionPolicy(optOut)
    }

    @JvmStatic
    fun setGDPRDataProtection(optIn: Boolean) {
        WrapperDataPolicy.setDataProtectionPolicy(WrapperDataPolicy.GDPR, optIn)
        MAdsSDK.setGDPRDataProtectionPolicy(optIn)
    }

    @JvmStatic
    fun setLoggingDebug(debugLogs: Boolean) {
        MAdsSDK.setLoggingDebug(debugLogs)
    }

    @JvmStatic
    fun setSegment(segmentName: String, segments: Map<String, String>) {
        MAdsSDK.setSegment(segmentName, segments)
    }

    @JvmStatic
    fun setTestMode(deviceIds: Array<String>) {
        MAdsSDK.setTestMode(deviceIds.toList())
    }

    @JvmStatic
    fun setUserId(userId: String) {
        MAdsSDK.setUserId(userId)
    }

    @JvmStatic
    fun showMediationDebugger() {
        MAdsSDK.showMediationDebugger()
    }

    @JvmStatic
    fun startMediation(
        mediation: Int,
        childrenProtection: Int,
        appKey: String?,
        contentRating: Int,
        standardInterstitialAdUnitIds: Array<String>,
        postBidInterstitialAdUnitId: String?,
        standardRVAdUnitIds: Array<String>,
        postBidRVAdUnitId: String?,
        bannerAdUnitIds: Array<String>,
        preloadEnabled: Boolean,
        segmentName: String?,
        segments: Map<String, String>?
    ) {
        // An unknown mediation id skips MAdsSDK.startMediation entirely and reports a fixed
        // failure message through the native failure callback instead.
        MAdsWrapperUtils.MAdsWrapperMediation.getMadsMediationById(mediation)?.let {
            MAdsSDK.startMediation(
                it,
                WrapperDataPolicy.getDataProtectionPolicy(),
                MediationInitParameters
                    .Builder()
                    .setAppKey(appKey)
                    .setChildrenPrivacyProtection(
                        when (childrenProtection) {
                            // Maps the integer to a tri-state value: 0 gives false, 1 gives true,
                            // and any other value (for example -1) gives null.
                            0 -> false
                            1 -> true
                            else -> null
                        }
                    )
                    .setContentRating(ContentRating.getContentRatingFromId(contentRating))
                    .setInterstitialStandardAdUnitIds(standardInterstitialAdUnitIds.toList())
                    .setInterstitialPostBidAdUnitId(postBidInterstitialAdUnitId)
                    .setRewardedVideoStandardAdUnitIds(standardRVAdUnitIds.toList())
                    .setRewardedVideoPostBidAdUnitId(postBidRVAdUnitId)
                    .setBannerAdUnitIds(bannerAdUnitIds.toList())
                    .setGoogleAdMobPreload(preloadEnabled)
                    .setSegment(segmentName, segments)
                    .build(),
                mediationListener
            )
        } ?: run {
            onMediationFailedToInitialize("Mediation not supported by MAds SDK.")
        }
    }
}
