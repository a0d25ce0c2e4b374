/*
 * Groups static notify methods for a GoogleBillingListener: product lists, purchase results with
 * their BillingResult, and text messages.
 */
package com.draralin.record.pay.google;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class BillingCallbacks {
    public static void notifyProducts(GoogleBillingListener billingListener, List products) {
    }

    public static void notifyPurchases(GoogleBillingListener billingListener, BillingResult billingResult, List purchases) {
    }

    public static void notifyMessage(GoogleBillingListener billingListener, String msg) {
    }
}
