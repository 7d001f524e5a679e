/*
 * Stand-in for Google Play Billing's BillingClient (client and Play Store service together, see
 * PlayStore): connects, queries the catalog and owned purchases, launches the purchase flow and
 * consumes. Every answer is posted to the main looper, as the service answers asynchronously.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    int state = ConnectionState.DISCONNECTED;
    BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, whereas the real client uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    /** Binds to the service; while the service is down the connection dies as soon as it is made. */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            if (state != ConnectionState.CONNECTING) {
                return;
            }
            if (PlayStore.up) {
                state = ConnectionState.CONNECTED;
                PlayStore.clients.add(this);
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            } else {
                state = ConnectionState.DISCONNECTED;
                listener.onBillingServiceDisconnected();
            }
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
        PlayStore.clients.remove(this);
    }

    private BillingResult notConnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected to the Play Store");
    }

    /** Only the launch's status is returned; the flow's outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notConnected();
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        main.post(() -> {
            Purchase purchase = PlayStore.buy(productId);
            List<Purchase> purchases = new ArrayList<>();
            int code = BillingResponseCode.OK;
            if (purchase == null) {
                code = PlayStore.isOwned(productId) ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
                purchases = null;
            } else {
                purchases.add(purchase);
            }
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code, ""), purchases);
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> {
            BillingResult result = !isReady() ? notConnected()
                    : PlayStore.owned.remove(params.purchaseToken) != null ? new BillingResult(BillingResponseCode.OK, "")
                    : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            listener.onConsumeResponse(result, params.purchaseToken);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            List<UnfetchedProduct> unfetched = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = PlayStore.catalog().get(product.productId);
                if (details != null) {
                    found.add(details);
                } else {
                    unfetched.add(new UnfetchedProduct(product.productId, PlayStore.PRODUCT_NOT_FOUND));
                }
            }
            BillingResult result = isReady() ? new BillingResult(BillingResponseCode.OK, "") : notConnected();
            listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found, unfetched));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> {
            if (!isReady()) {
                listener.onQueryPurchasesResponse(notConnected(), new ArrayList<>());
            } else {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(PlayStore.owned.values()));
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored here. The real builder records them, and its build throws unless
         * pending purchases were enabled and a listener was set, while this build accepts a null
         * listener.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
