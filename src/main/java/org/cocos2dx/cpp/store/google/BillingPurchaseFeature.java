/*
 * Abstract contract that lets callers query products, query purchases and start a purchase against
 * a BillingClient without depending on which billing API is used behind it.
 */
package org.cocos2dx.cpp.store.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;

public abstract class BillingPurchaseFeature {
    protected String logTag;

    BillingPurchaseFeature(String logTag) {
        this.logTag = logTag;
    }

    public abstract void fetchProductDetails(List<String> skuProductIds, BillingClient billingClient);
    public abstract void fetchPurchases(BillingClient billingClient);
    public abstract int launchBillingFlow(Object productDetails, BillingClient billingClient, Activity activity);

}
