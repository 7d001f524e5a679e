/* Stand-in for Google Play Billing's UnfetchedProduct: a queried id the Play Store has no details for. */
package com.android.billingclient.api;

public class UnfetchedProduct {
    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
