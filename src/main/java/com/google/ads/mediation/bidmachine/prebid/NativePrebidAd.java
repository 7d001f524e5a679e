/*
 * Native ad on the prebid path that uses NativeDelegate with a PrebidAuctionRunner. The
 * constructor passes a tag, AdsType.Native and the mediation load callback to BasePrebidAd, and
 * loadAd casts the incoming Object to NativeAd before delegating.
 */
package com.google.ads.mediation.bidmachine.prebid;

import android.content.Context;

import com.google.ads.mediation.bidmachine.common.delegate.NativeDelegate;
import com.google.ads.mediation.bidmachine.prebid.auction.PrebidAuctionRunner;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import nativead.NativeAd;

import io.bidmachine.AdsType;

final class NativePrebidAd
        extends BasePrebidAd {

    /**
     * Initialized after the base constructor, so getRequestParams() reads the constructed base.
     * The tag matches the one given to super.
     */
    private final NativeDelegate delegate = new NativeDelegate("AdMobBMNativePrebidAd", getRequestParams(), new PrebidAuctionRunner());

    public NativePrebidAd(MediationAdLoadCallback loadCallback) {
        super("AdMobBMNativePrebidAd", AdsType.Native, loadCallback);
    }

    protected void loadNativeAd(Context context, NativeAd ad) {
        delegate.loadAd(context, ad);
    }

    @Override
    protected void loadAd(Context context, Object ad) {
        // The cast throws ClassCastException if anything other than a NativeAd is passed.
        loadNativeAd(context, (NativeAd) ad);
    }
}
