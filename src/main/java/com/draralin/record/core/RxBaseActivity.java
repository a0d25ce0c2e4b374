/*
 * Abstract activity base that also asks for missing runtime permissions, tints the status bar and
 * emits each lifecycle stage into a BehaviorSubject for RxLifecycle. onCreate emits CREATE,
 * requests permissions, records itself as currentNetEvent and reads the network type, then may
 * finish early on a duplicate launcher start. Otherwise it applies the language, inflates the
 * subclass layout, binds views and calls initView and then initData. Error callbacks close dialogs
 * and show the message in a snackbar, and onDestroy cancels OkHttpUtils requests tagged with this
 * activity.
 */
package com.draralin.record.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.draralin.record.R;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.NetUtil;
import com.jaeger.library.StatusBarUtil;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

public abstract class RxBaseActivity extends AppCompatActivity implements BaseView, NetBroadcastReceiver.NetEvevt,
        LifecycleProvider<ActivityEvent> {
    /**
     * This field is separate from PrivacyPolicyBaseActivity's field of the same name; it holds the
     * newest created instance of a subclass of this class.
     */
    public static NetBroadcastReceiver.NetEvevt currentNetEvent;
    /**
     * Replays the latest event to new subscribers. CREATE, START and RESUME are emitted after the
     * super call, while PAUSE, STOP and DESTROY are emitted before it.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    protected RxBaseActivity activity;
    protected InputMethodManager inputMethodManager;
    private MaterialDialog loadingDialog;
    private MaterialDialog tipDialog;
    /**
     * Treated as connected when it is 0 or 1.
     */
    private int netType;

    public void dismissDialogs() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        if (this.tipDialog != null) {
            this.tipDialog.dismiss();
        }

    }

    protected void hideSoftKeyboard() {
        // Skipped when the input mode is hidden or nothing has focus; inputMethodManager must
        // already be set, which onCreate does only for a nonzero layout.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && this.getCurrentFocus() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    abstract public int getLayoutId(Bundle savedInstanceState);

    /**
     * Asks only for permissions not yet granted, with request code 123. If only RECORD_AUDIO is
     * missing, a one-item array is sent; if all are granted, nothing is requested.
     */
    public void requestPermissions() {
        String[] permissionList = new String[]{"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};
        ArrayList<String> missing = new ArrayList<>();

        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        // Sized to the missing count, so toArray fills this array instead of allocating a new one.
        String[] permissions = new String[missing.size()];
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(permissions), 123);
        }

    }

    public BaseView asBaseView() {
        return this;
    }

    public boolean checkNetwork() {
        this.netType = NetUtil.getNetworkType(this);
        return this.isNetConnected();
    }

    public void showMessage(String message) {
        this.hideSoftKeyboard();
        this.showSnackbar(message, 0);
    }

    public void showSnackbar(String message, int duration) {
        this.dismissDialogs();
        SnackbarManager.show(Snackbar.with(this).text(message).duration(duration).swipeToDismiss(true), this);
    }

    public void onError(int code, String msg, int t) {
        this.dismissDialogs();
        this.showMessage(msg);
    }

    public void onSuccess(BaseModel data, int t) {
    }

    public void onNetworkError(int status) {
        this.dismissDialogs();
        this.showMessage(this.getStringRes(R.string.smssdk_network_error));
    }

    public String getStringRes(int id) {
        return this.getString(id);
    }

    public abstract void initView();

    public abstract void initData();

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(ActivityEvent.CREATE);
        // Runs before the duplicate-launch check, so the request is made even by an instance that
        // then finishes.
        this.requestPermissions();
        currentNetEvent = this;
        this.checkNetwork();
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            String action = intent.getAction();
            // The literals equal Intent.CATEGORY_LAUNCHER and Intent.ACTION_MAIN; a second
            // launcher start into a task that already has a root stops here before any layout
            // work.
            if (intent.hasCategory("android.intent.category.LAUNCHER") && action.equals("android.intent.action.MAIN")) {
                this.finish();
                return;
            }
        }

        new LanguageUtil(this).applyLanguage();
        int layoutId = this.getLayoutId(savedInstanceState);
        if (layoutId != 0) {
            this.setContentView(layoutId);
            this.activity = this;
            ButterKnife.bind(this);
            StatusBarUtil.setColor(this.activity, this.getColor(R.color.window_state_color));
            // The literal equals Context.INPUT_METHOD_SERVICE. This is set only when the layout id
            // is nonzero.
            this.inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
            this.initView();
            this.initData();
        }
    }

    @CallSuper
    protected void onDestroy() {
        // DESTROY is emitted before teardown so streams bound to it end first, and the shared
        // pointer is cleared only if no newer instance has replaced it.
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (currentNetEvent == this) {
            currentNetEvent = null;
        }
        super.onDestroy();
        this.dismissDialogs();
        OkHttpUtils.getInstance().cancelTag(this.asBaseView());
    }

    @CallSuper
    protected void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @CallSuper
    protected void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(ActivityEvent.START);
    }

    @CallSuper
    protected void onPause() {
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    protected void onStop() {
        this.lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    public boolean isNetConnected() {
        if (this.netType == 1) {
            return true;
        } else {
            return this.netType == 0;
        }
    }

    /**
     * The stored type is replaced without checking NetUtil.
     */
    public void setNetType(int netType) {
        this.netType = netType;
    }
}
