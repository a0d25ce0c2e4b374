/*
 * Base page fragment that handles network state the same way as BaseActivity5. initPage stores
 * context, activity and the local broadcast manager, then registers itself as the static network
 * listener. It then reads the current network state and builds the title bar, views and listeners.
 * Network changes update netState and are rebroadcast as ACTION_NET_CONNECT_CHANGE with an
 * isNetConnect flag. The title bar is added to the root view at runtime and rebuilt on
 * configuration change.
 */
package com.draralin.record.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draralin.record.utils.NetUtil;
import com.xuexiang.xpage.base.XPageFragment;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.actionbar.TitleUtils;

public abstract class BaseFragment extends XPageFragment implements NetBroadcastReceiver.NetEvevt {
    int netState;
    /**
     * This field is separate from BaseActivity5.netListener. The last fragment whose initPage ran
     * replaces it, and onDestroyView clears it only if it still points here.
     */
    public static NetBroadcastReceiver.NetEvevt netListener;

    public Context context;
    public Activity activity;
    public LocalBroadcastManager broadcastManager;

    /**
     * 网络状态
     */
    public boolean refreshNetState() {
        // The value from NetUtil is stored and then judged by isNetConnected, so a state of 0 or 1
        // makes this return true.
        netState = NetUtil.getNetworkState(context);
        if (isNetConnected()) {
            return true;
        }
        return false;
    }



    @Override
    protected void initPage() {
        // These fields are set first because refreshNetState uses context and
        // onNetworkStatusChanged uses broadcastManager.
        context = getContext();
        activity = getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        //网络监听
        netListener = this;
        refreshNetState();
        initTitleBar();
        initViews();
        initListeners();
    }

    @Override
    protected void initListeners() {

    }

    protected TitleBar initTitleBar() {
        // The click listener passed here only calls popToBack().
        return TitleUtils.addTitleBarDynamic((ViewGroup) getRootView(), getPageTitle(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popToBack();
                    }
                });
    }

    /**
     * 网络状态改变回调
     */
    @Override
    public void onNetworkStatusChanged(int netState) {
        this.netState = netState;
        if (isNetConnected()) {
            Intent intent = new Intent("ACTION_NET_CONNECT_CHANGE");
            intent.putExtra("isNetConnect", true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("ACTION_NET_CONNECT_CHANGE");
            intent.putExtra("isNetConnect", false);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //配置改变时重建标题栏
        final ViewGroup contentLayout = (ViewGroup) getRootView();
        // The title bar is rebuilt only when child 0 is a TitleBar: that child is removed and a
        // new one is added through initTitleBar.
        if (contentLayout.getChildAt(0) instanceof TitleBar) {
            contentLayout.removeViewAt(0);
            initTitleBar();
        }
    }

    @Override
    public void onDestroyView() {
        if (netListener == this) {
            netListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 网络是否连接（状态值 1 或 0 视为已连接）
     */
    public boolean isNetConnected() {
        return netState == 1
                || netState == 0;
    }

}
