/*
 * A base fragment for list screens. It inflates and binds the subclass layout, looks up a
 * RecyclerView (R.id.rlData) and a SwipeRefreshLayout (R.id.layRefresh), then calls initEvents
 * followed by initView. Data loading is driven by the visibility hint: when the fragment becomes
 * visible with a view, pendingLoad is set and loadData runs, and onStart runs loadData again while
 * pendingLoad is still set. BaseViewList callbacks route request errors to snackbars on the host
 * activity stored in onAttach.
 */
package com.draralin.record.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.draralin.record.R;
import com.draralin.record.base.model.BaseModel;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public abstract class BaseFragmentList extends Fragment implements BaseViewList {

    public View rootView;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public BaseActivity activity;
    /**
     * True only while the last visibility hint was true and a view existed; onStart reads it to
     * repeat the load.
     */
    protected boolean pendingLoad;

    public void showSnackbar(String message, int miniSecond) {
        SnackbarManager.show(
                Snackbar.with(activity)
                        .text(message)
                        .duration(miniSecond)
                        .swipeToDismiss(true),
                activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws; the snackbar helpers use this
        // field.
        this.activity = (BaseActivity) this.getActivity();
    }

    // 布局Id
    public abstract int getLayoutId(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(savedInstanceState), null);
        ButterKnife.bind(this, rootView);

        // Both ids must exist in the subclass layout; otherwise these fields are null when
        // initEvents and initView run.
        recyclerView = rootView.findViewById(R.id.rlData);
        refreshLayout = rootView.findViewById(R.id.layRefresh);

        // Event wiring runs before initView, so listeners are in place before the view setup code
        // runs.
        initEvents();
        initView();

        return rootView;
    }

    public abstract void initView();

    public abstract void initEvents();

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start while the fragment is marked visible, for example when returning
        // from another activity.
        if (getView() != null && pendingLoad) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, getView() is null, so a hint arriving early only clears pendingLoad
        // and loads nothing.
        if (getView() != null && getUserVisibleHint()) {
            pendingLoad = true;
            loadData();
        } else {
            pendingLoad = false;
        }
    }

    @Override
    public void onSuccess(BaseModel model, int requestCode) {
        // 网络请求成功
    }

    protected abstract void loadData();

    public void showToast(String message) {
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

    public String getResString(int id) {
        return getString(id);
    }
}
