package com.draralin.record.pay.google;

import com.draralin.record.utils.LogUtils;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The steps of a Google Play purchase, reported by GoogleBillingManager (purchases) and
 * GoogleBillHelper (product details, errors, settled purchases). A listener overrides the steps it
 * acts on.
 */
public interface GoogleBillingListener {
    default void onProductDetailsQueried(List<ProductDetails> productDetails) {
    }

    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    default void onBillingError(String message) {
        LogUtils.log(GoogleBillHelper.TAG, "onBillingError: " + message);
    }

    /** The purchase of productId is settled (consumed, or acknowledged for a subscription). */
    default void onConsumeSuccess(String productId) {
    }
}
