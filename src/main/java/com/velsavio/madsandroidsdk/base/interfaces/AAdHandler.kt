/*
 * Manages one ad format's standard ad units plus an optional post-bid unit: it loads them together
 * as one session and shows whichever ready unit reports the highest revenue. loadAd checks the SDK
 * state and creates any missing units through the subclass's getAdUnitInternal. It then marks
 * every unit's load as unfinished and starts all loads on a background coroutine. The class
 * implements IMediationAdEventListener, so unit outcomes are fed to onAdLoaded and onAdLoadFailed,
 * and the session ends once every unit has reported either outcome. showAd keeps the chosen unit
 * in adBeingUsed until a dismissal or a show failure clears it, and release destroys every unit
 * and drops the listener.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AMediationAd
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses supply getAdUnitInternal, which builds the unit object for a given ad unit id.
 */
internal abstract class AAdHandler : IAdHandler, IMediationAdEventListener {

    /**
     * True from the start of a loading session until every unit has reported or release runs;
     * while it is true, further loadAd calls start no loads.
     */
    private var sessionLoading: Boolean = false
    // Whether the listener has already been told about the outcome of the current session
    private var loadedNotified:Boolean = false
    private var eventListener: IMediationAdEventListener? = null
    /**
     * Shares its backing field with setEventListener, and release sets that field to null, so
     * later callbacks reach no one.
     */
    var adEventListener: IMediationAdEventListener?
        get() = eventListener
        set(value) {
            eventListener = value
        }
    /**
     * Keyed by ad unit id. Entries are only added in prepareAdUnitIds and only removed by release,
     * so an id that leaves the SDK's list keeps its unit until release.
     */
    private val standardAds = mutableMapOf<String, AMediationAd>()
    private var postBidAd: AMediationAd? = null
    /**
     * Set by showAd. It is cleared by onAdDismissed, onAdShowFailed, destroyAd and release, and
     * canShowAd checks it before a new show.
     */
    open var adBeingUsed: AMediationAd? = null

    val standardAdUnits: Map<String, AMediationAd>
        get() = standardAds
    internal val postBidAdUnit: AMediationAd?
        get() = postBidAd
    /**
     * Revenue of the best ready standard unit, ignoring the post-bid unit and writing no logs; 0.0
     * when no standard unit is ready.
     */
    internal val bestAvailableStandardAdRevenue: Double
        get() = selectBestAd(
            includePostBidAds = false,
            logAds = false
        )?.currentAdInfo?.revenue ?: 0.0

    /**
     * Called only for ids that have no unit yet, so each id gets one unit object.
     */
    internal abstract fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAd

    /**
     * An empty list, for example when the SDK has no entry for this format, makes loadAd fail.
     */
    open fun getStandardAdUnitIds(): List<String> =
        MAdsSDK.standardAdUnitIdsPerFormat[getAdFormat()] ?: emptyList()

    private fun prepareAdUnitIds(adUnitIds: List<String>) {
        MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - Preparing AdUnitIds")
        // Without a mediation manager nothing is created and both the map and postBidAd stay as
        // they were.
        val mediationManager = MAdsSDK.mediationManager ?: return
        adUnitIds.forEach {
            // Existing units are kept, so their loaded state carries over between loadAd calls.
            if (standardAds[it] == null) {
                standardAds[it] = getAdUnitInternal(mediationManager, it)
            }
        }
        // If the SDK has no key for this format, postBidAd is left unchanged; only an empty id
        // destroys it.
        MAdsSDK.postBidAdUnitId[getAdFormat()]?.let { postBidAdUnitId ->
            if (postBidAdUnitId.isNotEmpty()) {
                if (postBidAd == null) {
                    postBidAd = getAdUnitInternal(mediationManager, postBidAdUnitId)
                }
            } else {
                postBidAd?.destroyAd()
                postBidAd = null
            }
        }
    }

    /**
     * An id missing from loadStatus counts as unfinished. For example, with two standard units
     * where only one has reported, this returns false.
     */
    private fun allAdsLoaded(): Boolean {
        standardAds.keys.forEach { adUnitId -> if (loadStatus[adUnitId] != true) return false }
        postBidAd?.adUnitId?.let { postBidAdUnitId -> if (loadStatus[postBidAdUnitId] != true) return false }
        return true
    }

    /**
     * Resets both flags so the next loadAd starts a fresh session; loadStatus entries are
     * overwritten when that session starts.
     */
    private fun finishLoadingSession() {
        MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - Finishing loading session - SessionId: $sessionLoading")
        sessionLoading = false
        loadedNotified = false
    }

    /**
     * Refuses while the used unit is showing. onAdShowFailed is sent only when the request comes
     * from a different entry point, so a repeat from the same entry point is dropped silently.
     */
    fun canShowAd(showParameters: AdShowParameters): Boolean {
        adBeingUsed?.let { adUnit ->
            if (adUnit.isShowing()) {
                if (adUnit.currentEntryPointId != showParameters.entryPointId) {
                    eventListener?.onAdShowFailed(
                        MediationAdInfo(),
                        error = "Ad Handler - Unable to Show an Ad while showing another",
                        showParameters.entryPointId
                    )
                }
                return false
            }
        }
        return true
    }

    @Synchronized
    override fun destroyAd() {
        MediationUtils.log(
            LogLevel.DEBUG,
            "${getAdFormat()} - Ad Handler - Destroying Ad"
        )
        adBeingUsed?.destroyAd()
        adBeingUsed = null
    }

    /**
     * Includes the post-bid unit and logs the comparisons; returns 0.0 when nothing is ready.
     */
    override fun getBestAdValue() =
        selectBestAd(
            includePostBidAds = true,
            logAds = true
        )?.currentAdInfo?.revenue ?: 0.0


    @Synchronized
    override fun isLoading() = sessionLoading

    @Synchronized
    override fun isReady(): Boolean {
        standardAds.values.forEach { standardAd ->
            if (standardAd.isReadyInternal()) return true
        }
        postBidAd?.let { postBidAd ->
            if (postBidAd.isReadyInternal()) return true
        }

        return false
    }

    @Synchronized
    override fun isShowing(): Boolean {
        adBeingUsed?.let { adUnit ->
            if (adUnit.isShowing()) return true
        }
        standardAds.values.forEach { standardAd ->
            if (standardAd.isShowing()) return true
        }
        postBidAd?.let { postBidAd ->
            if (postBidAd.isShowing()) return true
        }

        return false
    }

    @Synchronized
    override fun loadAd(loadParameters: AdLoadParameters) {
        // Inside a session, loadedNotified can only be true after a success, because a failure
        // report ends the session at once. The current best ad is re-reported so that a second
        // caller also gets onAdLoaded.
        if (sessionLoading) {
            MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - The loading is already running")
            if (loadedNotified) {
                selectBestAd(
                    includePostBidAds = true,
                    logAds = false
                )?.let {
                    eventListener?.onAdLoaded(it.currentAdInfo)
                }
            }
            return
        }
        if (!MAdsSDK.isInitialized()) {
            eventListener?.onAdLoadFailed(
                MediationAdInfo(),
                error = "${getAdFormat()} - Ad Handler - The MAds SDK has been not initialized."
            )
            return
        }
        val adUnitIds = getStandardAdUnitIds()
        if (adUnitIds.isEmpty()) {
            eventListener?.onAdLoadFailed(
                MediationAdInfo(),
                error = "${getAdFormat()} - Ad Handler - The MAds SDK has been initialized with no AdUnitIds."
            )
            return
        }
        // Units must exist before isShowing and areAllAdsReady inspect them.
        prepareAdUnitIds(adUnitIds)
        if (isShowing()) {
            eventListener?.onAdLoadFailed(
                MediationAdInfo(),
                error = "${getAdFormat()} - Ad Handler - The load Ad can't start while there is an Ad being shown."
            )
            return
        }
        // If every unit is ready, no session starts and the best ad is reported at once. With only
        // some units ready, a full session runs and enqueueAdLoad is called for every unit, the
        // ready ones included.
        if (areAllAdsReady()) {
            MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - All Ads are ready - Loading session hasn't started.")
            selectBestAd(
                includePostBidAds = true,
                logAds = true
            )?.let {
                eventListener?.onAdLoaded(it.currentAdInfo)
            }
            return
        }
        sessionLoading = true
        loadedNotified = false
        // Marking every unit as unfinished before the launch is what makes allAdsLoaded wait for
        // all of them; this also overwrites entries left from an earlier session.
        standardAds.keys.forEach { adUnitId -> loadStatus[adUnitId] = false }
        postBidAd?.let { loadStatus[it.adUnitId] = false }
        MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - Start loading session")
        // Loads run on the Default dispatcher so loadAd returns at once, under this handler's lock
        // so that release cannot clear the units meanwhile; results arrive through the
        // synchronized onAdLoaded and onAdLoadFailed.
        scope.launch {
            synchronized(this@AAdHandler) {
                standardAdUnits.values.forEach { adUnit -> enqueueAdLoad(adUnit) }
                postBidAdUnit?.let { adUnit -> enqueueAdLoad(adUnit) }
            }
        }
    }

    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
        eventListener?.onAdClicked(adInfo, entryPointId)
    }

    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
        // Clearing the unit lets canShowAd allow the next show.
        adBeingUsed = null
        eventListener?.onAdDismissed(adInfo, entryPointId)
    }

    override fun onAdImpressionRegistered(
        adInfo: MediationAdInfo,
        impressionData: ImpressionData,
        entryPointId: String
    ) {
        eventListener?.onAdImpressionRegistered(adInfo, impressionData, entryPointId)
    }

    @Synchronized
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        // Callbacks arriving outside a session, for example after release, are ignored.
        if (sessionLoading) {
            // A failure counts as finished for the session.
            loadStatus[adInfo.adUnitId] = true
            if (allAdsLoaded()) {
                // A failure is reported only if it is the last unit to finish and no success was
                // reported. If both units fail, one onAdLoadFailed goes out with the last error;
                // if A loads and B fails last, nothing more is sent.
                if (!loadedNotified) {
                    loadedNotified = true
                    eventListener?.onAdLoadFailed(MediationAdInfo(), error)
                }
                finishLoadingSession()
            }
        }
    }

    @Synchronized
    override fun onAdLoaded(adInfo: MediationAdInfo) {
        if (sessionLoading) {
            loadStatus[adInfo.adUnitId] = true
            // The first success is reported with that unit's info, which need not be the highest
            // revenue; later successes only record their status.
            if (!loadedNotified) {
                loadedNotified = true
                eventListener?.onAdLoaded(adInfo)
            }
            if (allAdsLoaded()) {
                finishLoadingSession()
            }
        }
    }

    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {
        // Clearing the unit lets canShowAd allow another attempt.
        adBeingUsed = null
        eventListener?.onAdShowFailed(adInfo, error, entryPointId)
    }

    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
        eventListener?.onAdShown(adInfo, entryPointId)
    }

    @Synchronized
    override fun release() {
        MediationUtils.log(
            LogLevel.DEBUG,
            "${getAdFormat()} - Ad Handler - Releasing AdHandler Resources"
        )
        // State is reset before the units are destroyed. A load block launched earlier that takes
        // the lock afterwards finds empty maps and enqueues nothing.
        sessionLoading = false
        loadedNotified = false
        adBeingUsed = null
        eventListener = null
        standardAds.values.forEach { adUnit -> adUnit.destroyAd() }
        standardAds.clear()
        postBidAd?.destroyAd()
        postBidAd = null
        loadStatus.clear()
    }

    @Synchronized
    internal fun setEventListener(newAdEventListener: IMediationAdEventListener) {
        eventListener = newAdEventListener
    }

    @Synchronized
    override fun showAd(showParameters: AdShowParameters) {
        if (!canShowAd(showParameters)) {
            return
        }
        MediationUtils.log(
            LogLevel.DEBUG,
            "${getAdFormat()} - Ad Handler - Showing the Best Ad available"
        )
        selectBestAd(includePostBidAds = true, logAds = true)?.let {
            adBeingUsed = it
            it.showAd(showParameters)
        } ?: eventListener?.onAdShowFailed(
            MediationAdInfo(),
            error = "Ad Handler - No Ad Available to show",
            showParameters.entryPointId
        )
    }

    @Synchronized
    private fun selectBestAd(includePostBidAds: Boolean, logAds: Boolean): AMediationAd? {
        var bestAd: AMediationAd? = null
        fun logIfEnabled(message: String) {
            if (logAds) {
                MediationUtils.log(LogLevel.DEBUG, message)
            }
        }
        for (standardAd in standardAds.values) {
            if (standardAd.isReadyInternal()) {
                bestAd?.let {
                    if (standardAd.currentAdInfo.revenue > it.currentAdInfo.revenue) {
                        logIfEnabled(
                            "${getAdFormat()} - Ad Handler - Comparing Available Standard Ads - Standard AdUnitId: ${standardAd.adUnitId} - ${standardAd.currentAdInfo.revenue} > ${it.adUnitId} - ${it.currentAdInfo.revenue}"
                        )
                        bestAd = standardAd
                    } else {
                        logIfEnabled(
                            "${getAdFormat()} - Ad Handler - Comparing Available Standard Ads - Standard AdUnitId: ${it.adUnitId} - ${it.currentAdInfo.revenue} > ${standardAd.adUnitId} - ${standardAd.currentAdInfo.revenue}"
                        )
                    }
                } ?: run {
                    bestAd = standardAd
                }
            }
        }
        if (includePostBidAds) {
            postBidAd?.let {
                if (it.isReadyInternal()) {
                    bestAd?.let { adUnit ->
                        if (it.currentAdInfo.revenue > adUnit.currentAdInfo.revenue) {
                            logIfEnabled(
                                "${getAdFormat()} - Ad Handler - Comparing Available Post-Bid Ad - Post-Bid AdUnitId: ${it.adUnitId} - ${it.currentAdInfo.revenue} > ${adUnit.adUnitId} - ${adUnit.currentAdInfo.revenue}"
                            )
                            bestAd = it
                        } else {
                            logIfEnabled(
                                "${getAdFormat()} - Ad Handler - Comparing Available Post-Bid Ad - Standard AdUnitId: ${adUnit.adUnitId} - ${adUnit.currentAdInfo.revenue} > ${it.adUnitId} - ${it.currentAdInfo.revenue}"
                            )
                        }
                    } ?: run {
                        bestAd = it
                    }
                }
            }
        }
        logIfEnabled("${getAdFormat()} - Ad Handler - Best Ad Available - AdUnitId: ${bestAd?.adUnitId ?: "No fill"} - Revenue: ${bestAd?.currentAdInfo?.revenue ?: 0.0}")

        return bestAd
    }

    // Per ad unit id: whether its load attempt finished in the current loading session
    private val loadStatus = mutableMapOf<String, Boolean>()
    /**
     * Used only by loadAd, so the load loop runs off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @Synchronized
    private fun areAllAdsReady(): Boolean {
        standardAds.values.forEach {
            if (!it.isReadyInternal()) {
                return false
            }
        }
        postBidAd?.let {
            if (!it.isReadyInternal()) {
                return false
            }
        }
        return true
    }

    /**
     * Each unit gets a new default AdLoadParameters, not the parameters passed to loadAd.
     */
    private fun enqueueAdLoad(adUnit: AMediationAdBase) {
        MediationUtils.log(LogLevel.DEBUG, "${getAdFormat()} - Ad Handler - Load Ad Enqueued - AdUnitId: ${adUnit.adUnitId}")
        adUnit.loadAd(
            AdLoadParameters()
        )
    }
}
