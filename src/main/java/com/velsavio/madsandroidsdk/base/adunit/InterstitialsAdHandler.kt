package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad handler for interstitial ads, responsible for managing interstitial ad operations across different ad network adapters.
 *
 * This handler extends [AAdHandler] and implements the [IInterstitialAdHandler] interface.
 * It manages the loading and showing of interstitial ads, and handles communication with the UI layer
 * through the standard ad event listener interface.
 */
internal object InterstitialsAdHandler : AAdHandler(), IInterstitialAdHandler {

    /**
     * Passing this registers the handler as the unit's listener. The cast throws if the manager
     * returns a different ad type.
     */
    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAdInterstitial {
        return mediationManager.getInterstitialAd(adUnitId, this) as AMediationAdInterstitial
    }
}
