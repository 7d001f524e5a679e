package com.velsavio.madsandroidsdk.base

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.base.interfaces.AMediationAdBase.AdState
import com.velsavio.madsandroidsdk.base.interfaces.AMediationAdBasePostBidRetry
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class AMediationAd (adUnitId: String, listener: IMediationAdEventListener) : AMediationAdBasePostBidRetry (adUnitId, listener) {

    var loadJob: Job? = null

    open suspend fun preLoad(context: Context, loadParameters: AdLoadParameters) {}
    open suspend fun showSurface(context: Context, showParameters: AdShowParameters) {}

    /**
     * Destroy the loaded ad
     */
    @Synchronized
    override fun destroyAd() {

        // A load in progress holds its queue slot until its result, which the cancel below stops
        if (isLoading()) MediationAdLoadQueue.releaseLoadProcess(adFormat)

        // Set Created State
        adCurrentState = AdState.Created

        // Reset load fail timer & Cancel the load job
        resetTimer()
        // Cancelled so the mediation load does not write into the fields reset below.
        loadJob?.cancel()
        loadJob = null

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.DESTROYAD, adFormat.name, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)
        requestId = ""
        currentLoadParams = null
        currentShowParams = null
        currentLoadedAdInfo = MediationAdInfo(adUnitId)

        // Mediation-specific destroy logic
        coroutineIO.launch {
            // The network-specific teardown runs on IO after the shared fields are cleared, so it
            // must not rely on them.
            mediationDestroyAd()
        }
    }

    /**
     * Returns if the Ad is ready to show.
     */
    override fun isReady() : Boolean {
        // Internal checks call isReadyInternal directly, which keeps this debug log to outside
        // callers.
        val isReady = isReadyInternal()
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - IsReady: $isReady")
        return isReady
    }

    /**
     * Load an Ad for the chosen Ad Unit Id.
     * Private function which checks if it can load, and if so calls the the Mediation's implementation of the Ad Load
     */
    @Synchronized
    private fun loadAdInternal(loadParameters: AdLoadParameters) {

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.LOADAD, adFormat.name, getCompleteAdUnitIdInfoForLog(MediationAdInfo(this)))
        if (loadParameters.retryCounter > 0) {
            if (!isPostBidAdUnit()) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "$adFormat - Loading Retry - AdUnitId: $adUnitId - Attempt: ${loadParameters.retryCounter} - Limit: ${Configs.standardAdUnitRetryLimit}"
                )
            }
        }

        // Check if initialized
        if (!mediationManager.isInitialized) {
            // loadRetry is false, so an uninitialised mediation gets no retry.
            // internalOnAdLoadFailed still releases the queue slot.
            return internalOnAdLoadFailed(MediationAdInfo(this), loadRetry = false, error = " The Mediation is not initialised yet")
        }

        // Check is already loading
        else if (isLoading()) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - Already loading an Ad. Current State: $currentState")
            // The enqueued load already holds a queue slot, but the load in progress releases its
            // own slot only when it finishes. Without this release, the slot taken here would
            // never be freed.
            MediationAdLoadQueue.releaseLoadProcess(adFormat)
            return
        }

        // Check if showing
        else if (isShowing()) {
            return internalOnAdLoadFailed(MediationAdInfo(this), loadRetry = false, error = " The Mediation can't load a new ad while it is still showing another")
        }

        // Check if ready. If already ready, report the loaded Ad again
        else if (isReadyInternal()) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - Ad already ready to show - IsReady: ${isReadyInternal()}")
            // Reports the ad that is already loaded again. internalOnAdLoaded also releases the
            // queue slot that this call holds.
            internalOnAdLoaded(currentLoadedAdInfo)
            return
        }

        // Set loading state and load params
        adCurrentState = AdState.Loading
        // A new id for each load attempt. onAdLoaded replaces it, and a failure clears it.
        requestId = generateRequestId()
        currentLoadParams = loadParameters
        currentLoadedAdInfo = MediationAdInfo(this)
        currentShowParams = null

        // Set Fail timeout
        val timerTime = Configs.loadAdTimeout
        // On timeout, onAdLoadFailed acts only while the state is still Loading, so a load that
        // finished first is left alone. The job is cancelled first, while onAdLoadFailed has not
        // yet cleared it, so a late mediationLoadAd cannot report again.
        setAdTaskTimer(timerTime) {
            loadJob?.cancel()
            onAdLoadFailed(MediationAdInfo(this), " The adapter failed due to load timeout")
            loadJob = null
        }

        // Run Load Function (via IO -> Mediation implementation)
        val context = MediationUtils.context
        if (context != null) {
            // The job is kept so that destroyAd and the load timeout can cancel it.
            loadJob = coroutineIO.launch {
                // Post Bid revenue floor check
                if (isPostBidAdUnit()) {
                    // A floor of zero or below cannot be scaled by the retry counter. The load
                    // fails through onAdLoadFailed, which goes on to the retry path.
                    if (postBidBaseRevenueFloor > 0) {
                        calculateAndSetMediationPostBidRevenueFloor(loadParameters.retryCounter)
                    } else {
                        onAdLoadFailed(MediationAdInfo(this@AMediationAd), " Invalid Post-Bid Revenue Floor - Value: $postBidBaseRevenueFloor")
                        return@launch
                    }
                }
                preLoad(context, loadParameters)
                mediationLoadAd(context, loadParameters)
            }
        }
        else {
            onAdLoadFailed(MediationAdInfo(this), " Context not available")
        }
    }

    /**
     * Loads an Ad. Adds the function to the Queue
     */
    @Synchronized
    override fun loadAd(loadParameters: AdLoadParameters) {
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Waiting - Load waiting for an available Load slot - AdUnitId: $adUnitId")
        MediationAdLoadQueue.enqueueLoadProcess(adFormat, loadParameters.highPriority) {
            // Calls the Load Ad on a new thread
            coroutineIO.launch {
                // loadAdInternal is synchronized and runs on IO, so the queue callback never waits
                // on this object's lock.
                loadAdInternal(loadParameters)
            }
        }
    }

    /**
     * Shows the Ad for the chosen Ad Unit Id
     */
    @Synchronized
    override fun showAd(showParameters: AdShowParameters) {

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SHOWAD, adFormat.name, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)
        val entryPointId = showParameters.entryPointId

        // Check if already Displaying
        if (isShowing()) {

            // If already displaying Ad from an entry point but now trying to show for another one, do not allow show and indicate failure
            if (currentEntryPointId != entryPointId) {
                // Failure is reported against the new entry point only; the ad being displayed
                // keeps its state.
                coroutineMain.launch {
                    adEventListener.onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", entryPointId)
                }
            }

            // If already displaying Ad for the same entry point, do nothing
            else {
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Showing - The ad is already being displayed.")
            }

            return
        }
        // Check if any Ad loaded
        else if (!isReadyInternal()) {
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", entryPointId)
            return
        }

        // Set Show Parameters for Context/Activity
        adCurrentState = AdState.Displaying
        currentShowParams = showParameters

        // Call Mediation's proper Show function
        val context = MediationUtils.context
        if (context != null) {
            // An Activity context gets the show parameters on IO. Any other context takes the
            // overload without parameters on the main thread.
            if (context is Activity) {
                coroutineIO.launch {
                    mediationShowAd(context, showParameters)
                }
            }
            else {
                coroutineMain.launch {
                    mediationShowAd(context)
                }
            }
        }
        else {
            onAdShowFailed(currentLoadedAdInfo, " Context not available", entryPointId)
        }
    }

    /**
     * Callback of Ad Loaded
     */
    @Synchronized
    fun onAdLoaded(adInfo: MediationAdInfo) {

        // Check if loading
        if (currentState != AdState.Loading) {
            // Late or duplicate callbacks after a timeout, destroy or earlier result are ignored,
            // because the state is no longer Loading.
            return
        }

        // Set Ready State
        adCurrentState = AdState.Ready

        // Reset load fail timer
        resetTimer()

        // Set Request Id
        requestId = generateRequestId()

        // Clear the load job and set loaded ad info
        loadJob = null
        currentLoadedAdInfo = adInfo

        // Notify Mediation: Ad Loaded
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADLOADED, adFormat.name, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), adInfo.networkName, adInfo.revenue.toString())
        internalOnAdLoaded(adInfo)
    }

    // Called when an Ad fails to load, including on load timeout
    @Synchronized
    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) {

        // Check if loading
        if (currentState != AdState.Loading) {
            // Same guard as onAdLoaded: only the first result of the current load counts.
            return
        }

        // Set Failed State
        adCurrentState = AdState.Failed

        // Reset load fail timer
        resetTimer()

        // Reset Request Id and Load Params
        requestId = ""
        loadJob = null

        // Set loaded ad info
        currentLoadedAdInfo = adInfo

        // Internal Ad Load Failed (retry/backoff logic and release queue)
        internalOnAdLoadFailed(adInfo, loadRetry = true, error = error)
    }

    @Synchronized
    fun onAdShowFailed(adInfo: MediationAdInfo, error: String?, entryPointId: String? = null) {

        MediationUtils.logFromMessages(LogLevel.WARN, LogMessages.ONADSHOWFAILED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, error ?: "", currentEntryPointId)

        // Set Failed State
        adCurrentState = AdState.Failed

        // Notify Mediation: Ad Show Failed
        currentLoadedAdInfo = adInfo
        @Suppress("NAME_SHADOWING")
        val error = error ?: "Unable to show the Ad - No given error from mediation."
        coroutineMain.launch {
            // An explicit entryPointId wins. Otherwise the current entry point is reported.
            adEventListener.onAdShowFailed(adInfo, error, entryPointId ?: currentEntryPointId)
        }
    }

    /**
     * Callback of Ad Clicked
     */
    fun onAdClicked(adInfo: MediationAdInfo) {

        // Notify Mediation: Ad Clicked
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADCLICKED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, currentEntryPointId)
        coroutineMain.launch {
            adEventListener.onAdClicked(adInfo, currentEntryPointId)
        }
    }

    /**
     * Callback of Ad Shown
     */
    @Synchronized
    fun onAdShown(adInfo: MediationAdInfo) {

        // Check if showing
        if (currentState != AdState.Displaying) {
            return
        }

        // Notify Mediation: Ad Shown
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWN, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, currentEntryPointId)

        // Set Displayed State
        adCurrentState = AdState.Displayed
        currentLoadedAdInfo = adInfo
        coroutineMain.launch {
            adEventListener.onAdShown(adInfo, currentEntryPointId)
        }
    }

    /**
     * Callback of Ad Dismissed
     */
    @Synchronized
    fun onAdDismissed(adInfo: MediationAdInfo) {

        // Notify Mediation: Ad Dismissed
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADDISMISSED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, currentEntryPointId)

        // Set Dismissed State
        adCurrentState = AdState.Dismissed

        // Notify Mediation: Ad Dismissed
        coroutineMain.launch {
            adEventListener.onAdDismissed(adInfo, currentEntryPointId)
        }
    }

    /**
     * Callback of Ad Revenue Paid
     */
    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) {

        // Notify Mediation: Ad Revenue Paid
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADIMPRESSIONREGISTERED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.networkName, "$currency $revenue", currentEntryPointId)
        coroutineMain.launch {
            val impressionData = ImpressionData(currency, revenue)
            // Both objects carry the revenue, so later logs and callbacks that use
            // currentLoadedAdInfo see the paid value.
            currentLoadedAdInfo.revenue = revenue
            adInfo.revenue = revenue
            adEventListener.onAdImpressionRegistered(adInfo, impressionData, currentEntryPointId)
        }
    }

    @Synchronized
    private fun internalOnAdLoaded(adInfo: MediationAdInfo) {

        // Notify Mediation: Ad Loaded
        coroutineMain.launch {
            // The listener is notified before the slot is released, so the next queued load starts
            // only after this result is delivered.
            adEventListener.onAdLoaded(adInfo)

            // Post Bid - Refresh Revenue Floor
            refreshPostBidAdUnitBaseRevenueFloor()

            // Release the slot for another Ad Load operation
            MediationAdLoadQueue.releaseLoadProcess(adFormat)
        }
    }

    @Synchronized
    private fun internalOnAdLoadFailed(adInfo: MediationAdInfo, loadRetry: Boolean, error: String?) {

        // Notify mediation: Ad Load Failed
        val errorMessage = error ?: " No Ad returned from the mediation."
        MediationUtils.logFromMessages(LogLevel.WARN, LogMessages.ONADLOADFAILED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), errorMessage)
        coroutineMain.launch {
            // The log above uses a different default text from the one the listener receives.
            @Suppress("NAME_SHADOWING")
            val error = error ?: "Unable to load the Ad - No given error from mediation."
            adEventListener.onAdLoadFailed(adInfo, error)

            // Standard retry and post-bid re-start
            if (loadRetry) {
                // After destroyAd, currentLoadParams is null, so a retry uses default parameters.
                loadAdRetry(currentLoadParams ?: AdLoadParameters())
            }

            // Release the slot for another Ad Load operation
            MediationAdLoadQueue.releaseLoadProcess(adFormat)
        }
    }
}
