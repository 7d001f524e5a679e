/*
 * Links the native game code with the Java store. The native methods are callbacks implemented on
 * the native side, which Store invokes to report each outcome. The static Java methods are entry
 * points that hand requests to the StoreManager singleton and read product data from it. The price
 * getters look up the product and its details, and return a fallback instead of failing when the
 * product was never inserted or its details have not been fetched.
 */
package org.cocos2dx.cpp.store;

import androidx.annotation.NonNull;

public class StoreNativeBridge {
  public static native void onConsumeFailed(String productId);
  public static native void onConsumeSucceeded(String productId);
  public static native void onNoActivePurchasesFound();
  public static native void onProductsFetched(boolean success);
  public static native void onPurchaseCanceled(String productId);
  public static native void onPurchaseFailed(String productId, int responseCode, String responseCodeDesc);
  public static native void onPurchasePending(String productId);
  public static native void onPurchaseSucceeded(String productId, int purchaseState, String userData, String receipt, String signature);
  public static void checkUnfinishedPurchases() {
    StoreManager.getInstance().fetchPurchases();
  }

  public static void consume(String productId) {
    StoreManager.getInstance().consumePurchase(productId);
  }

  public static void fetchProductDetails() {
    StoreManager.getInstance().fetchProductDetails();
  }

  @NonNull
  public static float getAdjustedPrice( String productName) {
    StoreProduct prod = StoreManager.getInstance().getProduct(productName);
    if (prod != null) {
      StoreProductDetail details = prod.getDetail();
      if (details != null) {
        return details.getAdjustedPrice();
      }
    }

    return 0f;
  }

  @NonNull
  public static String getCurrencyCode(String productName) {
    StoreProduct prod = StoreManager.getInstance().getProduct(productName);
    if (prod != null) {
      StoreProductDetail details = prod.getDetail();
      if (details != null) {
        return details.getCurrencyCode();
      }
    }

    return "-";
  }

  @NonNull
  public static String getCurrencySymbol( String productName) {
    StoreProduct prod = StoreManager.getInstance().getProduct(productName);
    if (prod != null) {
      StoreProductDetail details = prod.getDetail();
      if (details != null) {
        String currencyCode = getCurrencyCode(productName);
        return details.getCurrencySymbol(currencyCode);
      }
    }

    return "";
  }

  @NonNull
  public static String getDiscountedPrice(String productName, int discount) {
    StoreProduct prod = StoreManager.getInstance().getProduct(productName);
    if (prod != null) {
      StoreProductDetail details = prod.getDetail();
      if (details != null) {
        return details.getDiscountedPrice(discount);
      }
    }

    return "-";
  }

  @NonNull
  public static String getName() {
    return StoreManager.getInstance().getName();
  }

  /**
   * Unlike getName, this has no non-null annotation, though StoreManager returns the text "null"
   * when no store exists.
   */
  public static String getNameForData() {
    return StoreManager.getInstance().getNameForData();
  }

  @NonNull
  public static String getPrice(String productName) {
    StoreProduct prod = StoreManager.getInstance().getProduct(productName);
    if (prod != null) {
      StoreProductDetail details = prod.getDetail();
      if (details != null) {
        return details.getPrice();
      }
    }

    return "-";
  }

  public static void insertProduct(String productName) {
    StoreManager.getInstance().insertProduct(productName);
  }

  public static void purchase(String productName) {
    StoreManager.getInstance().purchase(productName);
  }

  public static int shouldConsumeFirst() {
    // The flag is returned as an int, 1 for true and 0 for false.
    return StoreManager.getInstance().shouldConsumeFirst() == true ? 1 : 0;
  }
}
