/*
 * Runs the three Google Play purchase steps on the shared client from GoogleBillingManager.
 * queryProductDetails records the product type in a field. handlePurchase reads that field later
 * to choose between acknowledging and consuming, so the query must come first on the same helper.
 * launchBillingFlow registers its listener with the manager so the purchase result reaches it.
 * Each outcome arrives asynchronously through the listener passed to that step.
 */
package com.draralin.record.pay.google;

import android.app.Activity;

import com.draralin.record.utils.LogUtils;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play purchase steps on GoogleBillingManager's client: find the product, start its
 * purchase flow, settle the purchase (consume a pack, acknowledge a subscription). Each step
 * reports to the listener it is given; a failed step goes to onBillingError.
 */
public class GoogleBillHelper {
    public static final String TAG = GoogleBillHelper.class.getSimpleName();
    /** The type of the product queried last: SUBS or INAPP. */
    private String productType = BillingClient.ProductType.INAPP;

    public void queryProductDetails(final GoogleBillingListener listener, String productType, String productId) {
        BillingClient billingClient = GoogleBillingManager.getInstance().getBillingClient();
        // With no client, the error is reported at once and productType stays unchanged.
        if (billingClient == null) {
            listener.onBillingError("no billing client");
            return;
        }
        // Stored before the asynchronous result, so even a failed query changes the type
        // handlePurchase will use.
        this.productType = productType;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Only one product is queried per call.
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                LogUtils.log(TAG, "queryProductDetails getResponseCode:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The list is passed on as returned, without checking whether it is empty.
                    listener.onProductDetailsQueried(list);
                } else {
                    // The error text is the numeric response code, a space, then the library's
                    // debug message; the other steps use the same format.
                    listener.onBillingError(billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    public void launchBillingFlow(GoogleBillingListener listener, Activity activity, ProductDetails productDetails) {
        BillingClient billingClient = GoogleBillingManager.getInstance().getBillingClient();
        if (billingClient == null) {
            listener.onBillingError("no billing client");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder details = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // Only subscription products carry offers; the first offer's token is used, and in-app
        // products are launched without one.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            details.setOfferToken(offers.get(0).getOfferToken());
        }
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(details.build());
        // The purchase's result comes back through the manager's client to this listener.
        GoogleBillingManager.getInstance().setListener(listener);
        BillingResult billingResult = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build());
        // Only a failure to start the flow is reported here; a successful launch reports its
        // outcome later through the manager.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onBillingError(billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    public void handlePurchase(final GoogleBillingListener listener, Purchase purchase) {
        // Pending or unknown purchases are only logged; the listener hears nothing.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            LogUtils.log(TAG, "handlePurchase: not purchased, state " + purchase.getPurchaseState());
            return;
        }
        BillingClient billingClient = GoogleBillingManager.getInstance().getBillingClient();
        // Only the first product id is reported, and it is null when the purchase lists none.
        final String productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        // The choice follows the type of the last query, not anything read from the purchase
        // itself.
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            // An already acknowledged subscription is reported as a success without another call.
            if (purchase.isAcknowledged()) {
                listener.onConsumeSuccess(productId);
                return;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onConsumeSuccess(productId);
                    } else {
                        listener.onBillingError(billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            // Consuming settles a one-time pack so it can be bought again.
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // onConsumeSuccess reports both a consumed pack and an acknowledged
                        // subscription.
                        listener.onConsumeSuccess(productId);
                    } else {
                        listener.onBillingError(billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                }
            });
        }
    }
}
