/*
 * Drives a one-time Google Play purchase through the SkuDetails-based billing API and acts as its
 * own listener for each step. Setup success runs the step waiting in pendingAction, and the detail
 * query fills skuDetailsList. The purchase flow looks productId up in that list, and a completed
 * purchase is consumed so that it can be bought again. The ready flag tracks the connection across
 * setup and disconnection.
 */
package com.draralin.record.pay.google;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingWrapper implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener, ConsumeResponseListener {
    private BillingClient billingClient;
    /**
     * True only between a successful setup and a later disconnection or failed setup.
     */
    private boolean ready;
    /**
     * Holds the step to run once setup succeeds; it is cleared only after a successful setup.
     */
    private int pendingAction = 0;
    private List<String> skuList = new ArrayList<>();
    /**
     * Null until a successful detail query; a failed query keeps the previous list.
     */
    private List<SkuDetails> skuDetailsList = null;
    private String productId = "";
    private Activity activity = null;

    private void consumePurchase(Purchase purchase) {
        ConsumeParams params =
                ConsumeParams.newBuilder().
                        setPurchaseToken(purchase.getPurchaseToken()).build();
        // Consumption reports to this object's onConsumeResponse.
        billingClient.consumeAsync(params, this);
    }

    /**
     * Does nothing when productId is empty or has no match in skuDetailsList. For example,
     * productId "coins_100" with a list holding only "coins_500" returns without launching.
     */
    private void launchPurchaseFlow() {
        if (productId.isEmpty())
            return;
        SkuDetails skuDetails = null;
        if (skuDetailsList != null) {
            for (SkuDetails item : skuDetailsList)
                if (item.getSku().equals(productId)) {
                    skuDetails = item;
                    break;
                }
        }
        if (skuDetails == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.
                newBuilder().
                setSkuDetails(skuDetails).
                build();
        logMessage("try buy: " + skuDetails.toString());

        // Launch the billing flow
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        // A non-OK code is only logged, and the purchase is not retried.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK)
            logMessage("launchBillingFlow successful.");
        else
            logMessage("launchBillingFlow failed. " + responseCode.getDebugMessage());
    }

    /**
     * Queries details for every id in skuList as one-time "inapp" products; the answer arrives in
     * onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.
                newBuilder().
                setSkusList(skuList).
                setType("inapp").
                build();

        billingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logMessage("onPurchasesUpdated successful.");
            // Only the first purchase in the list is consumed; any others stay unconsumed.
            if (!purchases.isEmpty()) {
                consumePurchase(purchases.get(0));
            }
        } else {
            logMessage("onPurchasesUpdated failed. " + billingResult.getDebugMessage());
        }
    }



    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Replaces the stored list with the new answer, which launchPurchaseFlow searches by
            // sku.
            skuDetailsList = list;
            logMessage("Google billingClient.querySkuDetailsAsync succeed.");
        }
        else
            logMessage("Google billingClient.querySkuDetailsAsync failed. responseCode = " + responseCode);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ready = true;
            logMessage("The BillingClient is ready.");

            // pending action: 1 = query SKU details, 2 = launch purchase flow, 0 = none
            if (pendingAction == 1) {
                querySkuDetails();
            }
            else if (pendingAction == 2) {
                launchPurchaseFlow();
            }
            // Clearing the step after the branch makes it run once per successful setup; after a
            // failed setup it stays set for the next attempt.
            pendingAction = 0;
        }
        else {
            ready = false;
            logMessage(billingResult.getDebugMessage() + " responseCode = " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnection starts here, and ready stays false until onBillingSetupFinished succeeds
        // again.
        ready = false;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        int responseCode = billingResult.getResponseCode();
        // Whether consumption succeeds or fails, the outcome is only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logMessage("onConsumeResponse successful. ");
        }
        else {
            logMessage("onConsumeResponse failed. responseCode = " + responseCode + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * All messages go to the debug log under the BillingWrapper tag.
     */
    private void logMessage(String s) {
        Log.d("BillingWrapper", s);
    }
}
