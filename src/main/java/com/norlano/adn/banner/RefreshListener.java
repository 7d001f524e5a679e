/*
 * Handles the result of a timed banner reload: a failure schedules the next reload on the view
 * after the refresh interval, and a success refreshes the current presenter while the view is
 * attached. Clicks, dismissals and impressions fall through to the shared defaults.
 */
package com.norlano.adn.banner;

import com.norlano.adn.ads.ODCAd;
import com.norlano.adn.ads.ODCAdError;
import com.norlano.adn.ads.banner.BannerAdListener;
import com.norlano.adn.presenter.BannerPresenter;
import com.norlano.adn.util.Logger2;

import defaults.BannerAdListenerDefaults;

/**
 * One-time listener for a refresh load of the banner.
 */
public class RefreshListener implements BannerAdListener {

    private static final String TAG = "[BannerAdView]";

    private final BannerAdView bannerView;

    public RefreshListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdClicked(ODCAd ad) {
        BannerAdListenerDefaults.onAdClicked(this, ad);
    }

    @Override
    public void onAdDismissed(ODCAd ad) {
        BannerAdListenerDefaults.onAdDismissed(this, ad);
    }

    @Override
    public void onAdFailed(ODCAdError adError) {
        Logger2.logf(TAG, "onRefresh Failed. repost delayed in [%d] s", bannerView.getBannerRefreshSecs());

        // The delay is the interval in milliseconds, so 30 s gives 30000; the interval is the one
        // stored from the last successful response.
        bannerView.postDelayed(
            bannerView.getRefreshRunnable(),
            bannerView.getBannerRefreshSecs() * 1000
        );
    }

    @Override
    public void onAdImpression(ODCAd ad) {
        BannerAdListenerDefaults.onAdImpression(this, ad);
    }

    @Override
    public void onAdLoaded(ODCAd ad) {
        Logger2.log(TAG, "[RefreshListener] onAdLoaded");

        // When the view is detached, nothing is refreshed and no new reload is scheduled here.
        if (bannerView.isAttachedToWindow()) {
            final BannerPresenter presenter = bannerView.getPresenter();
            if (presenter != null) {
                presenter.refresh();
            }
        }
    }
}
