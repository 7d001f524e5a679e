/*
 * Stand-in for the AppsFlyer purchase connector (not served), a plain one that lets the code run:
 * no store transactions reach it, so it validates nothing and never calls the listener.
 */
package com.appsflyer.api;

import android.content.Context;

import com.appsflyer.internal.models.InAppPurchaseValidationResult;

import java.util.Map;

public interface PurchaseClient {
    void startObservingTransactions();

    interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends InAppPurchaseValidationResult> validatedPurchases);

        void onFailure(String message, Throwable throwable);
    }

    class Builder {
        public Builder(Context context, Store store) {
        }

        public Builder autoLogInApps(boolean enable) {
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            return this;
        }

        public PurchaseClient build() {
            return () -> { };
        }
    }
}
