package com.velsavio.madsandroidsdk

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adunit.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adunit.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adunit.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.factory.MediationFactory
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils.log
import com.velsavio.madsandroidsdk.utils.MediationUtils.logFromMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils.setLoggerLevel
import com.velsavio.oneringandroid.logger.LogLevel

import java.util.LinkedHashMap

object MAdsSDK {
    /**
     * Keeps the reference of the instantiated mediation for all the static method calls instead of creating it every time.
     */
    internal var mediationManager: AMediationManager? = null
        private set

    /**
     * Keeps the data protection policy set for the SDK. It is a no data protection policy by default.
     */
    internal var dataProtectionPolicy: DataProtectionPolicy = NoDataProtectionPolicy()
        /**
         * Stays NoDataProtectionPolicy until a policy setter runs or a start finds an adapter.
         */
        private set

    /**
     * Keeps the ChildrenOnlineProtectionPolicy set for the SDK.
     */
    internal var childrenOnlineProtectionPolicy: Boolean? = null
        private set

    /**
     * Keeps the userId to be set after the SDK is initialized.
     */
    internal var userId: String? = null
        private set

    /**
     * Keeps the debug logs to be set after the SDK is initialized.
     */
    internal var debugLogs: Boolean = false
        private set

    /**
     * Keeps the devices ids to be set for testing after the SDK is initialized.
     */
    internal var deviceIds: List<String>? = null
        private set

    /**
     * AdUnitIds used for Standard Bids AdUnits
     */
    internal var standardAdUnitIdsPerFormat: Map<AdFormat, List<String>> = LinkedHashMap()
        private set

    /**
     * AdUnitIds used for Post Bids AdUnits
     */
    internal var postBidAdUnitId: Map<AdFormat, String> = LinkedHashMap()
        private set

    /**
     * Synchronized single instance initialization of a mediation.
     * @param mediation The mediation to be used.
     * @param mediationManagerListener Listener for notifications of events related with mediation.
     */
    @Synchronized
    private fun initialize(
        mediation: Mediation,
        dataProtectionPolicy: DataProtectionPolicy,
        parameters: MediationInitParameters,
        mediationManagerListener: IMediationManagerListener
    ) {
        mediationManager?.let { manager ->
            when {
                // A second start while one is still running returns without calling this listener
                // at all; only the first caller's listener reaches the manager.
                manager.isInitializing ->
                    return

                // Once initialized, a repeat start with the same mediation reports success
                // straight away, while a different mediation is refused and the existing manager
                // is kept.
                manager.isInitialized -> {
                    if (mediation == manager.mediation) {
                        logFromMessages(
                            LogLevel.DEBUG,
                            LogMessages.ONMEDIATIONINITIALIZED,
                            mediation.name
                        )
                        mediationManagerListener.onMediationInitialized()
                    } else {
                        val reason = "The MAds SDK has already initialized using another " +
                                "mediation."
                        logFromMessages(
                            LogLevel.DEBUG,
                            LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                            mediation.name,
                            reason
                        )
                        mediationManagerListener.onMediationFailedToInitialize(
                            FailureReason.MediationAlreadyInitialized, reason
                        )
                    }
                    return
                }
            }
        }

        // Set only when the looked-up value really is an AMediationManager; a field holding
        // anything else counts as not found.
        var isSuccessful = false
        val mediationManagerClassName = MediationFactory.getMediationClassName(mediation)

        // The mediation adapter is looked up by reflection through its INSTANCE field;
        // a missing adapter leaves the current manager untouched.
        try {
            // Any exception from the lookup, such as a missing class or field, is swallowed and
            // handled as a not-found adapter below.
            val mediationManagerClass = Class.forName(mediationManagerClassName)
            val field = mediationManagerClass.getDeclaredField("INSTANCE")
            val value = field.get(null)
            if (value is AMediationManager) {
                isSuccessful = true
                mediationManager = value
            }
        } catch (e: Exception) {
        }

        // Policy and ad unit ids are stored only when an adapter was found; on failure the earlier
        // values remain.
        if (isSuccessful) {
            // The policy passed here replaces one set earlier through setGDPRDataProtectionPolicy
            // or setDoNotSellDataProtectionPolicy.
            mediationManager?.let { manager ->
                this.dataProtectionPolicy = dataProtectionPolicy
                childrenOnlineProtectionPolicy = parameters.childrenProtectionEnabled
                standardAdUnitIdsPerFormat = parameters.standardAdUnitIds
                postBidAdUnitId = parameters.postBidAdUnitId
                standardAdUnitIdsPerFormat.forEach { entry ->
                    log(
                        LogLevel.DEBUG,
                        "MAds SDK - ${entry.key} - Setting Standard AdUnitIds: ${
                            entry.value.joinToString(", ")
                        }"
                    ).also {
                        // A post-bid id is logged only for formats that also appear among the
                        // standard ad unit ids.
                        postBidAdUnitId[entry.key]?.let { postBidAdId ->
                            log(
                                LogLevel.DEBUG,
                                "MAds SDK - ${entry.key} - Setting Post-Bid AdUnitId: $postBidAdId"
                            )
                        }
                    }
                }
                // Runs while this object's lock is held, so other synchronized calls here wait
                // until it returns.
                manager.initialize(parameters, mediationManagerListener)
            }
        } else {
            val reason = "MAds ${mediation.name} Mediation Adapter not found."
            logFromMessages(
                LogLevel.ERROR,
                LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                mediation.name,
                reason
            )
            mediationManagerListener.onMediationFailedToInitialize(
                FailureReason.MediationNotAvailable,
                reason
            )
        }
    }

    /**
     * Synchronized static initialization of a concrete AdUnit.
     * @param adEventListener Listener for notifications of events related with Banner ads.
     * @return a static instance of the corresponding AdHandler
     */
    @Synchronized
    fun getBannerAdHandler(adEventListener: IMediationAdBannerEventListener): IBannerAdHandler {
        // Every caller gets the same shared handler object, whichever listener was passed.
        BannersAdHandler.setEventListener(adEventListener)
        return BannersAdHandler
    }

    /**
     * Synchronized static initialization of a concrete AdUnit.
     * @param adEventListener Listener for notifications of events related with Interstitial ads.
     * @return a static instance of the corresponding AdHandler
     */
    @Synchronized
    fun getInterstitialAdHandler(adEventListener: IMediationAdEventListener): IInterstitialAdHandler {
        InterstitialsAdHandler.setEventListener(adEventListener)
        return InterstitialsAdHandler
    }

    /**
     * Get initialized mediation name.
     * @return mediation name.
     */
    fun getMediationName(): String {
        // Empty when no mediation manager has been set yet.
        return mediationManager?.mediation?.mediationName.orEmpty().also { mediationName ->
            logFromMessages(LogLevel.DEBUG, LogMessages.GETMEDIATIONNAME, mediationName)
        }
    }

    /**
     * Synchronized static initialization of a concrete AdUnit.
     * @param adEventListener Listener for notifications of events related with Rewarded ads.
     * @return a static instance of the corresponfing AdHandler
     */
    @Synchronized
    fun getRewardedVideoAdHandler(adEventListener: IMediationAdRewardedVideoEventListener): IRewardedVideoAdHandler {
        RewardedVideosAdHandler.setEventListener(adEventListener)
        return RewardedVideosAdHandler
    }

    /**
     * Synchronized check of the mediation state.
     * @return if the mediation instance has been initialized.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Synchronized
    fun isInitialized(): Boolean {
        // False until an adapter has been found and reports itself initialized.
        val initializedValue = mediationManager?.isInitialized ?: false
        logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ISINITIALIZED,
            initializedValue.toString()
        )
        return initializedValue
    }

    /**
     * Method to set the CCPA Do Not Sell opt out.
     * @param optOut is the opt out value.
     */
    fun setDoNotSellDataProtectionPolicy(optOut: Boolean) {
        val ccpa = DataProtectionPolicyDoNotSell(optOut)
        // Applied to the manager if one exists and always stored; a later successful start
        // replaces it with the policy passed to startMediation.
        mediationManager?.let { manager ->
            manager.dataProtectionPolicy = ccpa
        }
        dataProtectionPolicy = ccpa
    }

    /**
     * Method to set the GDPR consent status.
     * @param optIn is the given consent value.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun setGDPRDataProtectionPolicy(optIn: Boolean) {
        val gdpr = DataProtectionPolicyGDPR(optIn)
        // Same rule as the Do Not Sell setter: always stored, replaced on a later successful
        // start.
        mediationManager?.let { manager ->
            manager.dataProtectionPolicy = gdpr
        }
        dataProtectionPolicy = gdpr
    }

    /**
     * Synchronized method to set the logging debug mode.
     */
    @Synchronized
    fun setLoggingDebug(debugLogs: Boolean) {
        MAdsSDK.debugLogs = debugLogs
        // Only DEBUG and INFO are used, so turning debug off always lands on INFO.
        if (debugLogs) {
            setLoggerLevel(LogLevel.DEBUG)
            logFromMessages(LogLevel.DEBUG, LogMessages.SETLOGGINGDEBUG)
        } else {
            setLoggerLevel(LogLevel.INFO)
        }
        // Before a manager exists only the stored flag and the logger level change.
        mediationManager?.setLoggingDebug(debugLogs)
    }

    fun setSegment(segmentName: String, segments: Map<String, String>) {
        // Not stored, so a call made before a manager exists has no effect on the mediation.
        mediationManager?.setSegment(segmentName, segments)
    }

    /**
     * Method to set the test mode to be activated.
     * @param deviceIds are the IDs of the test devices getting test ads.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun setTestMode(deviceIds: List<String>) {
        // Stored even with no manager yet; forwarded only when one exists.
        MAdsSDK.deviceIds = deviceIds
        mediationManager?.setTestMode(deviceIds)
    }

    /**
     * Method to set the test network to receive specific test ads.
     * @param network is the network to be tested.
     */
    internal fun setTestNetwork(network: String?) {
        // Like setSegment, nothing is kept when no manager exists.
        mediationManager?.setTestNetwork(network)
    }

    /**
     * Method to set the userId to be used.
     * @param userId is the unique identifier for each user.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun setUserId(userId: String) {
        // Same as setTestMode: always stored, forwarded only to an existing manager.
        MAdsSDK.userId = userId
        mediationManager?.setUserId(userId)
    }

    /**
     * Method to open the mediation debugger.
     */
    fun showMediationDebugger() {
        mediationManager?.showDebugger()
    }

    /**
     * Synchronized method to start/share the instance of a mediation.
     * @param mediation The mediation to be used.
     * @param mediationManagerListener Listener for notifications of events related with mediation.
     */
    @Synchronized
    fun startMediation(
        mediation: Mediation,
        dataProtectionPolicy: DataProtectionPolicy,
        initParameters: MediationInitParameters,
        mediationManagerListener: IMediationManagerListener
    ) {
        logFromMessages(
            LogLevel.INFO,
            LogMessages.STARTMEDIATION,
            mediation.name,
            "RELEASE",
            "3.0.1"
        )
        // initialize also locks this object; the lock is reentrant, so calling it from here cannot
        // deadlock.
        initialize(mediation, dataProtectionPolicy, initParameters, mediationManagerListener)
    }
}
