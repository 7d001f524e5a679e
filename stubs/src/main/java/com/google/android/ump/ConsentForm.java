/*
 * Stand-in for Google's UMP SDK (not served): the consent form, a dialog that a person answers.
 * The answer is stored as the IAB TCF keys the way a consent platform stores them
 * (IABTCF_PurposeConsents and the TC string's core segment, TCF v2.2); a user tagged under the
 * age of consent gives no consent. A required status becomes obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Base64;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final int PURPOSES = 11;

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We and our partners store and access information on your device and use personal "
                        + "data for personalised ads and content, measurement and audience research.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(true, language, onDismissed))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(false, language, onDismissed))
                .show();
    }

    private void answer(boolean consent, String language, OnConsentFormDismissedListener onDismissed) {
        if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            information.state.edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply();
        }
        boolean given = consent && !information.state.getBoolean("underAgeOfConsent", false);
        String purposes = (given ? "1" : "0").repeat(PURPOSES);
        String region = information.state.getString("region", "");
        information.tcf.edit()
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_TCString", tcString(purposes, language.isEmpty() ? "EN" : language,
                        region.isEmpty() ? "AA" : region))
                .apply();
        onDismissed.onConsentFormDismissed(null);
    }

    // The core segment: no CMP id, no special features, no legitimate interests, no vendors and no
    // publisher restrictions
    private static String tcString(String purposes, String language, String publisherCountry) {
        long now = System.currentTimeMillis() / 100;
        StringBuilder bits = new StringBuilder();
        bits(bits, 2, 6); // version
        bits(bits, now, 36); // created
        bits(bits, now, 36); // last updated
        bits(bits, 0, 12); // CMP id
        bits(bits, 1, 12); // CMP version
        bits(bits, 1, 6); // consent screen
        letters(bits, language);
        bits(bits, 1, 12); // vendor list version
        bits(bits, 4, 6); // TCF policy version
        bits(bits, 1, 1); // service specific
        bits(bits, 0, 1); // non-standard texts
        bits(bits, 0, 12); // special feature opt-ins
        bits.append(purposes).append("0".repeat(24 - purposes.length())); // purpose consents
        bits(bits, 0, 24); // purpose legitimate interests
        bits(bits, 0, 1); // purpose one treatment
        letters(bits, publisherCountry);
        bits(bits, 0, 17); // vendor consents: max vendor id 0, bit field
        bits(bits, 0, 17); // vendor legitimate interests: max vendor id 0, bit field
        bits(bits, 0, 12); // publisher restrictions
        while (bits.length() % 8 != 0) {
            bits.append('0');
        }
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void bits(StringBuilder out, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            out.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }

    private static void letters(StringBuilder out, String twoLetters) {
        for (char letter : twoLetters.toUpperCase().substring(0, 2).toCharArray()) {
            bits(out, letter - 'A', 6);
        }
    }
}
