/*
 * Base activity for the app's pages. On creation it applies the theme and saved language, asks for
 * missing runtime permissions, binds views, registers itself as the static network listener and
 * can enable slide-back. Network callbacks store the state and rebroadcast it locally as
 * ACTION_NET_CONNECT_CHANGE with an isNetConnect flag. onRelease undoes the binding, listener and
 * slide-back set up in onCreate, and uses the same SwitchBean check to decide on slide-back.
 */
package com.draralin.record.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draralin.record.R;
import com.draralin.record.utils.LanguageUtil;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.core.CoreSwitchBean;
import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.slideback.SlideBack;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity5 extends XPageActivity implements NetBroadcastReceiver.NetEvevt {
    /**
     * Static and shared by all instances: each onCreate overwrites it, so it points at the most
     * recently created activity, and onRelease clears it only if it still points at this one.
     */
    public static NetBroadcastReceiver.NetEvevt netListener;

    /**
     * The three arrays line up by tab: entry 0 is the voice file list and entry 1 is settings,
     * each with a title, a selected icon and a normal icon.
     */
    @Titles
    public static final int[] tabTitles = {R.string.tab_voice_file_list, R.string.tab_set};
    @SeleIcons
    public static final int[] tabSelectedIcons = {R.drawable.ic_voice_file_selected,R.drawable.ic_home_set_selected};

    @NorIcons
    public static final int[] tabNormalIcons = {R.drawable.ic_voice_file_normal,R.drawable.ic_home_set_normal};

    Unbinder unbinder;
    /**
     * Holds the last value passed to onNetworkStatusChanged. It starts at 0, which isNetConnected
     * already counts as connected.
     */
    int netState;
    public Context context;
    public LocalBroadcastManager broadcastManager;

    @Override
    protected void onRelease() {
        // unbinder is only set in onCreate. It is released here before the parent's onRelease runs.
        unbinder.unbind();
        if (netListener == this) {
            netListener = null;
        }
        if (isSlideBackEnabled()) {
            SlideBack.unregister(this);
        }
        super.onRelease();
    }

    public void requestPermissions() {
        String[] permission = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            String p = permission[i];
            // Comparing against 0, the granted value, collects only permissions not yet granted;
            // if two of the seven are granted, five are requested.
            if (ContextCompat.checkSelfPermission(this, p) != 0) { // PERMISSION_GRANTED
                permissionList.add(p);
            }
        }
        String[] permissionArr = new String[permissionList.size()];

        // No request is made when every listed permission is already granted.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(permissionArr), 123);
        }
    }

    /**
     * 是否支持滑动返回
     */
    protected boolean isSlideBackEnabled() {
        CoreSwitchBean coreSwitchBean = getIntent().getParcelableExtra("SwitchBean");
        // Slide-back defaults to enabled when there is no SwitchBean extra, when getBundle() returns null,
        // or when key_support_slide_back is absent.
        return coreSwitchBean == null || coreSwitchBean.getBundle() == null
                || coreSwitchBean.getBundle().getBoolean("key_support_slide_back", true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * 网络连接状态
     */
    @Override
    public void onNetworkStatusChanged(int networkState) {
        netState = networkState;
        // Both branches send the same action through the local broadcast manager and differ only
        // in the isNetConnect extra; broadcastManager must already be set by onCreate.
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
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place while the parent activity
        // is created.
        XUI.initTheme(this);
        super.onCreate(savedInstanceState);
        //恢复上次的语言
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.applyLanguage();
        //申请权限
        requestPermissions();
        context = this;
        netListener = this;
        broadcastManager= LocalBroadcastManager.getInstance(this);

        // The Unbinder kept here is released in onRelease.
        unbinder = ButterKnife.bind(this);

        if (isSlideBackEnabled()) {
            // A slide-back gesture pops the current page; the matching unregister happens in
            // onRelease.
            SlideBack.with(this).haveScroll(true).callBack(this::popPage).register();
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with Calligraphy so its font handling covers this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * 网络是否连接（状态值 1 或 0 视为已连接）
     */
    public boolean isNetConnected() {
        return netState == 1
                || netState == 0;
    }


}
