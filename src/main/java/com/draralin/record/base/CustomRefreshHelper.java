/*
 * Wraps a SwipeRefreshLayout and a BaseQuickAdapter so a page can drive pull-to-refresh and
 * load-more through one object; setOnRefreshListener must be called before startRefreshing does
 * anything.
 */
package com.draralin.record.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralin.record.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 下拉刷新助手
 */
public class CustomRefreshHelper {

    /** 下拉刷新布局*/
    private SwipeRefreshLayout refreshLayout;

    private BaseQuickAdapter adapter;

    /** 下拉刷新事件监听 */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * 构造方法
     *
     */
    public CustomRefreshHelper(SwipeRefreshLayout refreshLayout, BaseQuickAdapter adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        // The spinner cycles through these four colors.
        this.refreshLayout.setColorSchemeResources(R.color.holo_green_light, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);
    }

    /**
     * 刷新
     */
    public void startRefreshing() {
        // setRefreshing(true) only shows the spinner and does not notify the layout's listener, so
        // the stored listener is called directly; with no listener set, nothing happens.
        if (refreshListener != null) {
            refreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    /**
     * 设置刷新监听
     *
     * @param onRefreshListener
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        // Stored so startRefreshing can invoke the same listener the swipe gesture triggers.
        this.refreshListener = onRefreshListener;
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void setLoadMoreEnabled(boolean isLoadMore) {
        adapter.setEnableLoadMore(isLoadMore);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }
}
