/*
 * Holds the display and price fields of one catalog entry from the Facebook in-app purchase
 * library. They are parsed once in the constructor from the entry's JSON and returned through the
 * StoreProductDetail getters.
 */
package org.cocos2dx.cpp.store.facebook;

import android.util.Log;

import org.cocos2dx.cpp.store.StoreProductDetail;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStoreProductDetail extends StoreProductDetail {
    private String currencyCode;
    private String title;
    private String desc;
    private String price;
    private double priceRaw;
    private String json;

    public FacebookStoreProductDetail(String productName, JSONObject detailObject) {
        super(productName, detailObject);

        // Keys are read in order, so a missing or mistyped key stops parsing there. If price is
        // absent, title and desc are set, but price, priceRaw, currencyCode and json keep their
        // defaults of null or 0.0.
        try {
            title = detailObject.getString("title");
            desc = detailObject.getString("description");
            price = detailObject.getString("price");
            priceRaw = detailObject.getDouble("priceAmount");
            currencyCode = detailObject.getString("priceCurrencyCode");
            json = detailObject.toString();
        }
        catch (JSONException e) {
            Log.wtf("[Store]", String.format("json exception during parsing product details: %s", e.getMessage()));
        }
    }

    @Override
    public float getAdjustedPrice() {
        // Narrows the double priceAmount to a float; for example, 4.99 becomes the nearest float,
        // about 4.9899998.
        return (float) getPriceRaw();
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public double getPriceRaw() {
        return priceRaw;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
