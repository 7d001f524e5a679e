/*
 * Connects the shared Store layer to Google Play Billing. One BillingClient is built with this
 * object as every listener, so setup, purchase, consume, product-detail and purchase-query results
 * all come back to this class. Product names registered in StoreManager drive fetchProductDetails,
 * whose response attaches a GoogleStoreProductDetail to each matching StoreProduct, and purchase
 * needs that detail before it can launch the billing flow. Completed purchases are kept by token
 * so a later consume result can be matched to its product. Fetching and launching both do nothing
 * until isReady is true, so connect and a successful setup must come first.
 */
package org.cocos2dx.cpp.store.google;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.store.Store;
import org.cocos2dx.cpp.store.StoreManager;
import org.cocos2dx.cpp.store.StoreNativeBridge;
import org.cocos2dx.cpp.store.StoreProduct;
import org.cocos2dx.cpp.store.StoreProductDetail;
import org.json.JSONObject;

public class GoogleStore extends Store implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener, PurchasesResponseListener, ProductDetailsResponseListener {
    protected BillingClient billingClient;
    /**
     * Completed purchases keyed by purchase token. onPurchaseUpdated fills it and
     * onConsumeResponse reads it to turn a consumed token back into a product.
     */
    protected HashMap<String, Purchase> activePurchases;

    public GoogleStore(@NonNull AppActivity activity) {
        super("ANDROID", "google_play", activity);
        this.initBillingClient();
        this.activePurchases = new HashMap<>();
    }

    private void initBillingClient() {
        // Because the listener is this object, every purchase update goes to onPurchasesUpdated.
        // Pending purchases are enabled for one-time products only.
        this.billingClient = BillingClient.newBuilder(this.appActivity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    private int launchBillingFlow(Object productObject) {
        // Returns -1 rather than a library code when the base store or the client is not ready, so
        // no flow is started.
        if (!this.isReady()) {
            return -1;
        } else if (!(productObject instanceof ProductDetails)) {
            // The detail's data must be the ProductDetails stored by GoogleStoreProductDetail;
            // anything else is reported as DEVELOPER_ERROR.
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        } else {
            ProductDetails details = (ProductDetails) productObject;
            ImmutableList<BillingFlowParams.ProductDetailsParams> detailsParams = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(detailsParams).build();

            BillingResult result = this.billingClient.launchBillingFlow(this.appActivity, params);
            return result.getResponseCode();
        }
    }

    /**
     * Handles one purchase from either a purchase update or a purchase query. The product name is
     * read from the purchase's JSON field "productId". If that parse throws, the outcome is
     * reported with an empty name and code -1.
     */
    private void onPurchaseUpdated(@NonNull BillingResult result, @NonNull Purchase purchase) {
        final int responseCode = result.getResponseCode();
        String.format("processing purchase response: %s state: %s", this.getResponseCodeDesc(responseCode), this.getPurchaseStatusDesc(purchase.getPurchaseState()));
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Only state 1 counts as completed. Every other state, including unspecified, is
            // reported as pending with the OK response code.
            if (purchase.getPurchaseState() == 1) {
                try {
                    // The purchase is stored before success is reported, so a consume started from
                    // the success callback can find it by token.
                    this.activePurchases.put(purchase.getPurchaseToken(), purchase);

                    final String signature = purchase.getSignature();
                    final String jsonData = purchase.getOriginalJson();
                    final String productName = new JSONObject(jsonData).getString("productId");
                    final String token = purchase.getPurchaseToken();

                    // The success callback is posted to the main looper, so it runs after this
                    // method returns rather than inline with the billing callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GoogleStore.this.onPurchaseSucceeded(productName, 1, signature, jsonData, token);
                        }
                    });
                } catch (Exception e) {
                    Log.wtf("[Store]", e.getMessage());
                    this.onPurchaseFailed("", -1);
                }
            } else {
                try {
                    String jsonData = purchase.getOriginalJson();
                    String productName = new JSONObject(jsonData).getString("productId");
                    this.onPurchasePending(productName, responseCode);
                } catch (Exception e) {
                    Log.wtf("[Store]", e.getMessage());
                    this.onPurchaseFailed("", -1);
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            try {
                String jsonData = purchase.getOriginalJson();
                String productName = new JSONObject(jsonData).getString("productId");
                this.onPurchaseCanceled(productName, BillingClient.BillingResponseCode.USER_CANCELED);
            } catch (Exception e) {
                Log.wtf("[Store]", e.getMessage());
                this.onPurchaseCanceled("", -1);
            }
        } else {
            try {
                String jsonData = purchase.getOriginalJson();
                String productName = new JSONObject(jsonData).getString("productId");
                this.onPurchaseFailed(productName, responseCode);
            } catch (Exception e) {
                Log.wtf("[Store]", e.getMessage());
                this.onPurchaseFailed("", -1);
            }
        }
    }

    @Override
    public void connect() {
        super.connect();
        // When onDestroy has cleared the client, this call only rebuilds it without starting a
        // connection. A further connect call is needed to start it.
        if (this.billingClient == null) {
            this.initBillingClient();
        } else {
            this.billingClient.startConnection(this);
        }
    }

    @Override
    public void consumePurchase(String purchaseToken) {
        // Captured here because inside the anonymous Runnable, "this" would refer to the Runnable,
        // not the store.
        final ConsumeResponseListener store = this;
        // consumeAsync is issued from the main looper, so this method returns before the consume
        // request is made. The result arrives in onConsumeResponse.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                GoogleStore.this.billingClient.consumeAsync(params, store);
            }
        });
    }

    @Override
    public void fetchProductDetails() {
        if (!this.isReady()) {
            return;
        } else if (StoreManager.getInstance().getProductCount() == 0) {
            return;
        }

        List<String> productNames = StoreManager.getInstance().getProductNames();
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();

        for (String productName : productNames) {
            // Every registered name is queried as a one-time in-app product.
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productName)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        this.billingClient.queryProductDetailsAsync(params, this);
    }

    @Override
    public void fetchPurchases() {
        if (!this.isReady()) {
            return;
        }

        if (StoreManager.getInstance().getProductCount() == 0) {
            return;
        }

        // Only in-app purchases are queried. The results arrive in onQueryPurchasesResponse.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        this.billingClient.queryPurchasesAsync(queryPurchasesParams, this);
    }

    @Override
    public int getConnectionState() {
        // The client is null after onDestroy, so this reports DISCONNECTED instead of throwing.
        if (this.billingClient == null) {
            return BillingClient.ConnectionState.DISCONNECTED;
        }

        return this.billingClient.getConnectionState();
    }

    @Override
    protected String getPurchaseStatusDesc(int status) {
        switch (status) {
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "unspecified";
            case Purchase.PurchaseState.PURCHASED:
                return "purchased";
            case Purchase.PurchaseState.PENDING:
                return "pending";
            default:
                return "unknown";
        }
    }

    @Override
    protected String getResponseCodeDesc(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "service_disconnected";
            case BillingClient.BillingResponseCode.OK:
                return "ok";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "user_canceled";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "feature_not_supported";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "service_timeout";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "developer_error";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "device_unavailable_due_to_connection";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "service_unavailable_due_to_old_api";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "product_unavailable";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "item_already_owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "item_not_owned";
            case BillingClient.BillingResponseCode.ERROR:
                return "fatal";
            default:
                return "unknown";
        }
    }

    @Override
    public boolean isReady() {
        if (!super.isReady())
            return false;

        // Both the base store's readiness and the client's readiness must hold.
        return this.billingClient != null && this.billingClient.isReady();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection is reported with code -1 and the flag set, unlike setup failures,
        // which pass the real code and false.
        this.onConnectionFailed(-1, true);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.onConnectionSucceeded();
        } else {
            this.onConnectionFailed(result.getResponseCode(), false);
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
        int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // The product is not known yet at this point, so the failure carries an empty name and
            // only the token identifies it.
            this.onConsumeFailed("", purchaseToken, responseCode, this.getResponseCodeDesc(responseCode));
            return;
        }

        Purchase purchase = this.activePurchases.get(purchaseToken);
        // Tokens that were not stored by onPurchaseUpdated in this process cannot be mapped to a
        // product, so the success is only logged.
        if (purchase == null) {
            Log.wtf("[Store]", String.format("succeeded consume could not be reported purchase not found for token: %s", purchaseToken));
            return;
        }

        String productName;

        try {
            String jsonData = purchase.getOriginalJson();
            productName = new JSONObject(jsonData).getString("productId");
            // Consume success is reported before the product lookups, so revenue reporting can be
            // skipped without losing the consume callback.
            this.onConsumeSucceeded(productName);

            StoreProduct storeProduct = StoreManager.getInstance().getProduct(productName);
            if (storeProduct == null) {
                Log.wtf("[Store]", String.format("consumed product %s seems null!", productName));
                return;
            }

            StoreProductDetail detail = storeProduct.getDetail();
            if (detail == null) {
                Log.wtf("[Store]", String.format("consumed product %s detail null!", productName));
                return;
            }

            // Revenue is passed on only when the product and its fetched detail both exist.
            this.ReportRevenueData(purchase, detail);
        } catch (Exception e) {
            Log.wtf("[Store]", String.format("succeeded consume could not be reported to admost and adjust because of exception: %s", e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        if (this.billingClient != null) {
            // The connection is ended only if it is up, but the client is cleared either way.
            // Afterwards isReady is false and getConnectionState reports DISCONNECTED until
            // connect rebuilds the client.
            if (this.billingClient.isReady()) {
                this.billingClient.endConnection();
            }

            this.billingClient = null;
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull QueryProductDetailsResult queryResult) {
        int responseCode = result.getResponseCode();
        List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.wtf("[Store]", String.format("could not set details: %s", this.getResponseCodeDesc(responseCode)));
            this.onFetchedProductDetails(false);
        } else {
            for (UnfetchedProduct product : queryResult.getUnfetchedProductList()) {
                String.format("could not fetch product details for %s: status=%d", product.getProductId(), product.getStatusCode());
            }

            // An OK response with no details still counts as a failed fetch.
            if (productDetailsList.isEmpty()) {
                this.onFetchedProductDetails(false);
                return;
            }

            int setSuccessCount = 0;
            boolean success;
            for (ProductDetails details : productDetailsList) {
                String productName = details.getProductId();
                StoreProduct product = StoreManager.getInstance().getProduct(productName);
                // Details for IDs that StoreManager does not know are logged and not counted.
                if (product != null) {
                    product.setDetails(new GoogleStoreProductDetail(details));
                    setSuccessCount++;
                } else {
                    Log.wtf("[Store]", String.format("could not set details: %s", productName));
                }
            }

            int totalProductCount = StoreManager.getInstance().getProductCount();
            String.format("details set success:%d details:%d on %d products", setSuccessCount, productDetailsList.size(), totalProductCount);

            // Success needs every registered product to have received details. For example, 5
            // registered and 4 set gives false, even though the response was OK.
            success = setSuccessCount == totalProductCount;
            this.onFetchedProductDetails(success);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {
        int responseCode = result.getResponseCode();
        // On failure the list may be null and does not say which product failed, so the last
        // product passed to purchase is named instead.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            String debugMessage = result.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                this.onPurchaseCanceled(StoreManager.getInstance().getLastPurchaseProductName(), responseCode);
            } else {
                this.onPurchaseFailed(StoreManager.getInstance().getLastPurchaseProductName(), responseCode);
            }
        } else {
            // On OK, each purchase goes through onPurchaseUpdated, the same path that query
            // results use.
            if (list != null) {
                for (Purchase purchase : list) {
                    this.onPurchaseUpdated(result, purchase);
                }
                String.format("purchases updated: %d total", list.size());
            } else {
                Log.wtf("[Store]", "purchases updated: nan");
            }
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
        int responseCode = result.getResponseCode();
        // On a failed query, each returned purchase is reported as failed with the query's code.
        // If the list is empty, nothing is reported.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            String debugMessage = result.getDebugMessage();
            for (Purchase purchase : list) {
                try {
                    String jsonData = purchase.getOriginalJson();
                    String productName = new JSONObject(jsonData).getString("productId");
                    this.onPurchaseFailed(productName, responseCode);
                } catch (Exception e) {
                    Log.wtf("[Store]", String.format("purchases failed to handle: %s", e.getMessage()));
                    this.onPurchaseFailed("", responseCode);
                }
            }
        } else {
            for (Purchase purchase : list) {
                this.onPurchaseUpdated(result, purchase);
            }
            String.format("purchases responded: %d total", list.size());

            // An OK query with no purchases is also signalled to the native side.
            if (list.size() == 0) {
                StoreNativeBridge.onNoActivePurchasesFound();
            }
        }
    }

    @Override
    public void purchase(String productName) {
        StoreProduct storeProduct = StoreManager.getInstance().getProduct(productName);
        if (storeProduct == null) {
            String.format("purchase %s failed: product not found!", productName);
            return;
        }

        // Details must have been fetched first, because the billing flow is built from the stored
        // ProductDetails.
        if (storeProduct.getDetail() == null) {
            String.format("purchase %s failed: product details has not been fetched yet!", productName);
            return;
        }

        // The launch response code is not checked, so onPurchaseBegin runs even when the flow
        // could not start, for example when it returned -1.
        int launchResponseCode = this.launchBillingFlow(storeProduct.getDetail().getData());
        String.format("launched billing flow with response code: %s", this.getResponseCodeDesc(launchResponseCode));

        this.onPurchaseBegin(productName);
    }
}
