/*
 * Wraps a Play Billing ProductDetails as the store's product detail, reading title, description
 * and one-time offer pricing from the wrapped object.
 */
package org.cocos2dx.cpp.store.google;

import com.android.billingclient.api.ProductDetails;

import org.cocos2dx.cpp.store.StoreProductDetail;

public class GoogleStoreProductDetail extends StoreProductDetail {

    public GoogleStoreProductDetail(ProductDetails details) {
        super(details.getProductId(), details);
    }

    @Override
    public float getAdjustedPrice() {
        // Converts micros to currency units. For example, 1990000 micros gives 1990000 / 1e6 =
        // 1.99.
        return (float) (this.getPriceRaw() / 1e6);
    }

    @Override
    public String getCurrencyCode() {
        // Pricing is read from the one-time purchase offer, matching the in-app type used when
        // details are fetched.
        return ((ProductDetails) this.data).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }

    @Override
    public String getDescription() {
        return ((ProductDetails) this.data).getDescription();
    }

    @Override
    public String getPrice() {
        return ((ProductDetails) this.data).getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    @Override
    public double getPriceRaw() {
        return (double) ((ProductDetails) this.data).getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    @Override
    public String getTitle() {
        return ((ProductDetails) this.data).getTitle();
    }
}
