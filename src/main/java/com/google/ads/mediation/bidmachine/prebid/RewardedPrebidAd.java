/*
 * Rewarded ad on the prebid path. The constructor passes a tag, AdsType.Rewarded and the mediation
 * load callback to BasePrebidAd. The loadAd hook casts the incoming Object to RewardedAd and hands
 * it to a RewardedDelegate that runs its auction through a PrebidAuctionRunner. Showing goes to
 * the same delegate, so it acts on the ad that the delegate loaded.
 */
package com.google.ads.mediation.bidmachine.prebid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.ads.mediation.bidmachine.common.delegate.RewardedDelegate;
import com.google.ads.mediation.bidmachine.prebid.auction.PrebidAuctionRunner;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

import rewarded.RewardedAd;

import io.bidmachine.AdsType;

final class RewardedPrebidAd
        extends BasePrebidAd
        implements MediationRewardedAd {

    /**
     * Built after the base constructor returns, so getRequestParams() is read from the initialized
     * base. The tag matches the one given to super.
     */
    private final RewardedDelegate delegate = new RewardedDelegate("AdMobBMRewardedPrebidAd", getRequestParams(), new PrebidAuctionRunner());

    public RewardedPrebidAd(MediationAdLoadCallback loadCallback) {
        super("AdMobBMRewardedPrebidAd", AdsType.Rewarded, loadCallback);
    }

    protected void loadRewardedAd(Context context, RewardedAd ad) {
        delegate.loadAd(context, ad);
    }

    @Override
    protected void loadAd(Context context, Object ad) {
        // The cast throws ClassCastException if anything other than a RewardedAd is passed.
        loadRewardedAd(context, (RewardedAd) ad);
    }

    @Override
    public void showAd(@NonNull Context context) {
        delegate.showAd(context);
    }
}
