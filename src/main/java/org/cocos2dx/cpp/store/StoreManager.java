/*
 * Singleton that owns the active Store backend and the catalog of known products. The activity
 * lifecycle drives it: onCreate builds a GoogleStore and starts connecting, onResume reconnects or
 * refreshes purchases, and onDestroy releases the store. Between onCreate and onDestroy, the
 * purchase, consume, fetch and setUserId calls pass straight to the store without a null check,
 * while the name and flag getters fall back to defaults.
 */
package org.cocos2dx.cpp.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.store.google.GoogleStore;

public class StoreManager {
  private static StoreManager instance;
  private String lastPurchaseProductName;
  private Store store;
  /**
   * Keyed by product id; entries gain their details later through StoreProduct.setDetails.
   */
  private final HashMap<String, StoreProduct> products = new HashMap<String,StoreProduct>();

  protected StoreManager() {
  }

  public static synchronized StoreManager getInstance() {
    if (instance == null) {
      instance = new StoreManager();
    }
    return instance;
  }

  public void consumePurchase(String productId) {
    store.consumePurchase(productId);
  }

  public void fetchProductDetails() {
    store.fetchProductDetails();
  }

  public void fetchPurchases() {
    store.fetchPurchases();
  }

  public String getLastPurchaseProductName() {
    return lastPurchaseProductName;
  }

  @NonNull
  public String getName() {
    if (store != null) {
      return store.getName();
    }

    return "NULL";
  }

  @NonNull
  public String getNameForData() {
    if (store != null) {
      return store.getNameForData();
    }
    return "null";
  }

  @Nullable
  public StoreProduct getProduct(String id) {
    return products.get(id);
  }

  public int getProductCount() {
    return products.size();
  }

  @NonNull
  public List<String> getProductNames() {
    // Returns a copy, so callers can change the list without touching the catalog.
    return new ArrayList<String>(products.keySet());
  }

  /**
   * An existing entry is kept, so inserting an id twice does not drop details already fetched.
   */
  public void insertProduct(String id) {
    if (!products.containsKey(id)) {
      products.put(id, new StoreProduct(id));
    }
  }

  public void onCreate(@NonNull final AppActivity app) {
    store = new GoogleStore(app);
    store.connect();
  }

  public void onDestroy() {
    store.onDestroy();
    store = null;
  }

  public void onResume() {
    if (!store.isReady()) {
      store.connect();
    } else {
      store.fetchPurchases();
    }
  }

  public void purchase(String productId) {
    // Recorded before the store call, so the id is known even if the purchase fails.
    lastPurchaseProductName = productId;
    store.purchase(productId);
  }

  public void setUserId(String userId) {
    store.setUserId(userId);
  }

  public boolean shouldConsumeFirst() {
    if (store != null) {
      return store.shouldConsumeFirst();
    }

    return false;
  }
}
