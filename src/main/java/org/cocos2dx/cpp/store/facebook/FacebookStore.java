/*
 * Adapts the Facebook cloud gaming in-app purchase library to the app's Store base class. connect
 * waits for the library to become ready and sets connectionState, and fetchProductDetails,
 * fetchPurchases and isReady compare that state against 2. Catalog entries are wrapped as
 * FacebookStoreProductDetail and attached to products already registered in StoreManager, and
 * purchase refuses any product that has no detail yet. Purchases returned by purchase and
 * fetchPurchases are kept by token, so consumePurchase can recover the product name when it
 * reports. Every library call is asynchronous, and results reach the base class only through its
 * onConnection, onPurchase, onConsume and onFetchedProductDetails hooks.
 */
package org.cocos2dx.cpp.store.facebook;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import java.util.HashMap;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.store.Store;
import org.cocos2dx.cpp.store.StoreManager;
import org.cocos2dx.cpp.store.StoreNativeBridge;
import org.cocos2dx.cpp.store.StoreProduct;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStore extends Store {
    /**
     * Local code for a null daemon response or an unreadable reply; it is negative, so it cannot
     * equal any of the 2581xxx library codes that getResponseCodeDesc maps.
     */
    private static final int ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED = -1;

    // constants
    private static final int ERR_CLIENT_UNSUPPORTED_OPERATION = 2581001;
    /**
     * Library error codes that getResponseCodeDesc turns into short descriptions; any other code
     * maps to unknown.
     */
    private static final int ERR_PAYMENTS_NOT_INITIALIZED = 2581002;
    private static final int ERR_NETWORK_FAILURE = 2581003;
    private static final int ERR_USER_INPUT = 2581004;
    private static final int ERR_INVALID_OPERATION = 2581005;
    private static final int ERR_INVALID_PARAM = 2581006;

    // variables and flags
    // connection state: 0 disconnected, 2 connected, 3 closed
    private int connectionState = 0;
    /**
     * Purchase JSON objects keyed by purchaseToken, filled by purchase and fetchPurchases and read
     * by consumePurchase to find productID. A repeated token overwrites the earlier entry, and
     * this class never removes entries.
     */
    private HashMap<String, JSONObject> activePurchases;

    public FacebookStore(@NonNull AppActivity activity) {
        super("FACEBOOK", "facebook", activity);

        activePurchases = new HashMap<>();
    }

    @Override
    public void connect() {
        /*
         * Waits for the in-app purchase library to be ready for fetching and purchasing.
         */

        super.connect();

        // connectionState changes only inside this callback, so a store that is reconnecting keeps
        // its old state until the library replies.
        InAppPurchaseLibrary.onReady(appActivity, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse daemonResponse) {
                // A null response means the request itself failed, so it is reported with the
                // local -1 code and the state is reset to disconnected.
                if (daemonResponse == null) {
                    onConnectionFailed(ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED, true);
                    connectionState = 0;
                    return;
                }

                FacebookRequestError error = daemonResponse.getError();
                if (error != null) {
                    onConnectionFailed(error.getErrorCode(), true);
                    connectionState = 0;
                    return;
                }

                // The state becomes 2 only after onConnectionSucceeded returns, so code running
                // inside that hook still sees isReady as false.
                onConnectionSucceeded();
                connectionState = 2;
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken) {
        /*
         * Consumes the purchase with the given token.
         */

        InAppPurchaseLibrary.consumePurchase(appActivity, purchaseToken, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                // The lookup happens when the reply arrives, so purchase or fetchPurchases must
                // already have stored the token under the same key.
                JSONObject activePurchase = activePurchases.get(purchaseToken);

                String productName = "";
                // An unknown token is reported as failed with code -1 and an empty product name,
                // whatever the library returned.
                if (activePurchase == null) {
                    Log.wtf("[Store]", String.format("purchase not found for token: %s consuming anyway...", purchaseToken));
                    onConsumeFailed(productName, purchaseToken, -1, "purchase_not_found_in_active purchases");
                    return;
                }

                // A missing productID leaves productName empty but still lets the result be
                // reported.
                try {
                    productName = activePurchase.getString("productID");
                }
                catch (Exception e) {
                    Log.wtf("[Store]", String.format("succeeded consume could not be reported to admost and adjust because of exception: %s", e.getMessage()));
                }

                // The checks run in order: null response, then library error, then missing JSON
                // body. Only a reply that passes all three counts as consumed.
                if (graphResponse == null) {
                    onConsumeFailed(productName, purchaseToken, ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED, "response_null");
                    return;
                }
                else if (graphResponse.getError() != null) {
                    onConsumeFailed(productName, purchaseToken, graphResponse.getError().getErrorCode(), graphResponse.getError().getErrorMessage());
                    return;
                }
                else if (graphResponse.getJSONObject() == null) {
                    onConsumeFailed(productName, purchaseToken, ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED, "response_object_null");
                    return;
                }

                onConsumeSucceeded(productName);
            }
        });
    }

    @Override
    public void fetchProductDetails() {
        /*
         * Fetches product details for already set product list in StoreManager, if client is ready.
         */

        if (connectionState != 2)
            return;
        // Returns silently, without calling onFetchedProductDetails, unless the store is connected
        // (state 2) and at least one product is registered.
        if (StoreManager.getInstance().getProductCount() == 0)
            return;

        InAppPurchaseLibrary.getCatalog(appActivity, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response == null) {
                    Log.wtf("[Store]", "fetch product details response was null!");
                    onFetchedProductDetails(false);
                    return;
                }

                if (response.getError() != null) {
                    Log.wtf("[Store]", String.format("fetch product details responded error: %s", response.getError().getErrorMessage()));
                    onFetchedProductDetails(false);
                    return;
                }

                final JSONArray responseArray = response.getJsonArray();
                if (responseArray == null) {
                    Log.wtf("[Store]", "fetch product details responded null json array!");
                    onFetchedProductDetails(false);
                    return;
                }
                else if (responseArray.length() == 0) {
                    Log.wtf("[Store]", "fetch product details responded empty json array!");
                    onFetchedProductDetails(false);
                    return;
                }

                // Counts the registered products that received a detail in this reply.
                int successfullySet = 0;
                for (int i = 0; i < responseArray.length(); i++) {
                    try {
                        JSONObject detailObject = responseArray.getJSONObject(i);
                        // Each catalog entry must carry productID; a malformed entry is logged and
                        // skipped, and the loop continues.
                        String productName = detailObject.getString("productID");

                        // Catalog items that are not registered in StoreManager are logged and do
                        // not add to the count.
                        StoreProduct product = StoreManager.getInstance().getProduct(productName);
                        if (product != null) {
                            product.setDetails(new FacebookStoreProductDetail(productName, detailObject));
                            successfullySet++;
                        }
                        else {
                            Log.wtf("[Store]", String.format("could not set details, product %s not found:", productName));
                        }
                    }
                    catch (JSONException e) {
                        Log.wtf("[Store]", "fetch product details json exception!");
                    }
                }

                // Success only when the count equals the registered product count. With 3 products
                // registered and a catalog holding 2 of them, 2 != 3 is reported as false, yet
                // those 2 keep their new details. Two catalog entries for one product both add to
                // the count.
                onFetchedProductDetails(successfullySet == StoreManager.getInstance().getProductCount());
            }
        });
    }

    @Override
    public void fetchPurchases() {
        /*
         * Fetches active purchases and reports each one as succeeded, if client is ready.
         */

        if (connectionState != 2)
            return;
        if (StoreManager.getInstance().getProductCount() == 0)
            return;

        InAppPurchaseLibrary.getPurchases(appActivity, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response == null) {
                    Log.wtf("[Store]", "fetch purchases response was null!");
                    // No product is known at this point, so failures are attributed to the product
                    // name StoreManager recorded for the last purchase.
                    onPurchaseFailed(StoreManager.getInstance().getLastPurchaseProductName(), ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                    return;
                }

                if (response.getError() != null) {
                    onPurchaseFailed(StoreManager.getInstance().getLastPurchaseProductName(), response.getError().getErrorCode());
                    return;
                }

                final JSONArray array = response.getJsonArray();
                if (array == null) {
                    Log.wtf("[Store]", "fetch purchases responded null json array!");
                    onPurchaseFailed(StoreManager.getInstance().getLastPurchaseProductName(), ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                    return;
                }
                else if (array.length() == 0) {
                    StoreNativeBridge.onNoActivePurchasesFound();
                    return;
                }

                // Each entry is reported as a success with quantity 1. A malformed entry reports a
                // failure, and the remaining entries are still processed.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject activePurchase = array.getJSONObject(i);
                        String productName = activePurchase.getString("productID");
                        String purchaseToken = activePurchase.getString("purchaseToken");
                        // All three fields are required; if any is missing, the catch runs before
                        // the entry is stored.
                        String signedRequest = activePurchase.getString("signedRequest");

                        // add to active purchases
                        activePurchases.put(purchaseToken, activePurchase);
                        String.format("purchase %s added to active purchases %d total", purchaseToken, activePurchases.size());

                        // The token is passed along with the full JSON, so consumePurchase can
                        // later be called with it and find this entry.
                        onPurchaseSucceeded(productName, 1, signedRequest, activePurchase.toString(), purchaseToken);
                    }
                    catch (JSONException e) {
                        onPurchaseFailed(StoreManager.getInstance().getLastPurchaseProductName(), ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                        Log.wtf("[Store]", "fetch purchases json exception!");
                    }
                }

                String.format("purchases responded: %d total", array.length());
            }
        });
    }

    @Override
    public int getConnectionState() {
        // Holds 0, 2 or 3, as set by the connect callback and onDestroy.
        return connectionState;
    }

    @Override
    protected String getPurchaseStatusDesc(int responseCode) {
        /*
         * Returns description string for purchase status, same as the response code description.
         */

        return getResponseCodeDesc(responseCode);
    }

    @Override
    protected String getResponseCodeDesc(int responseCode) {
        /*
         * Returns description of a response code.
         */

        switch (responseCode) {
            case ERR_CLIENT_UNSUPPORTED_OPERATION: return "client_unsupported_operation";
            case ERR_PAYMENTS_NOT_INITIALIZED: return "payments_not_init";
            case ERR_NETWORK_FAILURE: return "net_fail";
            case ERR_USER_INPUT: return "user_input";
            case ERR_INVALID_OPERATION: return "invalid_operation";
            case ERR_INVALID_PARAM: return "invalid_param";

            // Only this class produces -1; any code not listed here, including other library error
            // codes, maps to unknown.
            case ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED: return "daemon_request_execute_async_failed";
            default: return "unknown";
        }
    }

    @Override
    public boolean isReady() {
        return connectionState == 2;
    }

    @Override
    public void onDestroy() {
        // The closed state makes isReady false and blocks both fetches, but a connect reply that
        // arrives later still overwrites it with 0 or 2.
        connectionState = 3;
    }

    @Override
    public void purchase(final String productName) {
        /*
         * Invokes purchase for the given product.
         * Product must be fetched to purchase. Therefore, if product does not have a detail,
         * the method simply returns and nothing will be logged.
         */

        final StoreProduct product = StoreManager.getInstance().getProduct(productName);
        // Neither early return calls onPurchaseBegin or onPurchaseFailed, so the caller gets no
        // callback at all.
        if (product == null) {
            String.format("purchase %s failed: product not found!", productName);
            return;
        }
        else if (product.getDetail() == null) {
            String.format("purchase %s failed: product details has not been fetched yet!", productName);
            return;
        }

        // The token and signedRequest are read from the reply; a reply missing either one is
        // reported as failed with -1 and is not stored.
        InAppPurchaseLibrary.purchase(appActivity, productName, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response == null) {
                    Log.wtf("[Store]", String.format("purchase %s response was null!", productName));
                    onPurchaseFailed(productName, ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                    return;
                }

                if (response.getError() != null) {
                    onPurchaseFailed(productName, response.getError().getErrorCode());
                    return;
                }

                final JSONObject responseObject = response.getJSONObject();
                if (responseObject == null) {
                    Log.wtf("[Store]", String.format("purchase %s response object was null!", productName));
                    onPurchaseFailed(productName, ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                    return;
                }

                try {
                    String purchaseToken = responseObject.getString("purchaseToken");
                    String signedRequest = responseObject.getString("signedRequest");

                    // add to active purchases
                    activePurchases.put(purchaseToken, responseObject);
                    String.format("purchase %s added to active purchases %d total", purchaseToken, activePurchases.size());

                    onPurchaseSucceeded(productName, 1, signedRequest, responseObject.toString(), purchaseToken);
                }
                catch (JSONException e) {
                    onPurchaseFailed(productName, ERR_DAEMON_REQUEST_EXECUTE_ASYNC_FAILED);
                    Log.wtf("[Store]", "fetch product details json exception!");
                }
            }
        });

        // Called as soon as the request is handed to the library, not after the purchase
        // completes.
        onPurchaseBegin(productName);
    }

    @Override
    public boolean shouldConsumeFirst() {
        return false;
    }
}
