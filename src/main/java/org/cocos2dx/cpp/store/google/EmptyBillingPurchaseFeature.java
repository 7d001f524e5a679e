/*
 * No-op billing backend: both queries do nothing, so no results are ever delivered, and every
 * purchase attempt reports DEVELOPER_ERROR without using the client or activity.
 */
package org.cocos2dx.cpp.store.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;

public class EmptyBillingPurchaseFeature extends BillingPurchaseFeature {

    public EmptyBillingPurchaseFeature(String logTag) {
        super(logTag);
    }

    @Override
    public void fetchProductDetails(List<String> skuProductIds, BillingClient billingClient) {
    }

    @Override
    public void fetchPurchases(BillingClient billingClient) {
    }

    @Override
    public int launchBillingFlow(Object skuDetail, BillingClient billingClient, Activity activity) {
        return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
    }
}
