/* Part of the C++ game's stand-in: StoreNativeBridge's native callbacks reach Game. */
package game;

import org.cocos2dx.cpp.store.StoreNativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these run in place of StoreNativeBridge's static methods, so purchase results
 * reach no game code and are only recorded in Game, receipt and signature included.
 */
@Implements(value = StoreNativeBridge.class, isInAndroidSdk = false)
public class ShadowStoreNativeBridge {

    @Implementation
    public static void onConsumeFailed(String productId) {
        Game.record("onConsumeFailed", productId);
    }

    @Implementation
    public static void onConsumeSucceeded(String productId) {
        Game.record("onConsumeSucceeded", productId);
    }

    @Implementation
    public static void onNoActivePurchasesFound() {
        Game.record("onNoActivePurchasesFound");
    }

    @Implementation
    public static void onProductsFetched(boolean success) {
        Game.record("onProductsFetched", success);
    }

    @Implementation
    public static void onPurchaseCanceled(String productId) {
        Game.record("onPurchaseCanceled", productId);
    }

    @Implementation
    public static void onPurchaseFailed(String productId, int responseCode, String responseCodeDesc) {
        Game.record("onPurchaseFailed", productId, responseCode, responseCodeDesc);
    }

    @Implementation
    public static void onPurchasePending(String productId) {
        Game.record("onPurchasePending", productId);
    }

    @Implementation
    public static void onPurchaseSucceeded(String productId, int purchaseState, String userData, String receipt, String signature) {
        Game.record("onPurchaseSucceeded", productId, purchaseState, userData, receipt, signature);
    }
}
