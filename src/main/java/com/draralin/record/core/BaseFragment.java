/*
 * A base fragment that inflates the layout id a subclass supplies, binds its views with
 * ButterKnife, and turns lifecycle and visibility changes into loadData, onReload, onShow, onHide
 * and onFirstHide hooks. onAttach stores the host BaseActivity, a LocalBroadcastManager and the
 * InputMethodManager. hideKeyboard, sendBroadcast and the snackbar helpers all use these fields,
 * so they only work after attach. Request results come in through the BaseView callbacks: errors
 * appear as snackbars and successes are ignored unless a subclass overrides onSuccess.
 */
package com.draralin.record.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.draralin.record.R;
import com.draralin.record.base.model.BaseModel;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

public abstract class BaseFragment extends Fragment implements BaseView {

    // 布局Id
    public abstract int getLayoutId(Bundle savedInstanceState);

    public String className = this.getClass().getSimpleName();

    // Fragment main布局视图
    public View rootView;
    /**
     * Set in onAttach by casting the host activity, so hosting this fragment in an activity that
     * is not a BaseActivity throws ClassCastException there.
     */
    public BaseActivity activity;

    public LocalBroadcastManager broadcastManager;

    protected InputMethodManager inputMethodManager;

    // 对话框
    private MaterialDialog dialog;
    /**
     * Created on the first showLoading call and reused on later calls, so at most one loading
     * dialog exists per fragment.
     */
    private MaterialDialog loadingDialog;
    /**
     * False until the first loadData call; every later call counts as a reload.
     */
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent and the container is ignored, so the fragment
        // manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(savedInstanceState), null);
        // Binding must come after inflation because ButterKnife looks up the annotated views
        // inside rootView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    protected void hideKeyboard() {
        // Does nothing when the window's soft input state is hidden or no view has focus, since
        // hiding needs the focused view's window token.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public String getResString(int id) {
        return getString(id);
    }

    /**
     * 发送广播
     *
     * @param action
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shows the loading dialog, creating it on first use, unless the host activity is finishing.
     */
    public void showLoading() {

        if (loadingDialog == null) {
            // A dialog is never created or shown while the host is finishing; this needs the
            // fragment to be attached, because getActivity() is dereferenced.
            if (!getActivity().isFinishing()) {
                loadingDialog = new MaterialDialog.Builder(getContext())
                        .cancelable(false)
                        .content(getResString(R.string.loading))
                        .progressIndeterminateStyle(true)
                        .progress(true, 0)
                        .show();
            }
        } else {
            if (!getActivity().isFinishing()) {
                // Dismissing and then showing again puts the existing dialog back on screen
                // instead of building a new one.
                loadingDialog.dismiss();
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }
    }

    public void showSnackbar(String message, int miniSecond) {
        SnackbarManager.show(
                Snackbar.with(activity)
                        .text(message)
                        .duration(miniSecond)
                        .swipeToDismiss(true),
                activity);
    }

    /**
     * dismiss dialogs
     */
    public void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment whose user-visible hint is true reports onHide, so pages hidden in a
        // pager are not told twice.
        if (getUserVisibleHint()) {
            onHide();
        }
    }

    /**
     * The first onResume is skipped so that the initial display goes through loadData rather than
     * onShow.
     */
    private boolean skipFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onShow();
        }
    }

    private boolean firstVisible = true;
    private boolean firstHidden = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first time the fragment becomes visible it calls loadData. Together with the
            // call in onActivityCreated, whichever of the two runs second triggers onReload. For
            // example, activity created sets loaded to true, then the first visible hint calls
            // onReload.
            if (firstVisible) {
                firstVisible = false;
                loadData();
            } else {
                onShow();
            }
        } else {
            // The first hide calls onFirstHide instead of onHide, because the fragment has never
            // been shown through onShow at that point.
            if (firstHidden) {
                firstHidden = false;
                onFirstHide();
            } else {
                onHide();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is one of the two loadData calls per fragment instance; see setUserVisibleHint for
        // how they combine.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) this.getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // The first call only marks the fragment as loaded; later calls reload.
    synchronized public void loadData() {
        if (this.loaded) {
            onReload();
        } else {
            this.loaded = true;
        }
    }

    /**
     * {@link #setUserVisibleHint(boolean)}
     */
    public abstract void onFirstHide();

    public abstract void onReload();

    public abstract void onShow();

    public abstract void onHide();

    @Override
    public void onSuccess(BaseModel model, int requestCode) {
        // 网络请求成功
    }

    public void showToast(String message) {
        // Shows the message as a snackbar with duration 0.
        showSnackbar(message, 0);
    }

    @Override
    public void onError(int code, String message, int requestCode) {
        // 网络请求成功, 返回请求错误(code != 1)
        showToast(message);
    }

    @Override
    public void onNetworkError(int requestCode) {
        // 网络请求失败
        showToast(getResString(R.string.smssdk_network_error));
    }
}
