package com.velsavio.madsandroidsdk.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.util.Size
import android.view.SurfaceControlViewHost
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.velsavio.madsandroidsdk.base.interfaces.AMediationAdBase.AdState
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.multi.process.SurfaceController
import com.velsavio.madsandroidsdk.multi.process.SurfaceControllerListener
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 *  Abstract class representing a mediation banner advertisement.
 *
 *  @property adUnitId The ad unit ID for the banner advertisement.
 *  @property adEventListener The listener for mediation banner ad events.
 *
 *  This class extends AMediationAd and implements IMediationAdBanner.
 */
abstract class  AMediationAdBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
) : AMediationAd(adUnitId, adEventListener), IMediationAdBanner {
    // The position of the banner on the screen.
    private var bannerPosition: BannerPosition = BannerPosition.TOP_CENTER_HORIZONTAL

    // The width of the banner.
    private var bannerWidth: Float = 0f

    // The height of the banner.
    private var bannerHeight: Float = 0f

    // The size of the banner view.
    override val bannerViewSize: Size
        get() = bannerSize

    // The size of the banner.
    var bannerSize: Size = Size(0, 0)

    // The background color of the banner.
    var backgroundColor: Int? = null

/*-------------------------------------------------------------------------------------------------*/


    // The time interval for refreshing the banner.
    var refreshTime: Int? = null

/*-------------------------------------------------------------------------------------------------*/

    // The format of the ad.
    override val adFormat: AdFormat
        get() = super<IMediationAdBanner>.adFormat

/*-------------------------------------------------------------------------------------------------*/

    // The controller used to show the banner in a multi-process surface, if set
    private var surfaceController : SurfaceController? = null

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Synchronously hides the banner advertisement.
     *
     * This function checks if the current state of the ad is "Displayed".
     * If true, it logs a debug message indicating that the banner is being hidden,
     * sets the state to "Hidden" and stops the auto-refresh. Otherwise it logs the invalid state.
     */
    @Synchronized
    override fun hideBanner() {
        if (currentState == AdState.Displayed) {
            // The state change is posted to the main coroutine, so isHidden() can still return
            // false right after hideBanner() returns.
            coroutineMain.launch {
                MediationUtils.log(LogLevel.DEBUG,
                    "Banner - Hiding" +
                            " - Placement: ${getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo)}" +
                            " - Network: ${currentLoadedAdInfo.networkName}")
                // The multi-process path only changes state and stops refresh, because the banner
                // lives in a surface and has no local visibility to toggle. The elvis branch runs
                // only when no controller is set. If neither a controller nor a bannerView exists,
                // the state stays Displayed.
                surfaceController?.let {
                    setAdCurrentState(AdState.Hidden)
                    stopAutoRefresh()
                } ?: bannerView?.let { view ->
                    view.visibility = View.GONE
                    setAdCurrentState(AdState.Hidden)
                    stopAutoRefresh()
                }
            }
        } else {
            MediationUtils.log(LogLevel.DEBUG,
                "$adFormat - Trying to hide the banner with invalid state " +
                        "- Current State: $currentState")
        }
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is used to check if the banner is hidden or not.
     *
     * It compares the current state of the banner with the Hidden state.
     *
     * @return Returns true if the current state is Hidden, otherwise returns false.
     */
    @Synchronized
    override fun isHidden(): Boolean {
        // This only reads the state. A hide that is still pending on the main coroutine is not
        // reflected yet.
        return currentState == AdState.Hidden
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is responsible for destroying the mediation ad.
     * It resets the banner on the main thread and then resets the banner parameters.
     */
    override suspend fun mediationDestroyAd() {
        // Teardown is delegated so that the view work runs on Main before the fields are cleared.
        destroyAdSuspend()
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is responsible for displaying a mediation ad in an activity.
     *
     * @param activity The activity where the ad will be displayed.
     * @param showParameters The parameters for showing the ad.
     */
    @CallSuper
    override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) {
        bannerView?.let { bannerView ->
            withContext(Dispatchers.Main) {
                try {
                    // Displaying after Hidden means a hidden banner is being re-shown. The view is
                    // still attached, so it is only made visible and refresh restarts, with no
                    // re-layout or re-add.
                    if (currentState == AdState.Displaying &&
                        previousState == AdState.Hidden
                    ) {
                        bannerView.visibility = View.VISIBLE
                        startAutoRefresh()
                        onAdShown(currentLoadedAdInfo)
                    } else {
                        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
                        layoutBanner(activity, bannerView, bannerPosition, bannerWidth, bannerHeight)
                        // The insets listener is only installed for top positions on Android 11
                        // and above. Bottom and other positions keep the margins set by
                        // layoutBanner.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Banners at the top are pushed below the system bars
                            when (bannerPosition) {
                                BannerPosition.TOP_START,
                                BannerPosition.TOP_CENTER_HORIZONTAL,
                                BannerPosition.TOP_END ->
                                    ViewCompat.setOnApplyWindowInsetsListener(bannerView) { view, insets ->
                                        applyTopInsetMargin(view, insets)
                                    }
                                else -> {}
                            }
                        }
                        // The layout params set by layoutBanner are passed back in, so the size
                        // and position computed there are kept.
                        activity.addContentView(bannerView, bannerView.layoutParams)
                        onAdShown(currentLoadedAdInfo)
                    }
                } catch (e: Exception) {
                    // Any failure while attaching detaches the view, releases the controller and
                    // destroys the mediation banner before reporting, so no half-shown banner
                    // stays on screen.
                    resetBanner()
                    onAdShowFailed(
                        currentLoadedAdInfo,
                        "Unable to show the banner - Error: ${e.message}"
                    )
                }
            }
            // This return skips the not-ready failure below, which must only fire when there is no
            // bannerView.
            return
        }
        // resetBanner touches views, so it runs on the main thread. Only this failure passes the
        // entry point id.
        withContext(Dispatchers.Main) {
            resetBanner()
        }
        onAdShowFailed(
            currentLoadedAdInfo,
            " The ad is not ready to be displayed",
            currentEntryPointId
        )
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
         * This function is responsible for displaying a mediation ad in a given context.
         *
         * @param context The context in which the ad will be displayed.
         */
        internal override suspend fun mediationShowAd(context: Context) {
            // This path does not switch dispatcher itself. It shows the banner through the surface
            // controller.
            showBannerWithContext(this@AMediationAdBanner, context)
        }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is a callback that is triggered when an ad is collapsed.
     * It logs a debug message and invokes the onAdCollapsed event listener.
     *
     * @param adInfo Contains information about the ad that has been collapsed.
     */
    fun onAdCollapsed(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADCOLLAPSED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            currentEntryPointId
        )
        // The listener is always called on the main coroutine, after the log line and
        // asynchronously from the caller.
        coroutineMain.launch {
            (adEventListener as? IMediationAdBannerEventListener)?.onAdCollapsed(
                adInfo,
                currentEntryPointId
            )
        }
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is a callback that is triggered when an ad is expanded.
     * It logs a debug message and invokes the onAdExpanded event listener.
     *
     * @param adInfo Contains information about the ad that has been expanded.
     */
    fun onAdExpanded(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADEXPANDED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.networkName,
            currentEntryPointId
        )
        // The listener is always called on the main coroutine, after the log line and
        // asynchronously from the caller.
        coroutineMain.launch {
            (adEventListener as? IMediationAdBannerEventListener)?.onAdExpanded(
                adInfo,
                currentEntryPointId
            )
        }
    }
/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is responsible for pre-loading the ad before it is displayed.
     * It resets all the properties related to the banner ad, including its position, size, background color, and refresh time,
     * and resets the banner view.
     *
     * @param context The context in which the SDK is being used.
     * @param loadParameters The parameters for loading the ad.
     */
    override suspend fun preLoad(context: Context, loadParameters: AdLoadParameters) {
        // The reset runs on Main because resetBanner removes views. Fields return to the same
        // defaults used by destroy, so a new load never inherits the last size or position.
        withContext(Dispatchers.Main) {
            try {
                bannerPosition = BannerPosition.TOP_CENTER_HORIZONTAL
                bannerWidth = 0f
                bannerHeight = 0f
                bannerSize = Size(0, 0)
                backgroundColor = null
                refreshTime = null
                resetBanner()
            } catch (e: Exception) {
                MediationUtils.log(
                    LogLevel.WARN,
                    "Banner - Loading - Error preparing the banner - Error: ${e.message}"
                )
            }
        }
    }

    /**
     * This function is an abstract method that needs to be implemented in the subclass.
     *
     * It is responsible for destroying the banner ad of the mediation SDK.
     */
    abstract fun destroyBannerAd()

    /**
     * This function is an abstract method that needs to be implemented in the subclass.
     *
     * It is responsible for setting the background color of the banner ad on the mediation SDK.
     */
    abstract fun setMediationBannerBackgroundColor()

    /**
     * This function is an abstract method that needs to be implemented in the subclass.
     *
     * It is responsible for setting the refresh time of the banner ad on the mediation SDK.
     * This function is called whenever the refresh time of the banner ad is set.
     */
    abstract fun setMediationBannerRefreshTime()

    /**
     * This function is an abstract method that needs to be implemented in the subclass.
     *
     * It is responsible for starting the auto-refresh functionality of the banner ad.
     * This function is called whenever a hidden banner is shown again.
     */
    abstract fun startAutoRefresh()

    /**
     * This function is an abstract method that needs to be implemented in the subclass.
     *
     * It is responsible for stopping the auto-refresh functionality of the banner ad.
     * This function is called whenever the banner is hidden.
     */
    abstract fun stopAutoRefresh()

    /**
     * Sets the background color of the banner.
     *
     * @param color The color to set as the background of the banner.
     */
    override fun setBannerBackgroundColor(color: Int) {
        backgroundColor = color
        setMediationBannerBackgroundColor()
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Setting Background Color: $color"
        )
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Sets the position of the banner.
     *
     * @param position The position to set for the banner. Defaults to top center horizontal
     *                 if not specified.
     */
    override fun setBannerPosition(position: BannerPosition?) {
        // Null falls back to TOP_CENTER_HORIZONTAL, the same default set on preLoad and destroy.
        bannerPosition = position ?: BannerPosition.TOP_CENTER_HORIZONTAL
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Setting Position: ${bannerPosition.name}"
        )
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Sets the refresh time for the banner in seconds.
     *
     * @param refreshTimeInSeconds The refresh time in seconds.
     */
    override fun setBannerRefreshTimeInSeconds(refreshTimeInSeconds: Int) {
        refreshTime = refreshTimeInSeconds
        // refreshTime is stored first so the subclass reads the new value when it applies it.
        setMediationBannerRefreshTime()
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Setting Refresh Time In Seconds: $refreshTimeInSeconds"
        )
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Sets the surface controller for the banner.
     *
     * @param hostToken The token of the host view.
     * @param displayId The ID of the display.
     * @param controllerListener The listener for the surface controller.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal fun setSurfaceController(
        hostToken: IBinder?,
        displayId: Int,
        controllerListener: SurfaceControllerListener
    ) {
        // The caller's listener is wrapped so that a failure also clears the local banner, and a
        // show marks the ad Displayed before the caller is told.
        val listener = object : SurfaceControllerListener {
            override fun onSurfaceViewFailed(error: String) {
                // The reset is launched on the main coroutine, while the failure is forwarded at
                // once. The caller may therefore hear of it before the reset has run.
                coroutineMain.launch {
                    resetBanner()
                }
                controllerListener.onSurfaceViewFailed(error)
            }

            override fun onSurfaceViewShow(surfacePackage: SurfaceControlViewHost.SurfacePackage) {
                setAdCurrentState(AdState.Displayed)
                controllerListener.onSurfaceViewShow(surfacePackage)
            }
        }
        // The controller keeps the host token and display id that it needs to attach the surface.
        surfaceController = SurfaceController(listener).apply {
            this.hostToken = hostToken
            this.displayId = displayId
        }
    }

    /**
     * Stores the requested banner size in dp and logs it in pixels and dp.
     *
     * @param width The width of the banner.
     * @param height The height of the banner.
     */
    override fun setBannerSize(width: Float, height: Float) {
        // Width and height are kept in dp and converted only later, by layoutBanner. The pixel
        // values here are for the log only.
        bannerWidth = width
        bannerHeight = height
        val bannerWidthPx = with(BannerUtils) { width.dpToPx() }
        val bannerHeightPx = with(BannerUtils) { height.dpToPx() }
        // Rounding is for the log only. For example, 320.4 dp is logged as 320.
        val bannerWidthDp = width.roundToInt()
        val bannerHeightDp = height.roundToInt()
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Setting New Size Pixels: $bannerWidthPx x $bannerHeightPx " +
                    "- Size: $bannerWidthDp x $bannerHeightDp"
        )
    }

    /**
     * This function is responsible for displaying the banner ad through the surface controller
     * (multi-process banner, Android 11 and above).
     */
    private fun showBannerWithContext(
        instance: AMediationAdBanner,
        context: Context
    ) {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A re-show from Hidden leaves the existing surface untouched and only restarts
            // refresh and reports the show.
            if (instance.currentState == AdState.Displaying &&
                instance.previousState == AdState.Hidden
            ) {
                instance.startAutoRefresh()
                instance.onAdShown(currentLoadedAdInfo)
                return
            }
            instance.bannerView?.let { bannerView ->
                try {
                    // The stored bannerPosition is ignored here. Inside the surface the view is
                    // always laid out at TOP_START with the stored dp size.
                    layoutBanner(
                        context = context,
                        view = bannerView,
                        position = BannerPosition.TOP_START,
                        width = bannerWidth,
                        height = bannerHeight
                    )
                } catch (e: Exception) {
                    resetBanner()
                    instance.onAdShowFailed(
                        currentLoadedAdInfo,
                        "Unable to show the banner - Error: ${e.message}"
                    )
                    return
                }
                try {
                    // The surface is sized from the default banner size in pixels, not from
                    // bannerWidth and bannerHeight.
                    val defaultSize = BannerUtils.getBannerDefaultSize(context)
                    surfaceController?.show(
                        context,
                        bannerView,
                        defaultSize.widthPixels,
                        defaultSize.heightPixels
                    ) ?: run {
                        resetBanner()
                        instance.onAdShowFailed(
                            currentLoadedAdInfo,
                            "Multi-Process Banner - SurfaceController not available"
                        )
                    }
                } catch (e: Exception) {
                    resetBanner()
                    instance.onAdShowFailed(
                        currentLoadedAdInfo,
                        "Unable to show the banner - Error: ${e.message}"
                    )
                    return
                }
            } ?: run {
                resetBanner()
                instance.onAdShowFailed(
                    currentLoadedAdInfo,
                    " The ad is not ready to be displayed"
                )
            }
        } else {
            // SurfaceControlViewHost needs API 30, so older versions fail straight away.
            resetBanner()
            instance.onAdShowFailed(
                currentLoadedAdInfo,
                "Multi-Process Banner is not supported by this Android Version."
            )
        }
    }

    /**
     * This function is responsible for destroying the banner ad.
     */
    private suspend fun destroyAdSuspend() {
        // The view teardown runs on Main. The field resets after it run on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            resetBanner()
        }
        bannerPosition = BannerPosition.TOP_CENTER_HORIZONTAL
        bannerWidth = 0f
        bannerHeight = 0f
        bannerSize = Size(0, 0)
        backgroundColor = null
        refreshTime = null
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * This function is responsible for laying out the banner view.
     * It sets the size and position of the banner view based on the provided parameters.
     * It also logs the size of the banner.
     *
     * @param context The context in which the banner is being laid out.
     * @param view The banner view that needs to be laid out.
     * @param position The position of the banner on the screen.
     * @param width The width of the banner.
     * @param height The height of the banner.
     */
    fun layoutBanner(
        context: Context,
        view: View,
        position: BannerPosition,
        width: Float,
        height: Float
    ) {
        // bannerSize takes the pixel size returned by the layout, which is also what
        // bannerViewSize reports.
        BannerUtils.setBannerSizeAndPosition(
            context,
            view,
            position,
            width,
            height
        ).also {
            // For example, a 320 x 50 dp request at density 3 gives Size(960, 150), if the utility
            // scales by density.
            bannerSize = Size(it.width, it.height)
        }
        MediationUtils.log(
            LogLevel.DEBUG,
            "Banner - Current Banner Size Pixels: ${bannerSize.width} x ${bannerSize.height}" +
                    " - Size: ${with(BannerUtils) { bannerSize.width.pxToDp() }} x " +
                    with(BannerUtils) { bannerSize.height.pxToDp() }
        )
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Resets the banner view and releases the surface controller if it exists.
     */
    fun resetBanner() {
        try {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // release() is only called on API 30 and above. The reference is dropped on every
                // version.
                surfaceController?.release()
            }
            surfaceController = null
            // The view is detached before the subclass destroys the mediation banner.
            bannerView?.let { adView ->
                (adView.parent as? ViewGroup)?.removeView(adView)
            }
            destroyBannerAd()
        } catch (e: Exception) {
            MediationUtils.log(
                LogLevel.WARN, "Error resetting the banner view - Error: ${e.message}")
        }
    }

/*-------------------------------------------------------------------------------------------------*/

    /**
     * Applies top inset margin to the view based on the system bars insets.
     *
     * @param view The view to apply the margin to.
     * @param windowInsets The insets of the window.
     * @return The consumed insets.
     */
    private fun applyTopInsetMargin(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The view's layout params must be FrameLayout.LayoutParams, or this cast throws
        // ClassCastException.
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        // The top margin is replaced, not added to. For example, a 63 px top bar gives topMargin =
        // 63.
        layoutParams.topMargin = systemBarsInsets.top
        MediationUtils.log(LogLevel.DEBUG,
            "Banner - Set View Margin - SystemBar - Top: ${layoutParams.topMargin}")
        // Returning CONSUMED stops the insets from being passed on to the banner's child views.
        return WindowInsetsCompat.CONSUMED
    }
}
