/*
 * Abstract view of one product's store listing. Subclasses supply price, currency, title and
 * description from the backend object held in data, and this base class derives the currency
 * symbol and a discounted price string from them.
 */
package org.cocos2dx.cpp.store;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.Currency;
import java.util.Locale;

public abstract class StoreProductDetail {
  protected static final String LOG_TAG = "[Store]";

  private final String id;
  protected final Object data;

  public StoreProductDetail(String id, Object data) {
    this.id = id;
    this.data = data;
  }

  public abstract float getAdjustedPrice();

  public String getCurrencySymbol(String currencyCode) {
    return Currency.getInstance(currencyCode).getSymbol();
  }

  @NonNull
  public Object getData() {
    return this.data;
  }

  public abstract String getCurrencyCode();

  public abstract String getDescription();

  @NonNull
  public String getId() {
    return id;
  }

  public abstract String getPrice();

  public abstract double getPriceRaw();

  /**
   * The result is discount percent of the adjusted price: 10.0 with discount 50 gives 5.0, a whole
   * number, printed as "5", and 3.0 with 50 gives 1.5, printed with two decimals as "1.50". The
   * currency symbol is put in front, and the default locale decides the decimal separator.
   */
  public String getDiscountedPrice(int discount) {
    String currencyCode = getCurrencyCode();
    if (currencyCode == null) {
      return "-";
    }

    float priceAdjusted = getAdjustedPrice();
    float priceDiscounted = priceAdjusted * discount / 100f;
    String.format("priceAdjusted:%f priceDiscounted:%f discount:%d", priceAdjusted, priceDiscounted, discount);

    String priceDiscountedFormatted;
    if (priceDiscounted == Math.ceil(priceDiscounted)) {
      priceDiscountedFormatted = String.format(Locale.getDefault(), "%d", (int) priceDiscounted);
    } else {
      priceDiscountedFormatted = String.format(Locale.getDefault(), "%.2f", priceDiscounted);
    }

    String currencySymbol = getCurrencySymbol(currencyCode);
    return currencySymbol + priceDiscountedFormatted;
  }

  public abstract String getTitle();

  @Override
  @SuppressLint("DefaultLocale")
  @NonNull
  public String toString() {
    return String.format("price:%s%s", getPrice(), getCurrencyCode());
  }
}
