/*
 * Static helpers that copy a BidMachine ad request into a Google AdRequest by delegating to
 * AdRequestMapper. Also offers a typed string lookup in a Bundle of extras.
 */
package com.google.ads.mediation.bidmachine;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.bidmachine.prebid.request.AdRequestMapper;
import com.google.android.gms.ads.AdRequest;

public final class BidMachineUtils {

    /**
     * Returns null without touching the bundle when the bundle is null or the key is null or
     * empty.
     */
    private static Object getValue(Bundle bundle, String key) {
        return (bundle == null || TextUtils.isEmpty(key)) ? null : bundle.get(key);
    }

    public static void appendRequest(@NonNull AdRequest.Builder adRequestBuilder,
                                     @NonNull io.bidmachine.AdRequest<?, ?, ?> bidMachineAdRequest) {
        AdRequestMapper.appendRequest(adRequestBuilder, bidMachineAdRequest);
    }

    @NonNull
    public static AdRequest createAdRequest(@NonNull io.bidmachine.AdRequest<?, ?, ?> bidMachineAdRequest) {
        return AdRequestMapper.createAdRequest(bidMachineAdRequest);
    }

    @NonNull
    public static AdRequest.Builder createAdRequestBuilder(@NonNull io.bidmachine.AdRequest<?, ?, ?> bidMachineAdRequest) {
        return AdRequestMapper.createAdRequestBuilder(bidMachineAdRequest);
    }

    @Nullable
    public static String getString(@Nullable Bundle extras, @Nullable String key) {
        // A value of any other type yields null rather than a failed cast; for example, an Integer
        // 5 stored under the key gives null.
        Object value = getValue(extras, key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

}
