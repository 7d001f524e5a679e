/*
 * Lists the ad formats, each with a numeric type and a text label, and converts to a format from
 * either one, falling back to UNKNOWN when nothing matches. It also maps a format to its display
 * size, picking the banner size by whether the device counts as a tablet.
 */
package com.norlano.adn.ads;

import android.text.TextUtils;

import com.norlano.adn.util.TabletUtils;

public enum ODCAdFormat {

    UNKNOWN(0, ODCAdFormat.Constants.UNKNOWN),
    REWARDED(1, ODCAdFormat.Constants.REWARDED_LABEL),
    INTERSTITIAL(2, ODCAdFormat.Constants.INTERSTITIAL_LABEL),
    BANNER(3, ODCAdFormat.Constants.BANNER_LABEL),
    MREC(4, ODCAdFormat.Constants.MREC_LABEL);

    public final int type;
    public final String label;

    ODCAdFormat(int type, String label) {
        this.type = type;
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive against the four labels, so null, empty and any other
     * text, such as "banner" or "unknown", all give UNKNOWN.
     */
    public static ODCAdFormat formatFromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return UNKNOWN;
        }

        switch (value) {
            case Constants.REWARDED_LABEL:
                return REWARDED;
            case Constants.INTERSTITIAL_LABEL:
                return INTERSTITIAL;
            case Constants.BANNER_LABEL:
                return BANNER;
            case Constants.MREC_LABEL:
                return MREC;
        }

        return UNKNOWN;
    }

    /**
     * Scans every constant for a matching type, so 4 gives MREC and an unlisted value such as 9
     * gives UNKNOWN.
     */
    public static ODCAdFormat fromInt(int type) {
        for (ODCAdFormat value : ODCAdFormat.values()) {
            if (value.type == type) {
                return value;
            }
        }

        return UNKNOWN;
    }

    public ODCAdSize getSize() {
        if (this == BANNER) {
            return TabletUtils.isTablet() ? ODCAdSize.BANNER_TABLET : ODCAdSize.BANNER;
        } else if (this == MREC) {
            // A new 300x250 instance is made on each call, but ODCAdSize compares by width and
            // height, so it still equals any other 300x250 size.
            return new ODCAdSize(300, 250);
        }
        return ODCAdSize.UNSPECIFIED;
    }


    public static class Constants {
        public static final String BANNER_LABEL = "BANNER";
        public static final String MREC_LABEL = "MREC";
        public static final String INTERSTITIAL_LABEL = "INTERSTITIAL";
        public static final String REWARDED_LABEL = "REWARDED";
        public static final String UNKNOWN = "unknown";

        private Constants() {}
    }

    @Override
    public String toString() {
        return "ODCAdFormat{" +
                "label='" + label + '\'' +
                '}';
    }
}
