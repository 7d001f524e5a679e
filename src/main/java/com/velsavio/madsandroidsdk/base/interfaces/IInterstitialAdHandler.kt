/*
 * Interstitial handler contract whose format defaults to AdFormat.Interstitial.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IInterstitialAdHandler : IAdHandler {
    override fun getAdFormat(): AdFormat = AdFormat.Interstitial
}
