/*
 * Main screen that hosts three fragment pages in a view pager and switches them from three tab
 * buttons, repainting the tab icons and texts to match. initData starts DeviceService and copies
 * assets. It registers one receiver class twice: a local one for user-info refresh and a system
 * one for connectivity. On a worker thread it fetches the logged-in user into MyApp.currentUser
 * and announces it with ACTION_USER_INFO_MODIFY. The back key sends the app to the home screen
 * instead of closing this activity, and a new intent carrying restart=true relaunches the app.
 */
package com.draralin.record.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;
import butterknife.Optional;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.BaseFragment;
import com.draralin.record.core.BaseView;
import com.draralin.record.core.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.model.UserVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.FileUtils;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.NetUtil;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.XUtils;
import com.draralin.record.widget.IndexViewPager;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.alibaba.idst.nui.CommonUtils;
import com.google.gson.reflect.TypeToken;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.xuexiang.xui.adapter.FragmentAdapter;
import com.xuexiang.xui.utils.KeyboardUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.draralin.record.base.listener.CustomItemClickListener;

public class Ac_Main extends BaseActivity {

    /**
     * TAB_TITLES, TAB_SELECTED_ICONS and TAB_NORMAL_ICONS line up by index: entry 0 is the
     * audio-files tab and entry 1 the me tab, each with its title, selected icon and normal icon.
     */
    @Titles
    public static final int[] TAB_TITLES = new int[]{
            R.string.text_tab_audio_files,
            R.string.text_tab_me
    };

    @SeleIcons
    public static final int[] TAB_SELECTED_ICONS = {
            R.mipmap.ic_tab_audio_files_sel,
            R.mipmap.ic_tab_me_sel
    };

    @NorIcons
    public static final int[] TAB_NORMAL_ICONS =
            {
                    R.mipmap.ic_tab_audio_files,
                    R.mipmap.ic_tab_me
            };

    /**
     * Assigned in initData; its page index is the position in fragments, so the 0, 1 and 2 passed
     * to selectTab address the three fragments in list order.
     */
    IndexViewPager viewPager;

    TextView homeTabText;

    TextView setTabText;

    ImageView deviceTabIcon;

    ImageView setTabIcon;

    ImageView homeTabIcon;

    /**
     * Registered with localBroadcastManager in initData and unregistered from the same manager in
     * onDestroy.
     */
    NewTransReciver userInfoReceiver;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_main;
    }

    @Override
    public void initView() {

    }

    private Map<String, View> viewCache = new HashMap<>();

    /**
     * List order fixes the page order: 0 is Fg_RecordFileList (home tab), 1 Fg_Record_Type (device
     * tab), 2 Fg_Set (set tab), matching the indices onClick passes to selectTab.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>() {
        {
            add(new Fg_RecordFileList());
            add(new Fg_Record_Type());
            add(new Fg_Set());
        }
    };

    /**
     * Cached pool for the one-off startup work queued in initData, so the network call and asset
     * copies stay off the main thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void initData() {
        // Views are looked up first because selectTab(0) at the end of this method writes to them.
        homeTabText = findViewById(R.id.tv_tab_home_page);
        setTabText = findViewById(R.id.tv_tab_set);
        deviceTabIcon = findViewById(R.id.iv_tab_device);
        setTabIcon = findViewById(R.id.iv_tab_set);
        homeTabIcon = findViewById(R.id.iv_tab_home);
        viewPager = findViewById(R.id.view_pager_home);
        MyApp.currentActivity = this;
        // The pen's service runs while the main screen is up; onDestroy and a restart stop it.
        startService(new Intent(activity, DeviceService.class));
        // The result is only logged; a failed copy does not stop the rest of the setup.
        if (CommonUtils.copyAssetsData(this)) {
            Log.e("Ac_Main", "copy assets data done");
        }else{
            Log.e("Ac_Main", "copy assets failed");
        }

        // Both receivers are NewTransReciver instances; onReceive tells them apart by the intent
        // action.
        userInfoReceiver = new NewTransReciver();
        IntentFilter m_filter = new IntentFilter();
        m_filter.addAction("ACTION_USER_INFO_REFERESH");
        localBroadcastManager.registerReceiver(userInfoReceiver, m_filter);

        // CONNECTIVITY_ACTION is a system broadcast, so this receiver goes through the activity's
        // own registerReceiver rather than the local manager, and onDestroy releases it with
        // unregisterReceiver.
        connectivityReceiver = new NewTransReciver();
        IntentFilter c_filter = new IntentFilter();
        c_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, c_filter);

        // Runs the user-info fetch first, then XUtils setup, then the jsmindmap asset copy, in
        // that order on one pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchUserInfo();
                XUtils.init(activity, false);
                FileUtils.getInstance(activity).copyAssets("jsmindmap","jsmindmap");
            }
        });

        FragmentAdapter<BaseFragment> adapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments);
        viewPager.setScanScroll(false);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        // Opens on the first page and paints the home tab as selected.
        selectTab(0);
    }

    /**
     * Reads the stored login id and requests the user's profile only if it is non-empty. Runs on
     * the startup executor and on a new thread per ACTION_USER_INFO_REFERESH. Only resultCode 1
     * replaces MyApp.currentUser and broadcasts ACTION_USER_INFO_MODIFY. A missing id, another
     * code, a null model, an error or a network error changes nothing.
     */
    void fetchUserInfo() {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        if (!(userId == null || "".equals(userId))) {
            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
            // BaseModel<UserVo> and getData returns a UserVo for the cast below.
            Type type = new TypeToken<BaseModel<UserVo>>() {
            }.getType();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            MyHttpUtils.a(
                    activity,
                    type,
                    UrlCenter.userInfoUrl, params, new BaseView() {
                        @Override
                        public void onSuccess(BaseModel model, int strId) {
                            if (model != null) {
                                LogUtils.log("Ac_Main", model.toString());
                                if (model.getResultCode() == 1) {
                                    MyApp.currentUser = (UserVo) model.getData();
                                    sendLocalAction("ACTION_USER_INFO_MODIFY");
                                }
                            }
                        }

                        @Override
                        public void onError(int type, String errMsg, int errCode) {
                        }

                        @Override
                        public void onNetworkError(int code) {

                        }
                    }, 0);
        }
    }

    /**
     * Maps each tab container to a page: ll_tab_home to 0, ll_tab_device to 1, ll_tab_set to 2;
     * any other id is ignored.
     */
    @OnClick({R.id.ll_tab_home, R.id.ll_tab_device, R.id.ll_tab_set})
    @Optional
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_tab_home:
                selectTab(0);
                break;

            case R.id.ll_tab_device:
                selectTab(1);
                break;

            case R.id.ll_tab_set:
                selectTab(2);
                break;

        }

    }

    /**
     * Moves the pager, then sets all three tab icons and both tab texts so only the chosen tab
     * looks selected; the device tab has an icon but no text. For example, index 2 shows
     * ic_tab_me_sel with the set text in tab_sel_color and the other icons unselected. An index
     * outside 0 to 2 moves the pager but leaves the tab look unchanged.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);

        if (index == 0) {
            homeTabIcon.setImageResource(R.mipmap.ic_tab_audio_files_sel);
            setTabIcon.setImageResource(R.mipmap.ic_tab_me);
            deviceTabIcon.setImageResource(R.mipmap.ic_tab_record);

            homeTabText.setTextColor(this.getColor(R.color.tab_sel_color));
            setTabText.setTextColor(this.getColor(R.color.tab_un_sel_color));

        } else if (index == 1) {
            homeTabIcon.setImageResource(R.mipmap.ic_tab_audio_files);
            setTabIcon.setImageResource(R.mipmap.ic_tab_me);
            deviceTabIcon.setImageResource(R.mipmap.ic_tab_record_sel);

            homeTabText.setTextColor(this.getColor(R.color.tab_un_sel_color));
            setTabText.setTextColor(this.getColor(R.color.tab_un_sel_color));

        } else if (index == 2) {
            homeTabIcon.setImageResource(R.mipmap.ic_tab_audio_files);
            setTabIcon.setImageResource(R.mipmap.ic_tab_me_sel);
            deviceTabIcon.setImageResource(R.mipmap.ic_tab_record);

            homeTabText.setTextColor(this.getColor(R.color.tab_un_sel_color));
            setTabText.setTextColor(this.getColor(R.color.tab_sel_color));
        }
    }

    /**
     * Returns false both when the device has no Bluetooth adapter (getDefaultAdapter returns null)
     * and when the adapter is switched off.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Entry point used by ModeLongClickListener to show the not-connected dialog on the given
     * activity.
     */
    static void showUnconnectTips(Ac_Main activity) {
        activity.showUnconnectTipsDialog();
    }

    /**
     * Button labels run against the getter names: getSureText shows text_cancel and only closes
     * the dialog, while getFalseText shows text_ok and carries on.
     */
    private void showUnconnectTipsDialog() {
        DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(R.string.text_ble_unconnect_tips);
        dialog.getSureText().setText(R.string.text_cancel);
        dialog.getFalseText().setText(R.string.text_ok);

        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Bluetooth is checked when OK is pressed: if on, the user goes to
                // Ac_Ble_Discover; if off or absent, to Ac_RecordPenGuide.
                if (isBluetoothEnabled()) {
                    Intent in = new Intent(activity, Ac_Ble_Discover.class);
                    startActivity(in);
                }else{
                    Intent in = new Intent(activity, Ac_RecordPenGuide.class);
                    startActivity(in);
                }
            }
        });

        dialog.show();
    }

    /**
     * Called from restartAppDelayed, after onNewIntent has already finished this activity.
     */
    public void restartApp() {
        // 获取包管理器并启动主Activity
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除栈中其上的Activity
        startActivity(intent); // 启动应用
    }

    /**
     * Stops DeviceService at once, then relaunches 500 ms later on the calling thread's looper; a
     * null getInstance2 means there is no service to stop. An exception from restartApp is logged,
     * not rethrown.
     */
    private void restartAppDelayed() {
        if (DeviceService.getInstance2() != null) {
            LogUtils.log("Main", "DeviceService.getInstance().stopSelf()");
            DeviceService.getInstance2().stopSelf(); // 停止服务
        }

        // 延迟执行重启
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    restartApp();
                } catch (Exception e) {
                    LogUtils.logError("Ac_Main", "restart:", e);
                }
            }
        }, 500);
    }


    /**
     * Releases each receiver from the same place initData registered it, then stops DeviceService
     * if an instance exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(userInfoReceiver);
        this.unregisterReceiver(connectivityReceiver);
        if (DeviceService.getInstance2() != null) {
            DeviceService.getInstance2().stopSelf(); // 停止服务
        }
    }

    /**
     * Single receiver type behind both registrations. onReceive runs on the main thread, so the
     * user-info fetch and the config refresh are pushed to new threads.
     */
    private class NewTransReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("Ac_Main", "Action=" + intent.getAction());
            if ("ACTION_USER_INFO_REFERESH".equals(intent.getAction())) {
                new Thread() {
                    @Override
                    public void run() {
                        fetchUserInfo();
                    }
                }.start();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // netStatus is updated before isNetConnected is asked, so the check sees the state
                // just reported; the config refresh runs only when connected.
                int status = NetUtil.getNetworkState(context);
                netStatus = status;

                if (isNetConnected()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemConfigConstant.refreshConfig();
                        }
                    }).start();
                }
            }
        }
    }

    NewTransReciver connectivityReceiver;

    /**
     * Back is consumed and brings up the home screen in a new task, so this activity stays alive
     * in the background rather than finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //主动回到Home，后台运行
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            // super.onKeyDown runs only when KeyboardUtils.onDisableBackKeyDown(keyCode) returns true; otherwise the
            // key is reported as not handled.
            return KeyboardUtils.onDisableBackKeyDown(keyCode) && super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Acts only on a non-null intent whose boolean extra restart is true. The language is applied
     * first, then restarting is set, the activity finishes and the delayed restart is scheduled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean shouldRestart = intent.getBooleanExtra("restart", false);
            if (shouldRestart) {
                LanguageUtil languageUtil = new LanguageUtil(this);
                languageUtil.applyLanguage();
                //重启应用
                restarting = true;
                this.finish();
                this.restartAppDelayed();
            }
        }
    }

    boolean restarting = false;

    /**
     * Long-press handler for mode items; short taps do nothing. With the pen connected, position 1
     * stores record type 1 and opens Ac_Interpretation, 2 stores 3 and opens Ac_Recording, 3
     * stores 2 and opens Ac_RecordingOnly, each also storing the manual click type. Without a
     * connection each shows the not-connected dialog.
     */
    static class ModeLongClickListener implements CustomItemClickListener {
        /**
         * Supplies the context for the intents and the dialog; it must be set before the first
         * long press on positions 1 to 3, since each of those cases dereferences it.
         */
        Ac_Main activity;

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {
            // Both shared static texts in DeviceService are cleared on every long press, before
            // the position is checked, so even unhandled positions clear them.
            DeviceService.recognizedText = "";
            DeviceService.translatedText = "";

            switch (position) {
                case 1:
                    if (DeviceService.isBleConnected()) {
                        SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 1);
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                        Intent in = new Intent(activity.activity, Ac_Interpretation.class);
                        activity.startActivity(in);
                    } else {
                        Ac_Main.showUnconnectTips(activity);
                    }

                    break;

                case 2:
                    if (DeviceService.isBleConnected()) {
                        SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 3);
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                        Intent in = new Intent(activity.activity, Ac_Recording.class);
                        activity.startActivity(in);
                    } else {
                        Ac_Main.showUnconnectTips(activity);
                    }
                    break;

                case 3:
                    if (DeviceService.isBleConnected()) {
                        SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                        SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                        Intent in = new Intent(activity.activity, Ac_RecordingOnly.class);
                        activity.startActivity(in);
                    } else {
                        Ac_Main.showUnconnectTips(activity);
                    }
                    break;

            }
        }

    }
}
