/*
 * Runs StoreNativeBridge against the billing stub, steered through PlayStoreSwitch, and checks the
 * calls the game receives once the main looper has run. Before each test the game's record, the
 * switch and the StoreManager singleton are reset and a new activity is built, so no connection or
 * purchase carries over. The tests cover catalog prices, the canceled, paid, pending and consumed
 * purchase paths, the restoring of owned purchases, and reconnecting after the service drops.
 */
package org.cocos2dx.cpp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreSwitch;
import com.android.billingclient.api.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import game.Game;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Kept so tests can pause and resume the activity.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        Game.reset();
        PlayStoreSwitch.reset();
        // Cleared so the new activity gets a StoreManager of its own instead of the previous
        // test's one.
        ReflectionHelpers.setStaticField(StoreManager.class, "instance", null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        told();
    }

    /** What the game was told since the last look, once the main looper has run what is due. */
    private static List<String> told() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.calls();
        Game.reset();
        return calls;
    }

    private static List<String> toldAfter(long ms) {
        // Moves the looper clock forward by ms, so delayed tasks such as reconnect attempts run
        // when they come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return told();
    }

    private static void fetch(String... ids) {
        for (String id : ids) {
            StoreNativeBridge.insertProduct(id);
        }
        // All ids are added first and then fetched with a single request, which gives a single
        // onProductsFetched.
        StoreNativeBridge.fetchProductDetails();
    }

    private static String buy(String id) {
        StoreNativeBridge.purchase(id);
        List<String> calls = told();
        // Every purchase must produce exactly one callback.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void catalogGivesPricesAndTellsWhenAnIdIsMissing() {
        fetch("gems_big", "starter_pack");
        assertEquals(List.of("onProductsFetched(true)"), told());
        assertEquals("$4.99", StoreNativeBridge.getPrice("gems_big"));
        assertEquals("USD", StoreNativeBridge.getCurrencyCode("gems_big"));
        assertEquals("$", StoreNativeBridge.getCurrencySymbol("gems_big"));
        assertEquals(4.99f, StoreNativeBridge.getAdjustedPrice("gems_big"), 0f);
        // The discount is a percentage of the price: 80 of $4.99 is 3.992, shown as $3.99, and 80
        // of €5.00 is €4.
        assertEquals("$3.99", StoreNativeBridge.getDiscountedPrice("gems_big", 80));
        assertEquals("€5.00", StoreNativeBridge.getPrice("starter_pack"));
        assertEquals("€4", StoreNativeBridge.getDiscountedPrice("starter_pack", 80));
        assertEquals("ANDROID", StoreNativeBridge.getName());
        assertEquals("google_play", StoreNativeBridge.getNameForData());
        assertEquals(0, StoreNativeBridge.shouldConsumeFirst());

        fetch("no_such_product");
        assertEquals(List.of("onProductsFetched(false)"), told());
        // A failed fetch keeps the prices from the earlier one; an unknown id gives "-", an empty
        // symbol and 0.
        assertEquals("$4.99", StoreNativeBridge.getPrice("gems_big"));
        assertEquals("-", StoreNativeBridge.getPrice("no_such_product"));
        assertEquals("-", StoreNativeBridge.getCurrencyCode("no_such_product"));
        assertEquals("", StoreNativeBridge.getCurrencySymbol("no_such_product"));
        assertEquals(0f, StoreNativeBridge.getAdjustedPrice("no_such_product"), 0f);
        assertEquals("-", StoreNativeBridge.getDiscountedPrice("no_such_product", 80));
    }

    @Test
    public void purchaseIsCanceledUnpaidSucceedsPaidAndIsConsumedOnce() {
        fetch("gems_small", "gems_big");
        told();
        // Before pay() is called, the purchase flow ends as canceled.
        assertEquals("onPurchaseCanceled(gems_small)", buy("gems_small"));

        PlayStoreSwitch.pay(Purchase.PurchaseState.PURCHASED);
        String bought = buy("gems_small");
        // The token is the text between the last ", " and the closing parenthesis.
        String token = bought.substring(bought.lastIndexOf(", ") + 2, bought.length() - 1);
        assertTrue(bought, bought.startsWith("onPurchaseSucceeded(gems_small, 1, "));
        assertTrue(bought, bought.contains("\"productId\":\"gems_small\"") && bought.contains("\"purchaseToken\":\"" + token + "\""));
        // The first purchase is still owned, so buying it again fails with ITEM_ALREADY_OWNED.
        assertEquals("onPurchaseFailed(gems_small, " + BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                + ", item_already_owned)", buy("gems_small"));

        StoreNativeBridge.consume(token);
        assertEquals(List.of("onConsumeSucceeded(gems_small)"), told());
        // The first consume removed the token, so the second one fails.
        StoreNativeBridge.consume(token);
        assertEquals(List.of("onConsumeFailed()"), told());
        // Once consumed, the product can be bought again.
        assertTrue(buy("gems_small").startsWith("onPurchaseSucceeded(gems_small, 1, "));

        PlayStoreSwitch.pay(Purchase.PurchaseState.PENDING);
        // The pending outcome is reported separately from success and failure.
        assertEquals("onPurchasePending(gems_big)", buy("gems_big"));
    }

    @Test
    public void restoreReportsOwnedPurchasesOrNoneOnCheckAndOnResume() {
        fetch("gems_small");
        told();
        StoreNativeBridge.checkUnfinishedPurchases();
        // No purchase has been made yet, so the check reports that none is active.
        assertEquals(List.of("onNoActivePurchasesFound()"), told());

        PlayStoreSwitch.pay(Purchase.PurchaseState.PURCHASED);
        String bought = buy("gems_small");
        controller.pause().resume();
        // Resuming queries owned purchases and reports the unconsumed one with the same text as
        // the buy.
        assertEquals(List.of(bought), told());
        StoreNativeBridge.checkUnfinishedPurchases();
        assertEquals(List.of(bought), told());
    }

    @Test
    public void droppedConnectionReconnectsWithBackOffThenGivesUpUntilResume() {
        fetch("gems_small");
        told();
        PlayStoreSwitch.serviceUp(false);
        // While the service is down, 100 ms bring no callback.
        assertEquals(List.of(), toldAfter(100));
        PlayStoreSwitch.serviceUp(true);
        assertEquals(List.of(), toldAfter(199));
        // The retry 200 ms after the first failed attempt, at 300 ms, is the first to find the
        // service up, and it refetches the catalog.
        assertEquals(List.of("onProductsFetched(true)"), toldAfter(1));

        // ten attempts after 100, 200, ... 51200 ms all fail, then no more are made
        PlayStoreSwitch.serviceUp(false);
        // 100 + 200 + ... + 51200 = 100 × (2^10 − 1) = 102300 ms, the time the ten attempts take.
        toldAfter(102_300);
        PlayStoreSwitch.serviceUp(true);
        // Even an hour later the service is not tried again.
        assertEquals(List.of(), toldAfter(3_600_000));
        controller.pause().resume();
        // A resume starts connecting again and refetches.
        assertEquals(List.of("onProductsFetched(true)"), told());
    }
}
