/*
 * Forwards each Google Mobile Ads mediation call to one BidMachinePrebidAdapter that the adapter
 * owns: the two version queries, initialization, and banner, interstitial, native and rewarded
 * loads. The adapter holds no state apart from that instance, so every result, callback and error
 * comes from the prebid adapter unchanged. Each adapter instance builds its own prebid adapter, so
 * two instances share nothing through this field.
 */
package com.google.ads.mediation.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.ads.mediation.bidmachine.prebid.BidMachinePrebidAdapter;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.List;

/**
 * Kept deprecated so existing mediation setups that name this class still resolve, while all work
 * runs on the prebid path.
 */
@Deprecated
public final class BidMachineAdapter extends Adapter {

    /**
     * Created once per adapter instance and never replaced, so initialization and every later load
     * go to the same prebid adapter object.
     */
    private final Adapter prebidAdapter = new BidMachinePrebidAdapter();

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // The SDK version reported to mediation is whatever the prebid adapter reports, so both
        // classes always report the same value.
        return prebidAdapter.getSDKVersionInfo();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return prebidAdapter.getVersionInfo();
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        // The completion callback is passed straight through, so success or failure is signalled
        // only by the prebid adapter; no configurations are filtered here.
        prebidAdapter.initialize(context, initializationCompleteCallback, mediationConfigurations);
    }

    @Override
    public void loadBannerAd(
            @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The load callback is handed on as is, so the prebid adapter alone decides when the load
        // succeeds or fails.
        prebidAdapter.loadBannerAd(mediationBannerAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadInterstitialAd(
            @NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        prebidAdapter.loadInterstitialAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
    }

    /**
     * Native loading goes through the deprecated UnifiedNativeAdMapper form of the callback,
     * matching the overridden signature.
     */
    @Override
    @Deprecated
    public void loadNativeAd(
            @NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
            @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        prebidAdapter.loadNativeAd(mediationNativeAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadRewardedAd(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        prebidAdapter.loadRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }
}
