/*
 * Base class for a billing backend: subclasses implement connecting, fetching products and
 * purchases, purchasing and consuming, then report outcomes through the protected on* hooks here.
 * Most hooks forward the outcome to the native callbacks in StoreNativeBridge. Connection failures
 * marked as retryable are retried with exponential backoff on the main thread. The attempt
 * counter, shared by connect, the retry logic and onConnectionSucceeded, bounds the number of
 * retries.
 */
package org.cocos2dx.cpp.store;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.MyApplication;

public abstract class Store {
  protected static final String LOG_TAG = "[Store]";
  protected static final int UNDEFINED_FAILURE_CODE = -1;
  /**
   * The retry delay in milliseconds is MULTIPLIER times BASE raised to the number of attempts so
   * far.
   */
  private static final int CONNECTION_ATTEMPT_DELAY_MS_BASE = 2;
  private static final int CONNECTION_ATTEMPT_DELAY_MS_MULTIPLIER = 100;
  private static final int MAX_CONNECTION_ATTEMPTS = 10;

  private final String name;
  private final String nameForData;
  private String userId;
  /**
   * Raised by each connect call and reset to zero on success; it drives both the delay and the
   * retry cap.
   */
  private int numberOfConnectionAttempts;
  protected AppActivity appActivity;

  public Store(String name, String nameForData, @NonNull final AppActivity appActivity) {
    this.name = name;
    this.nameForData = nameForData;
    this.appActivity = appActivity;

    numberOfConnectionAttempts = 0;

    String.format("%s initialized.", name);
  }

  @SuppressLint("DefaultLocale")
  private void retryConnectUsingBackoff() {
    if (numberOfConnectionAttempts >= MAX_CONNECTION_ATTEMPTS) {
      Log.wtf(LOG_TAG, String.format("could not connect to %s after %d retries, connect canceled.", name,
          numberOfConnectionAttempts));
      return;
    }

    // With the counter already raised by connect, the first retry waits 100 * 2^1 = 200 ms and the
    // second 400 ms. The ninth waits 100 * 2^9 = 51200 ms, and at ten attempts no retry is
    // scheduled.
    long timer = (long) (CONNECTION_ATTEMPT_DELAY_MS_MULTIPLIER * Math.pow(
        CONNECTION_ATTEMPT_DELAY_MS_BASE, numberOfConnectionAttempts));

    // Posting to the main looper makes the retried connect run on the main thread, whichever
    // thread reported the failure.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override public void run() {
        connect();
      }
    }, timer);
  }

  protected void ReportRevenueData(Purchase purchase, StoreProductDetail details) {
    if (purchase != null && details != null) {
      MyApplication app = MyApplication.getInstance();
      if (app != null) {
        app.getAppsFlyerController();
      }
    }
  }

  /**
   * Subclasses that override this must still raise the counter, or the backoff never grows and the
   * cap is never reached.
   */
  public void connect() {
    ++numberOfConnectionAttempts;
    String.format("connecting retries: %d", numberOfConnectionAttempts);
  }

  public abstract void consumePurchase(String productId);

  public abstract void fetchProductDetails();

  public abstract void fetchPurchases();

  public abstract int getConnectionState();

  public String getName() {
    return name;
  }

  public String getNameForData() {
    return nameForData;
  }

  protected abstract String getPurchaseStatusDesc(int purchaseState);

  protected abstract String getResponseCodeDesc(int responseCode);

  /**
   * Always ready in the base class, so StoreManager.onResume fetches purchases instead of
   * reconnecting unless a subclass overrides this.
   */
  public boolean isReady() {
    return true;
  }

  public void onDestroy() {
  }

  protected void onConnectionFailed(int responseCode, boolean retry) {
    String.format("Connection failed: Transient:%b Error Code: %d Desc: %s", retry, responseCode,
        getResponseCodeDesc(responseCode));

    if (retry) {
      retryConnectUsingBackoff();
    }
  }

  /**
   * Resetting the counter lets a later failure start its backoff from the shortest delay again;
   * product details are then fetched right away.
   */
  protected void onConnectionSucceeded() {
    String.format("Connection succeeded at %d retries.", numberOfConnectionAttempts);
    numberOfConnectionAttempts = 0;
    fetchProductDetails();
  }

  protected void onConsumeFailed(String productId, String token, int code, String errorMsg) {
    String.format("consume failed for product name: %s token: %s error code: %d error message: %s", productId, token,
        code, errorMsg);
    StoreNativeBridge.onConsumeFailed(productId);
  }

  protected void onConsumeSucceeded(String productId) {
    String.format("consume success: %s", productId);
    StoreNativeBridge.onConsumeSucceeded(productId);
  }

  protected void onFetchedProductDetails(boolean success) {
    String.format("fetched %d product details success: %b", StoreManager.getInstance().getProductCount(), success);
    StoreNativeBridge.onProductsFetched(success);
  }

  protected void onPurchaseBegin(String productId) {
    String.format("purchase: %s begun", productId);
  }

  protected void onPurchaseCanceled(String productId, int responseCode) {
    String.format("purchase: %s canceled with result: %s", productId, getResponseCodeDesc(responseCode));
    StoreNativeBridge.onPurchaseCanceled(productId);
  }

  /**
   * Both the raw response code and the subclass's description of it are passed to the native side.
   */
  protected void onPurchaseFailed(String id, int responseCode) {
    String.format("purchase: %s failed with result: %s", id, getResponseCodeDesc(responseCode));
    StoreNativeBridge.onPurchaseFailed(id, responseCode, getResponseCodeDesc(responseCode));
  }

  protected void onPurchasePending(String id, int responseCode) {
    String.format("purchase: %s pending with result:%s", id, getResponseCodeDesc(responseCode));
    StoreNativeBridge.onPurchasePending(id);
  }

  protected void onPurchaseSucceeded(String productId, int purchaseState, String token, String orderId, String signature) {
    String.format("purchase:%s succeeded state:%d", productId, purchaseState);
    StoreNativeBridge.onPurchaseSucceeded(productId, purchaseState, token, orderId, signature);
  }

  public abstract void purchase(String productId);

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Defaults to false; StoreNativeBridge hands this flag on as 1 or 0.
   */
  public boolean shouldConsumeFirst() {
    return false;
  }

  /**
   * Integer constants for getConnectionState, from DISCONNECTED at 0 to CLOSED at 3.
   */
  public @interface ConnectionState {
    int CLOSED = 3;
    int CONNECTED = 2;
    int CONNECTING = 1;
    int DISCONNECTED = 0;
  }
}
