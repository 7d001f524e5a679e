package com.velsavio.madsandroidsdk.utils

/**
 * The full banner size of phones and tablets, in pixels of this display.
 */
enum class BannerDefaults(private val widthDp: Int, private val heightDp: Int) {
    PHONE(BannerUtils.PHONE_BANNER_WIDTH, BannerUtils.PHONE_BANNER_HEIGHT),
    TABLET(BannerUtils.TABLET_BANNER_WIDTH, BannerUtils.TABLET_BANNER_HEIGHT);

    val widthPixels: Int
        get() = with(BannerUtils) { widthDp.dpToPx() }

    val heightPixels: Int
        get() = with(BannerUtils) { heightDp.dpToPx() }
}
