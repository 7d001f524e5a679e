/*
 * Collects mediation start-up options through a chained Builder and fixes them into a
 * MediationInitParameters whose fields are all read-only. Ad unit ids are kept per AdFormat in two
 * maps: lists of standard ids, and single post-bid ids that only interstitial and rewarded video
 * can set. Setters can be called in any order, and a later call for the same format replaces the
 * earlier one. Collections are copied both when set and at build, so later edits to the caller's
 * data or to the builder never reach a built instance.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.base.AdFormat

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class MediationInitParameters private constructor(
    val appKey: String?,
    val childrenProtectionEnabled: Boolean?,
    val contentRating: ContentRating?,
    val standardAdUnitIds: Map<AdFormat, List<String>>,
    val postBidAdUnitId: Map<AdFormat, String>,
    val googleAdMobPreloadEnabled: Boolean,
    val segmentName: String?,
    val segments: Map<String, String>?
) {

    class Builder {
        private var appKey: String? = null
        private var childrenProtectionEnabled: Boolean? = null
        private var contentRating: ContentRating? = null
        /**
         * Banner has a standard-id setter but no post-bid setter, so no Banner key can ever appear
         * in postBidAdUnitIds.
         */
        private val standardAdUnitIds = mutableMapOf<AdFormat, List<String>>()
        private val postBidAdUnitIds = mutableMapOf<AdFormat, String>()
        private var googleAdMobPreloadEnabled: Boolean = false
        private var segmentName: String? = null
        private var segments: Map<String, String>? = null

        fun setAppKey(appKey: String?) = apply { this.appKey = appKey }
        fun setChildrenPrivacyProtection(enabled: Boolean?) =
            apply { this.childrenProtectionEnabled = enabled }

        fun setContentRating(contentRating: ContentRating?) = apply { this.contentRating = contentRating }

        /**
         * Passing null removes the Banner entry, but an empty list is kept:
         * setBannerAdUnitIds(emptyList()) stores an empty list under Banner.
         */
        fun setBannerAdUnitIds(adUnitIds: List<String>?) = apply {
            if (adUnitIds != null) standardAdUnitIds[AdFormat.Banner] =
                adUnitIds.toList() else standardAdUnitIds.remove(
                AdFormat.Banner
            )
        }

        fun setInterstitialStandardAdUnitIds(adUnitIds: List<String>?) = apply {
            if (adUnitIds != null) standardAdUnitIds[AdFormat.Interstitial] =
                adUnitIds.toList() else standardAdUnitIds.remove(
                AdFormat.Interstitial
            )
        }

        fun setInterstitialPostBidAdUnitId(adUnitId: String?) = apply {
            // Unlike the standard setters, an empty string also clears the entry:
            // setInterstitialPostBidAdUnitId("") removes the Interstitial key.
            if (!adUnitId.isNullOrEmpty()) postBidAdUnitIds[AdFormat.Interstitial] =
                adUnitId else postBidAdUnitIds.remove(
                AdFormat.Interstitial
            )
        }

        fun setRewardedVideoStandardAdUnitIds(adUnitIds: List<String>?) = apply {
            if (adUnitIds != null) standardAdUnitIds[AdFormat.RewardedVideo] =
                adUnitIds.toList() else standardAdUnitIds.remove(
                AdFormat.RewardedVideo
            )
        }

        fun setRewardedVideoPostBidAdUnitId(adUnitId: String?) = apply {
            if (!adUnitId.isNullOrEmpty()) postBidAdUnitIds[AdFormat.RewardedVideo] =
                adUnitId else postBidAdUnitIds.remove(
                AdFormat.RewardedVideo
            )
        }

        fun setGoogleAdMobPreload(enabled: Boolean) =
            apply { this.googleAdMobPreloadEnabled = enabled }

        /**
         * The name and the map are always replaced together; passing null segments clears any map
         * set earlier.
         */
        fun setSegment(segmentName: String?, segments: Map<String, String>?) = apply {
            this.segmentName = segmentName
            this.segments = segments?.toMap()
        }

        /**
         * toMap snapshots both maps, so the builder can be changed and built again without
         * altering instances already returned.
         */
        fun build(): MediationInitParameters =
            MediationInitParameters(
                appKey = appKey,
                childrenProtectionEnabled = childrenProtectionEnabled,
                contentRating = contentRating,
                standardAdUnitIds = standardAdUnitIds.toMap(),
                postBidAdUnitId = postBidAdUnitIds.toMap(),
                googleAdMobPreloadEnabled = googleAdMobPreloadEnabled,
                segmentName = segmentName,
                segments = segments
            )
    }
}
