/*
 * Banner ad on the prebid path. The constructor passes a tag, AdsType.Banner and the mediation
 * load callback to BasePrebidAd. The inherited loadAd hook gets the BidMachine ad as an Object,
 * casts it to BannerAd and hands it to a BannerDelegate that runs its auction through a
 * PrebidAuctionRunner. getView returns the delegate's view for mediation to display.
 */
package com.google.ads.mediation.bidmachine.prebid;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import banner.BannerAd;

import com.google.ads.mediation.bidmachine.common.delegate.BannerDelegate;
import com.google.ads.mediation.bidmachine.prebid.auction.PrebidAuctionRunner;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;

import io.bidmachine.AdsType;

final class BannerPrebidAd
        extends BasePrebidAd
        implements MediationBannerAd {

    /**
     * Field initializers run after the BasePrebidAd constructor returns, so getRequestParams() is
     * read from a fully constructed base. The tag matches the one given to super.
     */
    private final BannerDelegate delegate = new BannerDelegate("AdMobBMBannerPrebidAd", getRequestParams(), new PrebidAuctionRunner());

    public BannerPrebidAd(MediationAdLoadCallback loadCallback) {
        super("AdMobBMBannerPrebidAd", AdsType.Banner, loadCallback);
    }

    protected void loadBannerAd(Context context, BannerAd ad) {
        delegate.loadAd(context, ad);
    }

    @Override
    protected void loadAd(Context context, Object ad) {
        // The cast throws ClassCastException if anything other than a BannerAd is passed.
        loadBannerAd(context, (BannerAd) ad);
    }

    @NonNull
    @Override
    public View getView() {
        return delegate.getView();
    }
}
