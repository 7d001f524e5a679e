/*
 * Stand-in for Google's UMP SDK (not served): the app's consent information. An info update works
 * out whether consent is required, from the debug geography when one is set, else from the
 * device's region (the EEA, the UK and Switzerland require it), and keeps the status; it writes
 * IABTCF_gdprApplies the way a consent platform does. reset() clears the status and the IABTCF keys.
 */
package com.google.android.ump;

import static com.google.android.ump.ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
import static com.google.android.ump.ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public static final class PrivacyOptionsRequirementStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final List<String> REGULATED = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO",
            "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    final SharedPreferences state;
    final SharedPreferences tcf;

    ConsentInformation(Context context) {
        state = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        tcf = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Unlike the UMP SDK, which asks Google's servers, this decides locally from the first
     * locale's country and fails when that is empty.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Test device ids are ignored: the debug geography applies on any device, whereas the
            // SDK honours it only on test devices.
            int geography = params.debugSettings == null ? DEBUG_GEOGRAPHY_DISABLED : params.debugSettings.geography;
            String region = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (geography == DEBUG_GEOGRAPHY_DISABLED && region.isEmpty()) {
                onFailure.onConsentInfoUpdateFailure(new FormError(1, "The device's region is unknown."));
                return;
            }
            boolean required = geography == DEBUG_GEOGRAPHY_EEA
                    || geography == DEBUG_GEOGRAPHY_DISABLED && REGULATED.contains(region);
            int status = !required ? ConsentStatus.NOT_REQUIRED
                    : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            state.edit().putInt("status", status).putString("region", region)
                    .putBoolean("underAgeOfConsent", params.tagForUnderAgeOfConsent).apply();
            tcf.edit().putInt("IABTCF_gdprApplies", required ? 1 : 0).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return state.getInt("status", ConsentStatus.UNKNOWN);
    }

    /**
     * The SDK gets this from its server; here it follows the stored status, so OBTAINED gives
     * REQUIRED.
     */
    public int getPrivacyOptionsRequirementStatus() {
        switch (getConsentStatus()) {
            case ConsentStatus.UNKNOWN:
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            case ConsentStatus.NOT_REQUIRED:
                return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            default:
                return PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }

    public void reset() {
        state.edit().clear().apply();
        SharedPreferences.Editor editor = tcf.edit();
        for (String key : tcf.getAll().keySet()) {
            if (key.startsWith("IABTCF_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
