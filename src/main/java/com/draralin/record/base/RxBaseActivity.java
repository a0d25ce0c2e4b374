/*
 * Base activity that applies the theme, the language and a Calligraphy-wrapped context, requests
 * runtime permissions, binds views with ButterKnife and can enable slide-back. It is also an
 * RxLifecycle provider: each lifecycle callback pushes an ActivityEvent into a BehaviorSubject
 * that streams bind to. Network changes arrive through the static netEventListener, are stored in
 * netState and are rebroadcast locally as ACTION_NET_CONNECT_CHANGE with an isNetConnect flag.
 */
package com.draralin.record.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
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
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.core.CoreSwitchBean;
import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.slideback.SlideBack;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("unchecked")
public class RxBaseActivity extends XPageActivity implements NetBroadcastReceiver.NetEvevt, LifecycleProvider<ActivityEvent> {

    /**
     * Set in onCreate and released in onRelease, so onRelease depends on onCreate having run.
     */
    Unbinder unbinder;

    /**
     * Static, so it holds the most recently created activity until it is destroyed; each onCreate
     * overwrites it.
     */
    public static NetBroadcastReceiver.NetEvevt netEventListener;
    public Context context;
    public LocalBroadcastManager localBroadcastManager;

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a stream bound after
     * onResume still sees that the activity is resumed.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @NonNull
    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and emitting events themselves.
        return lifecycleSubject.hide();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends bound streams at the event opposite the latest one: subscribed after CREATE they
        // end at DESTROY, after START at STOP, after RESUME at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    /**
     * The three annotated arrays pair up by index: index 0 is tab_voice_file_list with the voice
     * file icons, index 1 is tab_set with the home set icons, so they must keep the same length
     * and order.
     */
    @Titles
    public static final int[] TITLES = {R.string.tab_voice_file_list,R.string.tab_set};

    @SeleIcons
    public static final int[] SELECTED_ICONS = {R.drawable.ic_voice_file_selected, R.drawable.ic_home_set_selected};

    @NorIcons
    public static final int[] NORMAL_ICONS = {R.drawable.ic_voice_file_normal, R.drawable.ic_home_set_normal};

    @Override
    protected void onRelease() {
        unbinder.unbind();
        // This is the same check as in onCreate, so SlideBack.unregister runs only when
        // SlideBack's register ran there.
        if (isSlideBackEnabled()) {
            SlideBack.unregister(this);
        }
        super.onRelease();
    }

    /**
     * Request permissions.
     * 通过requestPermissions方法申请尚未授予的权限
     */
    public void requestPermissions() {
        String[] permissionList = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();

        //逐个判断你要的权限是否已经通过
        for (String permission : permissionList) {
            // Only permissions not yet granted are requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //添加还未授予的权限到mPermissionList中
                mPermissionList.add(permission);
            }
        }
        //申请权限
        String[] permissions = new String[mPermissionList.size()];//将List转为数组
        // The system dialog is skipped entirely when every permission is already granted.
        if (!mPermissionList.isEmpty()) {
            //请求权限方法
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(permissions), 123);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 是否具有滑动返回
     */
    protected boolean isSlideBackEnabled() {
        CoreSwitchBean coreSwitchBean = getIntent().getParcelableExtra("SwitchBean");
        // Slide-back defaults to on: with no SwitchBean extra, no bundle or no
        // key_support_slide_back entry the result is true; only an explicit false in that bundle
        // turns it off.
        return coreSwitchBean == null || coreSwitchBean.getBundle() == null ||
                coreSwitchBean.getBundle().getBoolean("key_support_slide_back", true);
    }

    /**
     * Last state from onNetworkStatusChanged; it starts at 0, which equals
     * ConnectivityManager.TYPE_MOBILE, so isNetConnected reports true until a change arrives.
     */
    int netState;

    /**
     * 当网络状态改变时的操作
     */
    @Override
    public void onNetworkStatusChanged(int netWorkState) {
        netState = netWorkState;
        if (isNetConnected()) {
            // Both branches send the same local action; receivers tell the cases apart only by the
            // isNetConnect extra.
            Intent intent = new Intent("ACTION_NET_CONNECT_CHANGE");
            intent.putExtra("isNetConnect", true);
            localBroadcastManager.sendBroadcast(intent);

        } else {
            Intent intent = new Intent("ACTION_NET_CONNECT_CHANGE");
            intent.putExtra("isNetConnect", false);
            localBroadcastManager.sendBroadcast(intent);

        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        XUI.initTheme(this);
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        LanguageUtil languageUtil = new LanguageUtil(this);
        languageUtil.applyLanguage();

        //动态权限申请
        requestPermissions();

        context = this;
        netEventListener = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        unbinder = ButterKnife.bind(this);
        if (isSlideBackEnabled()) {
            SlideBack.with(this)
                    .haveScroll(true)
                    .callBack(this::popPage)
                    .register();
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Cleared only while it still points at this activity, so destroying an older activity
        // does not drop a newer one's registration.
        if (netEventListener == this) {
            netEventListener = null;
        }
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Teardown events are emitted before the super call and setup events after it, so bound
        // streams stop before the platform tears the activity down.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views inflated from
        // it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isNetConnected() {
        // Only the Wi-Fi and mobile states count as connected; any other stored value means
        // disconnected.
        if (netState == ConnectivityManager.TYPE_WIFI) {// wifi
            return true;
        }
        return netState == ConnectivityManager.TYPE_MOBILE;//移动网络
    }
}
