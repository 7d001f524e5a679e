/*
 * Holds a product id and its store details. The details start null and stay so until setDetails is
 * called, and the bridge getters treat that as missing data.
 */
package org.cocos2dx.cpp.store;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StoreProduct {
  private final String id;
  private StoreProductDetail detail;

  public StoreProduct(@NonNull final String id) {
    this.id = id;
    this.detail = null;
  }

  @Nullable
  public StoreProductDetail getDetail() {
    return detail;
  }

  public String getId() {
    return id;
  }

  public void setDetails(StoreProductDetail detail) {
    this.detail = detail;
  }

  @Override
  @SuppressLint("DefaultLocale")
  @NonNull
  public String toString() {
    return String.format("id: %s detail:%s", id, detail == null ? "null" : detail.toString());
  }
}
