/*
 * Interstitial ad on the prebid path. The constructor passes a tag, AdsType.Interstitial and the
 * mediation load callback to BasePrebidAd. The loadAd hook casts the incoming Object to
 * InterstitialAd and hands it to an InterstitialDelegate that runs its auction through a
 * PrebidAuctionRunner. Showing is also forwarded to the same delegate, so a show reaches the ad
 * that the delegate loaded.
 */
package com.google.ads.mediation.bidmachine.prebid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.ads.mediation.bidmachine.common.delegate.InterstitialDelegate;
import com.google.ads.mediation.bidmachine.prebid.auction.PrebidAuctionRunner;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;

import interstitial.InterstitialAd;

import io.bidmachine.AdsType;

final class InterstitialPrebidAd
        extends BasePrebidAd
        implements MediationInterstitialAd {

    /**
     * Built after the base constructor has run, so getRequestParams() comes from the initialized
     * base. The tag matches the one given to super.
     */
    private final InterstitialDelegate delegate = new InterstitialDelegate("AdMobBMInterstitialPrebidAd", getRequestParams(), new PrebidAuctionRunner());

    public InterstitialPrebidAd(MediationAdLoadCallback loadCallback) {
        super("AdMobBMInterstitialPrebidAd", AdsType.Interstitial, loadCallback);
    }

    protected void loadInterstitialAd(Context context, InterstitialAd ad) {
        delegate.loadAd(context, ad);
    }

    @Override
    protected void loadAd(Context context, Object ad) {
        // The cast throws ClassCastException if anything other than an InterstitialAd is passed.
        loadInterstitialAd(context, (InterstitialAd) ad);
    }

    @Override
    public void showAd(@NonNull Context context) {
        delegate.showAd(context);
    }
}
