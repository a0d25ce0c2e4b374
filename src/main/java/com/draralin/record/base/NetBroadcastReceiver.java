/*
 * Listens for connectivity-change broadcasts, reads the current network state through NetUtil and
 * passes it to a single listener; any exception raised while handling is logged instead of
 * propagating.
 */
package com.draralin.record.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.NetUtil;

public class NetBroadcastReceiver extends BroadcastReceiver {
    String TAG = "NetBroadcastReceiver";

    /**
     * Read from BaseFragment.netListener once, when the receiver is constructed; later changes to
     * that field are not seen.
     */
    public NetEvevt netEventListener = BaseFragment.netListener;

    public NetBroadcastReceiver(){}

    /**
     * 广播接收者
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.logWithTag(TAG,"Action=" + intent.getAction());
        //当监听到网络连接变化时
        try {
            // Other actions are ignored; a null action throws here and ends up in the catch below.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获取当前网络状态
                int netWorkState = NetUtil.getNetworkState(context);
                //如果实现了监听接口的实例，调用网络状态变化时的抽象方法，并将当前网络状态传进去作为参数
                NetEvevt listener = netEventListener;
                if (listener != null) {
                    listener.onNetworkStatusChanged(netWorkState);
                }

            }
        } catch (Exception e) {
            LogUtils.logException("NetBroadcastReceiver","onReceive",e);
        }
    }

    public interface NetEvevt {
        void onNetworkStatusChanged(int netWorkState);
    }
}
