package com.draralin.record.pay.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * In GoogleBillingManager only onPurchasesUpdated is called, and only while a listener is set.
 */
public interface GoogleBillingListener {
    void onProductDetailsQueried(List<ProductDetails> productDetails);
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    void onBillingError(String message);
}
