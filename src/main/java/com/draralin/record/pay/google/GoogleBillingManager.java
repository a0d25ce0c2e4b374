/*
 * Holds one process-wide Google Play BillingClient. createClient builds it from the application
 * context, forwards purchase updates to the single registered listener and starts a connection.
 * setListener may be called before or after createClient, but updates that arrive while no
 * listener is set are dropped. isReady and getBillingClient depend on createClient having run with
 * a non-null context.
 */
package com.draralin.record.pay.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draralin.record.utils.LogUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class GoogleBillingManager {

    public static final String TAG = GoogleBillingManager.class.getSimpleName();
    private static GoogleBillingManager instance;
    private BillingClient billingClient;
    private GoogleBillingListener listener; // 用于回调通知

    private GoogleBillingManager() {

    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * callers from each building one.
     */
    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }

    private void connectBillingClient() {
        // Skips starting a new connection when the client is already connected.
        if (isReady()) return;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.log("TAG", "连接 getResponseCode："+billingResult.getResponseCode());
                LogUtils.log("TAG", "连接 billingResult："+billingResult.toString());
                // The setup result is only logged, and a failed connection is not retried here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 连接成功，可以开始操作了~~~
                    LogUtils.log("TAG", "连接"+"成功，可以开始操作了~~~");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; no reconnection starts here.
                LogUtils.log("TAG", "连接失败");
            }
        });
    }

    public void createClient(Context context) {
        LogUtils.log(TAG, "createClient context:" + context);
        // A null context returns early and leaves any earlier client in place.
        if (context == null) {
            return;
        }

        // Each call builds a new client from the application context, so no activity is held, and
        // pending purchases are enabled at build time.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        if (GoogleBillingManager.this.listener != null) {
                            LogUtils.log(TAG, "billingListener.onPurchasesUpdated:billingResult" + billingResult.getResponseCode());
                            GoogleBillingManager.this.listener.onPurchasesUpdated(billingResult, list);
                        }
                    }
                }).build();

        connectBillingClient();
    }

    public void setListener(GoogleBillingListener listener) {
        this.listener = listener;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Does nothing before createClient, while billingClient is null.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }


    public boolean isReady() {
        // False before createClient has run and until the connection completes.
        return billingClient != null && billingClient.isReady();
    }

}
