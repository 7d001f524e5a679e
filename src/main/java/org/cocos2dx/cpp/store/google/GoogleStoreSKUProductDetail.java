/*
 * Adapts a SkuDetails object to the StoreProductDetail shape, keyed by its SKU id, with each
 * getter reading straight from the wrapped object.
 */
package org.cocos2dx.cpp.store.google;

import com.android.billingclient.api.SkuDetails;

import org.cocos2dx.cpp.store.StoreProductDetail;

public class GoogleStoreSKUProductDetail  extends StoreProductDetail {

    public GoogleStoreSKUProductDetail(SkuDetails skuDetails) {
        super(skuDetails.getSku(), skuDetails);
    }

    @Override
    public float getAdjustedPrice() {
        // The billing library gives prices in micro-units, so dividing by one million yields the
        // currency amount: 1990000 micros becomes 1.99.
        return (float)(getPriceRaw() / 1000000.0);
    }

    @Override
    public String getCurrencyCode() {
        return ((SkuDetails)data).getPriceCurrencyCode();
    }

    @Override
    public String getDescription() {
        return ((SkuDetails)data).getDescription();
    }

    @Override
    public String getPrice() {
        return ((SkuDetails)data).getPrice();
    }

    @Override
    public double getPriceRaw() {
        return ((SkuDetails)data).getPriceAmountMicros();
    }

    @Override
    public String getTitle() {
        return ((SkuDetails)data).getTitle();
    }

}
