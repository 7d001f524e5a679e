/*
 * Performs the same three billing operations as the ProductDetails variant, but through the
 * SkuDetails calls of the billing library. Queries are asynchronous and report only to the
 * listeners given at construction, while the billing client is supplied on each call. Objects
 * passed to launchBillingFlow must be SkuDetails instances, the kind the sku-details listener
 * receives.
 */
package org.cocos2dx.cpp.store.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingSkuFeature extends BillingPurchaseFeature {

    PurchasesResponseListener purchasesResponseListener;
    SkuDetailsResponseListener skuDetailsResponseListener;

    public BillingSkuFeature(String logTag, PurchasesResponseListener purchasesResponseListener, SkuDetailsResponseListener skuDetailsResponseListener) {
        super(logTag);
        this.purchasesResponseListener = purchasesResponseListener;
        this.skuDetailsResponseListener = skuDetailsResponseListener;
    }

    @Override
    public void fetchProductDetails(List<String> skuProductIds, BillingClient billingClient) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // All ids are queried as in-app SKUs, and the caller's list is handed to the builder as
        // is.
        params.setSkusList(skuProductIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    @Override
    public void fetchPurchases(BillingClient billingClient) {
        // Uses the overload that takes the SKU type string directly instead of a params object.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                purchasesResponseListener);
    }

    @Override
    public int launchBillingFlow(Object skuDetail, BillingClient billingClient, Activity activity) {
        // Null or a ProductDetails object fails here and returns DEVELOPER_ERROR, so neither
        // feature class accepts the other's detail objects.
        if (!(skuDetail instanceof SkuDetails)) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails((SkuDetails)skuDetail)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        return responseCode;
    }
}
