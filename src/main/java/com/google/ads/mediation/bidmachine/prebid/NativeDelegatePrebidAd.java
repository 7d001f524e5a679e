/*
 * Native ad on the prebid path that uses GoogleNativeDelegate. The constructor passes a tag,
 * AdsType.Native and the mediation load callback to BasePrebidAd. The loadAd hook casts the
 * incoming Object to NativeAd and gives it to the delegate. The class implements no mediation ad
 * interface of its own.
 */
package com.google.ads.mediation.bidmachine.prebid;

import android.content.Context;

import com.google.ads.mediation.bidmachine.common.delegate.BaseNativeDelegate;
import com.google.ads.mediation.bidmachine.common.delegate.GoogleNativeDelegate;
import com.google.ads.mediation.bidmachine.prebid.auction.PrebidAuctionRunner;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import nativead.NativeAd;

import io.bidmachine.AdsType;

final class NativeDelegatePrebidAd
        extends BasePrebidAd {

    /**
     * Typed as BaseNativeDelegate and built after the base constructor, so getRequestParams() is
     * already available. It uses the same tag as NativePrebidAd.
     */
    private final BaseNativeDelegate delegate = new GoogleNativeDelegate("AdMobBMNativePrebidAd", getRequestParams(), new PrebidAuctionRunner());

    public NativeDelegatePrebidAd(MediationAdLoadCallback loadCallback) {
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
