/*
 * Part of the Google Play Billing stand-in, among the tests only: sets the user's payment (the
 * paid switch), takes the Play Store's billing service down (dropping every connection) or up,
 * and clears what the service kept between tests.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public final class PlayStoreSwitch {

    public static void reset() {
        PlayStore.payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
        PlayStore.up = true;
        PlayStore.owned.clear();
        PlayStore.clients.clear();
    }

    /** A paid flow ends in this purchase state (PURCHASED or PENDING); UNSPECIFIED_STATE is unpaid. */
    public static void pay(int purchaseState) {
        PlayStore.payment = purchaseState;
    }

    public static void serviceUp(boolean up) {
        PlayStore.up = up;
        if (!up) {
            for (BillingClient client : new ArrayList<>(PlayStore.clients)) {
                PlayStore.clients.remove(client);
                client.state = BillingClient.ConnectionState.DISCONNECTED;
                client.stateListener.onBillingServiceDisconnected();
            }
        }
    }
}
