/*
 * Shows a banner ad requested through a per-zone request manager and rendered by a presenter, and
 * reloads it on a timer. All ad events pass through one multiplexer: an internal pinned listener
 * replaces the presenter on each load, the caller's listener is added by setListener, and each
 * timed reload installs a one-shot RefreshListener first. A reload reuses the config from the last
 * loadAd call and the interval from the last successful response.
 */
package com.norlano.adn.banner;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.norlano.adn.viewhost.AdViewHost;
import com.norlano.adn.viewutil.ViewDetacher;
import com.norlano.adn.ads.AdConfig;
import com.norlano.adn.ads.ODCAd;
import com.norlano.adn.ads.ODCAdError;
import com.norlano.adn.ads.ODCAdFormat;
import com.norlano.adn.ads.banner.BannerAdListener;
import com.norlano.adn.adconfig.ModuleRegistry;
import com.norlano.adn.presenter.BannerPresenter;
import com.norlano.adn.adview.BaseAdView;
import com.norlano.adn.request.AdRequestError;
import com.norlano.adn.request.AdRequestListener;
import com.norlano.adn.request.AdRequestManager;
import com.norlano.adn.model.BannerAdModel;
import com.norlano.adn.util.Logger2;
import com.norlano.adn.adunit.AdUnitType;

import defaults.BannerAdListenerDefaults;

import java.util.List;

public abstract class BannerAdView extends BaseAdView {

    private static final String TAG = "[BannerAdView]";

    private final BannerListenerMultiplexer mListener;
    private BannerPresenter mPresenter;
    private long mBannerRefreshSecs;
    private BannerAdModel mAdModel;

    private boolean mIsDestroyed = false;

    private AdRequestManager mAdRequestManager;
    private AdConfig mAdConfig;
    private AdRequestListener mAdRequestListener;

    static {
        // Runs once when the class loads, registering the unified banner unit type before any
        // instance exists.
        ModuleRegistry.getInstance().register(AdUnitType.UNIFIED_BANNER);
    }

    public BannerAdView(Context context, String zoneIdToken) {
        super(context);
        mListener = new BannerListenerMultiplexer();
        // The multiplexer must exist before this call installs the pinned listener on it.
        initInnerListener();
        mAdRequestManager = AdRequestManager.obtain(zoneIdToken);
    }

    private final Runnable mOnRefreshRunnable = () -> {
       // destroy sets this flag last; any later run returns without touching the cleared listeners
       // or request manager.
       if (mIsDestroyed) {
           Logger2.log(TAG, "already destroyed");
           return;
       }

       Logger2.log(TAG, "onRefreshRunnable");

       // reload with a one-time refresh listener
       BannerAdView.this.mListener.setOneShotListener(
           new RefreshListener(BannerAdView.this)
       );
       loadAd(mAdConfig);
    };

    public void destroy() {
        Logger2.log(TAG, "destroy");

        // Pending refresh posts are removed before teardown so none runs against a half-destroyed
        // view.
        removeCallbacks(mOnRefreshRunnable);

        mListener.clear();

        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }

        mAdRequestManager = null;

        ViewDetacher.detach(this);

        mIsDestroyed = true;
    }

    public void initInnerListener() {
        mListener.setPinnedListener(new BannerAdListener() {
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
                BannerAdListenerDefaults.onAdFailed(this, adError);
            }

            @Override
            public void onAdImpression(ODCAd ad) {
                BannerAdListenerDefaults.onAdImpression(this, ad);
            }

            @Override
            public void onAdLoaded(ODCAd ad) {
                // Each load replaces the presenter: the old one is destroyed before a new one is
                // built from the latest model and the refresh runnable.
                BannerPresenter prevPresenter = mPresenter;
                if (prevPresenter != null) {
                    prevPresenter.destroy();
                }
                mPresenter = new BannerPresenter(
                    BannerAdView.this,
                        (AdViewHost) mAdModel, mOnRefreshRunnable
                );

                mPresenter.render(getContext(), true);

            }
        });

        mAdRequestListener = new AdRequestListener() {

            @Override
            public void onSuccess(@NonNull List responses) {
                // Only the first response is used: its first element is the ad handed to
                // listeners, its second the banner model that also supplies the refresh interval.
                Pair pairData = (Pair) responses.get(0);
                mAdModel = (BannerAdModel) pairData.second;
                mBannerRefreshSecs = mAdModel.getRefreshSecs();

                ODCAd ad = (ODCAd) pairData.first;

                // The model is stored above before dispatch, since the pinned listener reads
                // mAdModel to build the presenter.
                mListener.onAdLoaded(ad);
                ((AdViewHost)mAdModel).adListener = mListener;
            }

            @Override
            public void onError(@NonNull AdRequestError adRequestError) {
                ODCAdError adError = adRequestError.getError();
                mListener.onAdFailed(adError);
            }
        };
    }

    public void loadAd(AdConfig adConfig) {
        mAdConfig = adConfig;
        // The format is always BANNER, whatever the config holds.
        ODCAdFormat adFormat = ODCAdFormat.BANNER;
        mAdRequestManager.requestAd(adConfig, adFormat, mAdRequestListener);
    }

    /**
     * Set listener for banner ad lifetime event
     * @param listener is user listener
     * @see BannerAdListener
     */
    public void setListener(@NonNull BannerAdListener listener) {
        mListener.setMainListener(listener);
    }

    /**
     * Package-private accessors used by RefreshListener to reschedule and refresh.
     */
    long getBannerRefreshSecs() {
        return mBannerRefreshSecs;
    }

    Runnable getRefreshRunnable() {
        return mOnRefreshRunnable;
    }

    BannerPresenter getPresenter() {
        return mPresenter;
    }
}
