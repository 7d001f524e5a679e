/* Stand-in for Google Play Billing's Purchase: the purchase data (JSON) the Play Store stand-in issued, and its signature. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    /**
     * This stub returns the stored state unmapped, or 0 when absent, while Play Billing maps raw
     * state 4 to PENDING and others to PURCHASED.
     */
    public int getPurchaseState() {
        return data.optInt("purchaseState");
    }

    String productId() {
        return data.optString("productId");
    }
}
