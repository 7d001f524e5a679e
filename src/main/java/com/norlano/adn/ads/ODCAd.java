/*
 * Describes a loaded ad through four abstract accessors for ad unit id, format, size and revenue,
 * and builds its string form from them, so subclasses only supply values. The nested NoAd variant
 * stands for the absence of an ad: it keeps the format and ad unit id it was given and reports an
 * unspecified 0x0 size and zero revenue.
 */
package com.norlano.adn.ads;

import androidx.annotation.NonNull;

public abstract class ODCAd {

    public abstract String getAdUnitId();

    public abstract ODCAdFormat getFormat();

    public abstract ODCAdSize getSize();

    public abstract double getRevenue();

    @Override
    public @NonNull String toString() {
        return "ODCAd{" +
                "format=" + getFormat() +
                ", size=" + getSize() +
                ", adUnitId='" + getAdUnitId() + '\'' +
                ", revenue=" + getRevenue() +
                '}';
    }

    public static class NoAd extends ODCAd {
        private final String mAdUnitId;
        private final ODCAdFormat mAdFormat;

        public NoAd(ODCAdFormat adFormat, String adUnitId) {
            this.mAdUnitId = adUnitId;
            this.mAdFormat = adFormat;
        }

        @Override
        public String getAdUnitId() {
            return mAdUnitId;
        }

        @Override
        public ODCAdFormat getFormat() {
            return mAdFormat;
        }

        @Override
        public ODCAdSize getSize() {
            return ODCAdSize.UNSPECIFIED;
        }

        @Override
        public double getRevenue() {
            return 0;
        }

    }
}
