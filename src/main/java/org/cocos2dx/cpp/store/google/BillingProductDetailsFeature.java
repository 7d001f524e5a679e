/*
 * Requests in-app product details and owned purchases from the Play billing client through its
 * ProductDetails queries, and starts a purchase for one product. Both query methods return at
 * once, and their results arrive only through the two listeners given to the constructor, so
 * callers must act in those callbacks. The billing client is passed into every call rather than
 * stored, so the caller owns its connection. launchBillingFlow expects a ProductDetails object of
 * the kind the product-details listener receives.
 */
package org.cocos2dx.cpp.store.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class BillingProductDetailsFeature extends BillingPurchaseFeature {

    PurchasesResponseListener purchasesResponseListener;
    ProductDetailsResponseListener productDetailsResponseListener;

    public BillingProductDetailsFeature(String logTag, PurchasesResponseListener purchasesResponseListener, ProductDetailsResponseListener productDetailsResponseListener) {
        super(logTag);
        this.purchasesResponseListener = purchasesResponseListener;
        this.productDetailsResponseListener = productDetailsResponseListener;
    }

    @Override
    public void fetchProductDetails(List<String> skuProductIds, BillingClient billingClient) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        // Each id becomes one product entry typed INAPP, so subscriptions are never requested
        // here.
        for (String id : skuProductIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params,
                productDetailsResponseListener
        );
    }

    @Override
    public void fetchPurchases(BillingClient billingClient) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                purchasesResponseListener);
    }

    @Override
    public int launchBillingFlow(Object productDetails, BillingClient billingClient, Activity activity) {
        // A null argument, or one of another type such as SkuDetails, fails this check and returns
        // DEVELOPER_ERROR without contacting the client.
        if (!(productDetails instanceof ProductDetails)) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }

        ProductDetails details = (ProductDetails) productDetails;
        // The flow covers exactly one product, so the params list holds a single entry.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        // This code only says whether the purchase screen could be launched; the purchase outcome
        // itself arrives through the client's purchases-updated callback, not through this value.
        return result.getResponseCode();
    }
}
