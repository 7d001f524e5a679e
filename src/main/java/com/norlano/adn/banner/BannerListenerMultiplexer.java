/*
 * Sends each banner ad event to up to three listeners: an internal pinned one, a one-shot one and
 * the caller's main one. Every callback posts its work through ThreadUtils.runOnMainThread and
 * gathers the listeners only when that work runs, so a listener set or cleared in between is taken
 * into account. clear empties all three slots.
 */
package com.norlano.adn.banner;

import com.norlano.adn.ads.ODCAd;
import com.norlano.adn.ads.ODCAdError;
import com.norlano.adn.ads.banner.BannerAdListener;
import com.norlano.adn.util.ThreadUtils;

import java.util.LinkedList;
import java.util.List;

public class BannerListenerMultiplexer implements BannerAdListener {

    public BannerAdListener mainListener; // listener that provided by user
    public BannerAdListener pinnedListener; // listener works along with mainListener, internal only
    public BannerAdListener oneShotListener; // this listener works once and clears

    public void setPinnedListener(BannerAdListener listener) {
        pinnedListener = listener;
    }

    public void setMainListener(BannerAdListener listener) {
        mainListener = listener;
    }

    public void setOneShotListener(BannerAdListener listener) {
        oneShotListener = listener;
    }

    @Override
    public void onAdClicked(final ODCAd ad) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List listeners = collectListeners();

                for (Object item : listeners) {
                    BannerAdListener listener = (BannerAdListener) item;
                    listener.onAdClicked(ad);
                }
            }
        });
    }

    @Override
    public void onAdDismissed(final ODCAd ad) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List listeners = collectListeners();

                for (Object item : listeners) {
                    BannerAdListener listener = (BannerAdListener) item;
                    listener.onAdDismissed(ad);
                }
            }
        });
    }

    @Override
    public void onAdFailed(final ODCAdError adError) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List listeners = collectListeners();

                for (Object item : listeners) {
                    BannerAdListener listener = (BannerAdListener) item;
                    listener.onAdFailed(adError);
                }
            }
        });
    }

    @Override
    public void onAdImpression(final ODCAd ad) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List listeners = collectListeners();

                for (Object item : listeners) {
                    BannerAdListener listener = (BannerAdListener) item;
                    listener.onAdImpression(ad);
                }
            }
        });
    }

    @Override
    public void onAdLoaded(final ODCAd ad) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List listeners = collectListeners();

                for (Object item : listeners) {
                    BannerAdListener listener = (BannerAdListener) item;
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Order is pinned, one-shot, main; for a timed reload the pinned listener builds the new
     * presenter before RefreshListener refreshes it.
     */
    public final List collectListeners() {
        // A fresh list is built on each call, so a listener changed during delivery does not alter
        // this round.
        List listeners = new LinkedList();

        if (pinnedListener != null) {
            listeners.add(pinnedListener);
        }

        // Whichever event is collected first empties this slot, so a click or impression arriving
        // first takes the refresh listener and the later load result reaches only the pinned and
        // main listeners.
        if (oneShotListener != null) {
            listeners.add(oneShotListener);
            oneShotListener = null; // delivered only once
        }

        if (mainListener != null) {
            listeners.add(mainListener);
        }

        return listeners;
    }

    public void clear() {
        // After this, every event is delivered to an empty list.
        pinnedListener = oneShotListener = mainListener = null;
    }
}
