/*
 * Turns the integer ids the native side sends into SDK enum values. Each lookup scans the entries
 * for the first matching id and returns null when none matches.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.utils.BannerPosition

/**
 * The ids the native side passes for ad formats, banner positions and mediations.
 */
object MAdsWrapperUtils {

    /**
     * Lookups match the id field, not the ordinal, so reordering entries keeps the mapping.
     */
    enum class MAdsWrapperAdFormat(val id: Int, val adFormat: AdFormat) {
        Banners(0, AdFormat.Banner),
        Interstitials(1, AdFormat.Interstitial),
        RewardedVideos(2, AdFormat.RewardedVideo);

        companion object {
            // Null for an unknown id
            fun getAdFormatFromId(id: Int): AdFormat? = entries.firstOrNull { it.id == id }?.adFormat
        }
    }

    enum class MAdsWrapperBannerPosition(val id: Int, val bannerPosition: BannerPosition) {
        TopStart(0, BannerPosition.TOP_START),
        TopCenter(1, BannerPosition.TOP_CENTER_HORIZONTAL),
        TopEnd(2, BannerPosition.TOP_END),
        BottomStart(3, BannerPosition.BOTTOM_START),
        BottomCenter(4, BannerPosition.BOTTOM_CENTER_HORIZONTAL),
        BottomEnd(5, BannerPosition.BOTTOM_END),
        Center(6, BannerPosition.CENTER);

        companion object {
            /**
             * Id 4 gives BOTTOM_CENTER_HORIZONTAL; 7 or -1 give null.
             */
            fun getBannerPositionById(id: Int): BannerPosition? = entries.firstOrNull { it.id == id }?.bannerPosition
        }
    }

    enum class MAdsWrapperMediation(val id: Int, val mediation: Mediation) {
        Max(0, Mediation.Max),
        LevelPlay(1, Mediation.LevelPlay),
        AdMob(2, Mediation.AdMob);

        companion object {
            /**
             * Id 1 gives Mediation.LevelPlay; an unknown id gives null.
             */
            fun getMadsMediationById(id: Int): Mediation? = entries.firstOrNull { it.id == id }?.mediation
        }
    }
}
