/*
 * Watches Wi-Fi through a static broadcast receiver and forwards what it sees to one static
 * listener. Wi-Fi enable and disable events, connection changes, connection info and SSID changes
 * reach that listener. A separate helper labels the active network as wifi or as a mobile
 * generation. The receiver uses the static listener, wifiManager and targetSsid fields, so these
 * must be assigned before any broadcast arrives.
 */
package com.quavador.dui.dds.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Network Utils
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * Callbacks fired from the receiver, on the thread that delivers the broadcast.
     */
    public interface NetworkListener {
        void onWifiEnabled();

        void onWifiDisabled();

        void onConnectionChanged(boolean isConnected);

        void onConnectionInfo(String connectionInfo);

        void onSsidChanged(String ssid);

        void onTargetSsidConnected();
    }

    /**
     * Compared with WifiInfo.getSSID() using equals, so it must match that method's exact form,
     * which may include surrounding quotes.
     */
    static String targetSsid;
    static NetworkListener listener;

    private static WifiManager wifiManager;

    /**
     * One intent can match at most one of the two actions, so the two checks below act as
     * alternatives.
     */
    private static BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only the enabled and disabled states reach the listener; intermediate states and
                // the default used when the extra is missing are logged and ignored.
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(TAG, "wifiState " + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        listener.onWifiEnabled();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        listener.onWifiDisabled();
                        break;
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Without network info there is nothing to report, so no callback fires.
                if (parcelableExtra == null) return;
                // Only the CONNECTED state counts; states such as CONNECTING are reported as not
                // connected.
                boolean isConnected = ((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED;
                Log.e(TAG, "isConnected " + isConnected);
                listener.onConnectionChanged(isConnected);
                // SSID and connection info are only pushed while connected, and
                // onTargetSsidConnected follows onSsidChanged.
                if (isConnected) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    listener.onConnectionInfo(connectionInfo.toString());
                    listener.onSsidChanged(connectionInfo.getSSID());
                    if (targetSsid.equals(connectionInfo.getSSID())) {
                        listener.onTargetSsidConnected();
                    }
                }
            }
        }
    };

    /**
     * check network type.
     */
    public static String getNetworkType(Context cxt) {
        String networkType = "";
        ConnectivityManager connMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            networkType = "null";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subtype = networkInfo.getSubtype();

            if (subtype == TelephonyManager.NETWORK_TYPE_GPRS ||
                    subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
                    subtype == TelephonyManager.NETWORK_TYPE_CDMA) {
                networkType = "2g";
            } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
                networkType = "3g";
            } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                networkType = "4g";
            }
        }
        return networkType;
    }
}
