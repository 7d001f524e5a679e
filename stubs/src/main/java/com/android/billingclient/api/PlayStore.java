/*
 * Stand-in for the Play Store's billing service behind the Google Play Billing client: the
 * catalog (catalog.tsv beside this class), the purchases the user owns until consumed, and the
 * user's payment. It answers unpaid: with no payment set the user cancels every flow; only code
 * among the tests sets a payment (the purchase state a paid flow ends in).
 */
package com.android.billingclient.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

final class PlayStore {
    static final int PRODUCT_NOT_FOUND = 1;

    static int payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
    static boolean up = true;
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static final Set<BillingClient> clients = new HashSet<>();
    private static Map<String, ProductDetails> catalog;

    private PlayStore() {
    }

    /** Lines of id, title, description, price micros, currency, formatted price, tab separated. */
    static synchronized Map<String, ProductDetails> catalog() {
        if (catalog == null) {
            catalog = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PlayStore.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    catalog.put(f[0], new ProductDetails(f[0], f[1], f[2],
                            new ProductDetails.OneTimePurchaseOfferDetails(Long.parseLong(f[3]), f[4], f[5])));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the Play Store catalog", e);
            }
        }
        return catalog;
    }

    static boolean isOwned(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.productId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The flow's outcome: a new purchase, or null when the user cancels or already owns the product. */
    static Purchase buy(String productId) {
        if (payment == Purchase.PurchaseState.UNSPECIFIED_STATE || isOwned(productId)) {
            return null;
        }
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", payment)
                    .put("purchaseToken", token)
                    .toString();
            // No keys here: the signature is a digest of the purchase data.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(digest));
            owned.put(token, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
