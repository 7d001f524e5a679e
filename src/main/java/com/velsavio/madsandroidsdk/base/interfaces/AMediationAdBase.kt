package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * State, parameters and coroutine scopes shared by every ad unit. The mediation adapter implements
 * the mediation* functions against its network SDK.
 */
abstract class AMediationAdBase(
    override val adUnitId: String,
    protected val adEventListener: IMediationAdEventListener
) : IMediationAd {

    enum class AdState {
        Created,
        Loading,
        Ready,
        Failed,
        Displaying,
        Displayed,
        Hidden,
        Dismissed
    }

    var currentState: AdState = AdState.Created
        private set

    // The state before the last change, so a show can tell a re-show of a hidden banner
    var previousState: AdState = AdState.Created
        private set

    protected var adCurrentState: AdState
        get() = currentState
        set(value) = setAdCurrentState(value)

    // Id of the current load; empty when none is loaded
    var requestId: String = ""
        protected set

    protected var currentLoadParams: AdLoadParameters? = null
    protected var currentShowParams: AdShowParameters? = null
    protected var currentLoadedAdInfo: MediationAdInfo = MediationAdInfo(adUnitId)

    val currentAdInfo: MediationAdInfo
        get() = currentLoadedAdInfo

    // Entry point of the show in progress; empty when none
    val currentEntryPointId: String
        get() = currentShowParams?.entryPointId ?: ""

    // Units exist only once MAdsSDK has found its mediation adapter
    protected val mediationManager: AMediationManager
        get() = MAdsSDK.mediationManager!!

    protected val coroutineIO = CoroutineScope(SupervisorJob() + Dispatchers.IO + AdCoroutineExceptionHandler(CoroutineExceptionHandler, this))
    protected val coroutineMain = CoroutineScope(SupervisorJob() + Dispatchers.Main + AdCoroutineExceptionHandler(CoroutineExceptionHandler, this))

    private var taskTimer: Job? = null

    @Synchronized
    internal fun setAdCurrentState(state: AdState) {
        previousState = currentState
        currentState = state
    }

    // A hidden banner still holds its loaded ad, so it can be shown again
    internal fun isReadyInternal(): Boolean = currentState == AdState.Ready || currentState == AdState.Hidden

    override fun isLoading(): Boolean = currentState == AdState.Loading

    override fun isShowing(): Boolean = currentState == AdState.Displaying || currentState == AdState.Displayed

    protected fun generateRequestId(): String = UUID.randomUUID().toString()

    fun getCompleteAdUnitIdInfoForLog(adInfo: MediationAdInfo): String =
        "AdUnitId: ${adInfo.adUnitId} - RequestId: ${adInfo.requestId}"

    // Runs task after timeInMillis unless resetTimer comes first; one timer per unit
    @Synchronized
    protected fun setAdTaskTimer(timeInMillis: Long, task: () -> Unit) {
        resetTimer()
        taskTimer = coroutineIO.launch {
            delay(timeInMillis)
            task()
        }
    }

    @Synchronized
    protected fun resetTimer() {
        taskTimer?.cancel()
        taskTimer = null
    }

    abstract suspend fun mediationLoadAd(context: Context, loadParameters: AdLoadParameters)

    abstract suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters)

    // Show without an Activity (the SDK holds only the application context)
    internal abstract suspend fun mediationShowAd(context: Context)

    abstract suspend fun mediationDestroyAd()
}
