/*
 * Abstract activity base that builds the screen in onCreate: it applies the saved language,
 * inflates the subclass layout, binds views, caches keyboard and broadcast helpers and the voice
 * folder path, then calls initView and then initData. It is also the BaseView callback target, so
 * the error and network-error callbacks close any dialogs and show the message as a snackbar. The
 * static currentNetEvent points at the newest created instance, and setNetType overwrites the
 * stored connection type that isNetConnected reads. onDestroy clears that pointer only if it still
 * refers to this instance, and cancels OkHttpUtils requests tagged with it.
 */
package com.draralin.record.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.draralin.record.R;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.NetUtil;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

public abstract class PrivacyPolicyBaseActivity extends AppCompatActivity implements BaseView, NetBroadcastReceiver
        .NetEvevt {
    private static final String TAG = PrivacyPolicyBaseActivity.class.getCanonicalName();
    /**
     * Static, so every instance of every subclass shares it; it keeps the most recently created
     * instance until that one is destroyed.
     */
    public static NetBroadcastReceiver.NetEvevt currentNetEvent;
    protected PrivacyPolicyBaseActivity activity;
    protected InputMethodManager inputMethodManager;
    private Toolbar toolbar;
    private MaterialDialog loadingDialog;
    private MaterialDialog tipDialog;
    /**
     * Filled from NetUtil or setNetType; isNetConnected treats 0 and 1 as connected and any other
     * value as not.
     */
    private int netType;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Assigned in onCreate only when getLayoutId returns nonzero; otherwise it stays null.
     */
    public String voicePath = null;

    /**
     * The null checks let this run before either dialog exists; it is called before each snackbar
     * and again on destroy.
     */
    public void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    protected void hideSoftKeyboard() {
        Log.e(TAG, "hideSoftKeyboard 1");
        // Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and also when
        // nothing has focus, because there is then no window token to pass.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            Log.e(TAG, "hideSoftKeyboard 2");
            if (this.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                                                               .getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
                Log.e(TAG, "hideSoftKeyboard 3");
            }
        }
    }

    abstract public int getLayoutId(Bundle savedInstanceState);

    public boolean updateNetworkState() {
        // Re-reads the type from NetUtil and stores it before answering, so the answer reflects
        // the current connection.
        netType = NetUtil.getNetworkType(this);
        return isNetConnected();
    }

    public BaseView asBaseView() {
        return this;
    }

    /**
     * 设置toolbar样式
     */
    public void setupToolbar(ToolBarOptions toolBarOptions) {
        // Needs a layout holding R.id.toolbar with tv_title, tv_right and img_back children, so
        // call it after setContentView.
        toolbar = this.findViewById(R.id.toolbar);
        // The built-in title is cleared so that only the custom tv_title view shows text.
        toolbar.setTitle("");
        if (toolBarOptions.titleRes != 0) {
            ((TextView) toolbar.findViewById(R.id.tv_title)).setText(toolBarOptions.titleRes);
        }
        if (toolBarOptions.backgroundColorRes != 0) {
            toolbar.setBackgroundColor(getResources().getColor(toolBarOptions.backgroundColorRes));
        }
        // This runs after titleRes, so a non-empty title wins: with titleRes set and title
        // "Settings", the bar shows "Settings".
        if (!TextUtils.isEmpty(toolBarOptions.title)) {
            ((TextView) toolbar.findViewById(R.id.tv_title)).setText(toolBarOptions.title);
        }
        if (!TextUtils.isEmpty(toolBarOptions.rightText)) {
            ((TextView) toolbar.findViewById(R.id.tv_right)).setText(toolBarOptions.rightText);
        }
        if (toolBarOptions.logoRes != 0) {
            toolbar.setLogo(toolBarOptions.logoRes);
        }
        // When shown, the back icon finishes this activity; when not, it is set to GONE so it
        // takes no space.
        if (toolBarOptions.showBack) {
            ImageView backIcon = toolbar.findViewById(R.id.img_back);
            backIcon.setImageResource(toolBarOptions.backIconRes);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ((ImageView) toolbar.findViewById(R.id.img_back)).setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
    }

    public void showMessage(String message) {
        hideSoftKeyboard();
        showSnackbar(message, 0);
    }

    //显示Snackbar
    public void showSnackbar(String message, int duration) {
        dismissDialogs();
        SnackbarManager.show(Snackbar.with(this).text(message).duration(duration).swipeToDismiss(true), this);
    }

    @Override
    public void onError(int code, String msg, int t) {
        // Ignores code and t; only msg reaches the user.
        dismissDialogs();
        showMessage(msg);
    }

    @Override
    public void onSuccess(BaseModel data, int t) {

    }

    @Override
    public void onNetworkError(int status) {
        dismissDialogs();
        showMessage(getStringRes(R.string.smssdk_network_error));
    }

    public String getStringRes(int id) {
        return getString(id);
    }

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the early finish below, so even an instance that finishes at once becomes the
        // target until its onDestroy clears it.
        currentNetEvent = this;
        updateNetworkState();
        // A launcher MAIN start into a task that already has a root finishes here and skips all
        // setup, so the existing task comes back instead of a second copy.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        //设置语言
        new LanguageUtil(this).applyLanguage();
        // Runs after the language is applied. Returning 0 skips the content view, binding, the
        // helper fields, voicePath and both init calls, so these stay null.
        int layoutId = this.getLayoutId(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
            activity = this;
            ButterKnife.bind(this);
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Path of the app-specific external voice folder, which onRequestPermissionsResult
            // creates if it is absent.
            voicePath = getExternalFilesDir("voice").getPath();
            initView();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        OkHttpUtils.getInstance().cancelTag(asBaseView());
        // Cleared only if no newer instance has replaced it.
        if (currentNetEvent == this) {
            currentNetEvent = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code and result arrays are ignored: any permission result just makes sure
        // the voice folder exists. Any exception, including one from a null voicePath, ends in the
        // empty catch.
        try {
            File files = new File(voicePath);
            Log.e(TAG, voicePath + ":isFileExists:" + files.exists());
            if (!files.exists()) {
                boolean isFileCreate = files.mkdirs();
                Log.e(TAG, voicePath + ":" + isFileCreate);
            }
        } catch (Exception e) {
        }
    }

    public boolean isNetConnected() {
        if (netType == 1) {
            return true;
        } else if (netType == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setNetType(int netType) {
        // Overwrites the stored type without asking NetUtil again.
        this.netType = netType;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
