package com.velsavio.madsandroidsdk.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.widget.FrameLayout

import com.velsavio.madsandroidsdk.R
import com.velsavio.oneringandroid.logger.LogLevel

import kotlin.math.roundToInt

internal abstract class BannerUtils private constructor() {
    companion object {
        /**
         * Phone banner dimensions (320x50)
         */
        const val PHONE_BANNER_WIDTH = 320
        const val PHONE_BANNER_HEIGHT = 50

        /**
         * Tablet banner dimensions (728x90)
         */
        const val TABLET_BANNER_WIDTH = 728
        const val TABLET_BANNER_HEIGHT = 90

        /**
         * These caches live for the whole process and are never reset. The first context passed in
         * decides tablet or phone for every later call.
         */
        private var cachedIsTablet: Boolean? = null
        private var cachedBannerDefaults: BannerDefaults? = null

        // System display metrics, resolved on first use
        private val displayMetricsLazy: Lazy<DisplayMetrics> =
            lazy(::getSystemDisplayMetrics)

        /**
         * System resources are used, not an app context, so this density ignores any per-context
         * configuration overrides.
         */
        private fun getSystemDisplayMetrics(): DisplayMetrics {
            return Resources.getSystem().displayMetrics
        }

        // Converts dp to pixels based on the device's display density
        internal fun Float.dpToPx(): Int {
            val displayMetrics = displayMetricsLazy.value
            // Use display metrics density to convert dp to pixels
            return (this * displayMetrics.density).roundToInt()
        }

        // Converts dp to pixels based on the device's display density
        internal fun Int.dpToPx(): Int {
            val displayMetrics = displayMetricsLazy.value
            // Use display metrics density to convert dp to pixels
            return (this * displayMetrics.density).roundToInt()
        }

        // Converts pixels to dp based on the device's display density
        internal fun Int.pxToDp(): Int {
            // The result is rounded. For example, 100 px at density 2.625 gives 38 dp.
            val displayMetrics = displayMetricsLazy.value
            // Use display metrics density to convert pixels to dp
            return (this / displayMetrics.density).roundToInt()
        }

        // $COVERAGE-OFF$
        fun getBannerDefaultSize(context: Context): BannerDefaults {
            // Return cached defaults if available
            cachedBannerDefaults?.let { return it }

            // Use cached value if available, otherwise determine tablet status
            val isTablet = cachedIsTablet ?: run {
                // The isTablet resource value is read once and cached, so a configuration change
                // after the first call has no effect.
                context.resources.getBoolean(R.bool.isTablet).also { cachedIsTablet = it }
            }

            return if (isTablet) {
                BannerDefaults.TABLET.also { cachedBannerDefaults = it }
            } else {
                BannerDefaults.PHONE.also { cachedBannerDefaults = it }
            }
        }
        // $COVERAGE-ON$

        /**
         * Gets the banner size in pixels as a Size object
         */
        internal fun getBannerSizePixels(context: Context, width: Float, height: Float): Size {
            val defaultBannerSize = getBannerDefaultSize(context)

            // Convert requested width to pixels and validate
            var widthInPixels = width.dpToPx()
            // A width larger than the default, or zero or negative, falls back to the default
            // width. The banner is never wider than the default.
            if (widthInPixels > defaultBannerSize.widthPixels || widthInPixels <= 0) {
                widthInPixels = defaultBannerSize.widthPixels
            }

            // Calculate height proportionally if width was adjusted
            var heightInPixels = defaultBannerSize.heightPixels
            // Height is derived from width alone, keeping the default aspect ratio. With a 960x150
            // px default and a requested width of 480 px, the ratio is 0.5 and the height becomes
            // 75 px.
            if (widthInPixels < defaultBannerSize.widthPixels) {
                val ratio = widthInPixels.toFloat() / defaultBannerSize.widthPixels.toFloat()
                heightInPixels = (heightInPixels * ratio).roundToInt()
            }

            return Size(widthInPixels, heightInPixels)
        }

        // Sets the size and position of the banner view within its parent container
        internal fun setBannerSizeAndPosition(
            context: Context, bannerView: View, position: BannerPosition,
            width: Float, height: Float
        ): Size {
            val defaultBannerSize = getBannerDefaultSize(context)
            try {
                // Set the layout parameters for the banner view
                val params = FrameLayout.LayoutParams(
                    defaultBannerSize.widthPixels,
                    defaultBannerSize.heightPixels,
                    position.gravity
                )
                // The view is always laid out at the full default size. Any shrinking happens
                // through scaling below, not through the layout size.
                bannerView.layoutParams = params

                val adSizePixels = getBannerSizePixels(context, width, height)

                // If resizing is needed, apply scale and pivot
                if (adSizePixels.width < defaultBannerSize.widthPixels) {
                    // One factor is used for both axes, so the aspect ratio is kept. The returned
                    // Size is the visible, scaled size, not the layout size.
                    val scale = adSizePixels.width.toFloat() / defaultBannerSize.widthPixels.toFloat()
                    bannerView.scaleX = scale
                    bannerView.scaleY = scale
                    // The pivot decides which edge stays in place while the view scales down
                    // around it.
                    applyPivot(bannerView, position, defaultBannerSize)
                }

                return Size(adSizePixels.width, adSizePixels.height)
            } catch (exception: Exception) {
                MediationUtils.log(
                    LogLevel.WARN,
                    "Banner - Something went wrong when resizing the banner view - Error: " + exception.message,
                    true
                )
                // The exception is rethrown after logging, so callers still see the failure.
                throw exception
            }
        }

        // $COVERAGE-OFF$
        // Helper function to apply pivot based on banner position
        private fun applyPivot(
            bannerView: View,
            bannerPosition: BannerPosition,
            defaultBannerSize: BannerDefaults
        ) {
            // The pivot follows the gravity so the shrunk banner stays against its edge. Top
            // positions pin y at 0, bottom positions pin y at the full height, and CENTER pins the
            // middle.
            when (bannerPosition) {
                BannerPosition.TOP_START, BannerPosition.BOTTOM_START -> {
                    // Pivot at start (no X offset)
                    bannerView.pivotX = 0f
                    bannerView.pivotY = if (bannerPosition == BannerPosition.TOP_START) 0f else defaultBannerSize.heightPixels.toFloat()
                }

                BannerPosition.TOP_CENTER_HORIZONTAL, BannerPosition.BOTTOM_CENTER_HORIZONTAL -> {
                    // Pivot at center horizontally
                    bannerView.pivotX = defaultBannerSize.widthPixels.toFloat() / 2
                    bannerView.pivotY = if (bannerPosition == BannerPosition.TOP_CENTER_HORIZONTAL) 0f else defaultBannerSize.heightPixels.toFloat()
                }

                BannerPosition.TOP_END, BannerPosition.BOTTOM_END -> {
                    // Pivot at end (right edge)
                    bannerView.pivotX = defaultBannerSize.widthPixels.toFloat()
                    bannerView.pivotY = if (bannerPosition == BannerPosition.TOP_END) 0f else defaultBannerSize.heightPixels.toFloat()
                }

                BannerPosition.CENTER -> {
                    // Pivot at true center (both X and Y)
                    bannerView.pivotX = defaultBannerSize.widthPixels.toFloat() / 2
                    bannerView.pivotY = defaultBannerSize.heightPixels.toFloat() / 2
                }
            }
        }
        // $COVERAGE-ON$
    }
}
