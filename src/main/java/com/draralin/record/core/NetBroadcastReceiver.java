/*
 * Acts only on CONNECTIVITY_ACTION broadcasts. It reads the state from NetUtil and hands it to
 * whichever screen holds BaseActivity.currentNetEvent; when that slot is empty the state is
 * dropped.
 */
package com.draralin.record.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.NetUtil;

/**
 * Passes connectivity changes to the screen created last (BaseActivity.currentNetEvent).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    String TAG = "NetBroadcastReceiver";

    public NetBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action received is logged, including ones ignored below.
        LogUtils.logWithTag(TAG, "Action=" + intent.getAction());
        try {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                int netWorkState = NetUtil.getNetworkState(context);
                NetEvevt listener = BaseActivity.currentNetEvent;
                if (listener != null) {
                    listener.setNetType(netWorkState);
                }
            }
        } catch (Exception e) {
            // An exception from reading the state or from the listener is logged and swallowed, so
            // onReceive never throws.
            LogUtils.logException("NetBroadcastReceiver", "onReceive", e);
        }
    }

    public interface NetEvevt {
        void setNetType(int netType);
    }
}
