/*
 * Stand-in for Google's UMP SDK (not served): hands out the app's consent information and loads
 * the consent form, which needs an info update first.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoad,
            OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                onFailure.onConsentFormLoadFailure(new FormError(2, "No consent info update before the form."));
            } else {
                // The form is built locally with no network, as soon as any update has stored a
                // status; the SDK fetches its form from Google's servers.
                onLoad.onConsentFormLoadSuccess(new ConsentForm(information));
            }
        });
    }
}
