package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener

/**
 * Base class for all interstitial mediation ads.
 *
 * Interstitial ads are full-screen ads shown between game screens at natural transition points.
 * This abstract class extends [AMediationAd] and implements the [IMediationAdInterstitial] interface
 * specifically for interstitial ads, providing a standard structure for all interstitial
 * adapters in the MADS SDK.
 *
 * @param adUnitId The ad unit identifier for the interstitial ad
 * @param adEventListener The listener to handle interstitial ad events (Click, Open, Close, etc.)
 *
 * @see [AMediationAd] For the base abstract class this extends
 * @see [IMediationAdInterstitial] For the interface this class implements
 * @see [IMediationAdEventListener] For the inherited listener interface
 */
abstract class AMediationAdInterstitial(adUnitId: String, adEventListener: IMediationAdEventListener) : AMediationAd(adUnitId, adEventListener),
    IMediationAdInterstitial
