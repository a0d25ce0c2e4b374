/*
 * Base for every screen. onCreate takes the static network-listener slot and reads the current
 * network type, then hands off to initScreen. A second copy started from the launcher is closed
 * instead. The loading dialog is created on first use and shared by showLoading, dismissDialogs
 * and the error callbacks. Those callbacks dismiss it and show a toast. onDestroy cancels the
 * OkHttpUtils requests tagged with this screen (MyHttpUtils tags them with the Context it is
 * given) and releases the static slot only if this screen still holds it.
 */
package com.draralin.record.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.draralin.record.R;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.NetUtil;
import com.draralin.record.widget.dialog.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Base screen of the app: onCreate applies the language, inflates getLayoutId, binds the views,
 * then calls initView and initData. Results of requests arrive through BaseView.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView, NetBroadcastReceiver.NetEvevt {
    /**
     * Milliseconds, compared with differences of SystemClock.elapsedRealtime in isFastClick.
     */
    private static final long FAST_CLICK_INTERVAL = 1000;
    /** The screen shown last; NetBroadcastReceiver reports to it. */
    public static NetBroadcastReceiver.NetEvevt currentNetEvent;
    /**
     * Points at this instance once onCreate has passed the launcher check; null before that.
     */
    public BaseActivity activity;
    protected InputMethodManager inputMethodManager;
    public LocalBroadcastManager localBroadcastManager;
    /** NetUtil's state: -1 none, 0 mobile, 1 wifi. */
    protected int netStatus;
    /**
     * Created on the first showLoading and reused after, so dismissDialogs must allow it to be
     * null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Starts at 0, so the first check measures from boot time rather than from an earlier click.
     */
    private long lastClickTime;

    /**
     * Returning 0 makes onCreate skip setContentView, the view binding and initScreen, so neither
     * initView nor initData runs.
     */
    abstract public int getLayoutId(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the launcher check, so a copy that finishes below still holds the slot
        // until its onDestroy releases it.
        currentNetEvent = this;
        netStatus = NetUtil.getNetworkType(this);
        // When the task already has screens and this one was started by a launcher MAIN intent, it
        // closes at once, and the return skips all setup. This keeps a launcher tap from stacking
        // a second copy.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Applied before setContentView, so the strings inflated with the layout use the chosen
        // language.
        new LanguageUtil(this).applyLanguage();
        activity = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int layoutId = this.getLayoutId(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
            // Binding needs the content view in place; for list screens it fills recyclerView and
            // layRefresh before initScreen uses them.
            ButterKnife.bind(this);
            initScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to a screen takes the slot back, so network changes reach the visible screen
        // and not the one created last.
        currentNetEvent = this;
    }

    /** Runs initView, then initData. */
    protected void initScreen() {
        initView();
        initData();
    }

    /** Sends the action as a local broadcast (to DeviceService and the other screens). */
    public void sendLocalAction(String action) {
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    /**
     * 设置toolbar样式: the layout holds R.id.toolbar with tv_title, tv_right and img_back.
     */
    public void initToolbar(ToolBarOptions toolBarOptions) {
        // The layout must contain R.id.toolbar; without it, the setTitle call below throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The built-in title is blanked because the text goes into tv_title instead.
        toolbar.setTitle("");
        TextView title = toolbar.findViewById(R.id.tv_title);
        if (toolBarOptions.titleRes != 0) {
            title.setText(toolBarOptions.titleRes);
        }
        // This runs after titleRes, so a non-empty title string wins when both are set.
        if (!TextUtils.isEmpty(toolBarOptions.title)) {
            title.setText(toolBarOptions.title);
        }
        if (toolBarOptions.backgroundColorRes != 0) {
            toolbar.setBackgroundColor(getResources().getColor(toolBarOptions.backgroundColorRes));
        }
        if (!TextUtils.isEmpty(toolBarOptions.rightText)) {
            ((TextView) toolbar.findViewById(R.id.tv_right)).setText(toolBarOptions.rightText);
        }
        if (toolBarOptions.logoRes != 0) {
            toolbar.setLogo(toolBarOptions.logoRes);
        }
        ImageView backIcon = toolbar.findViewById(R.id.img_back);
        // When the back icon is shown, it closes this screen. Otherwise it is removed from the
        // layout with GONE.
        if (toolBarOptions.showBack) {
            backIcon.setImageResource(toolBarOptions.backIconRes);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backIcon.setVisibility(View.GONE);
        }
        // Called after all the options are applied, so the configured toolbar becomes the action
        // bar.
        setSupportActionBar(toolbar);
    }

    public String getStringById(int id) {
        return getString(id);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(getString(R.string.loading));
    }

    public void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Called when a screen has reloaded its data: the loading dialog goes. */
    public void onDataRefreshed() {
        dismissDialogs();
    }

    /** True when the last click was less than a second ago (the click is then ignored). */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: with lastClickTime 5000, a click at 5600 gives 600 < 1000, so it is fast and
        // the time stays 5000. A click at 6100 gives 1100, so it is not fast and 6100 is recorded.
        // Ignored clicks never extend the window.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    protected void hideSoftKeyboard() {
        // Nothing is done when the window's input mode is STATE_HIDDEN or no view has focus; the
        // window token is taken from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showMessage(String message) {
        hideSoftKeyboard();
        dismissDialogs();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Only netStatus 0 (mobile) or 1 (wifi) counts as connected. */
    public boolean isNetConnected() {
        // -1 and any other value count as offline.
        return netStatus == 1 || netStatus == 0;
    }

    @Override
    public void setNetType(int netType) {
        // Called by NetBroadcastReceiver on the screen holding currentNetEvent; BaseActivityList
        // overrides it to forward the value to onNetChanged.
        this.netStatus = netType;
    }

    @Override
    public void onSuccess(BaseModel data, int requestCode) {
    }

    @Override
    public void onError(int code, String msg, int requestCode) {
        dismissDialogs();
        showMessage(msg);
    }

    @Override
    public void onNetworkError(int requestCode) {
        dismissDialogs();
        showMessage(getString(R.string.smssdk_network_error));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        // Pending calls tagged with this activity are cancelled, so their callbacks do not reach a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        // The slot is cleared only if this screen still holds it, so a newer screen that already
        // took it keeps receiving network changes.
        if (currentNetEvent == this) {
            currentNetEvent = null;
        }
    }
}
