package com.draralin.record.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draralin.record.base.CustomRefreshHelper;

/**
 * A screen with a pull-to-refresh list: the layout holds R.id.rlData (the list) and
 * R.id.layRefresh, bound by BaseActivityList_ViewBinding. Pulling calls refreshHistory.
 */
public abstract class BaseActivityList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout layRefresh;
    protected CustomRefreshHelper refreshHelper;

    /** Shows the adapter in a vertical list and wires the pull-to-refresh to refreshHistory. */
    protected void setListAdapter(BaseQuickAdapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshHelper = new CustomRefreshHelper(layRefresh, adapter);
        refreshHelper.setOnRefreshListener(this);
    }

    /** A list screen loads its data first: its initView builds the list from what initData read; then its history loads. */
    @Override
    protected void initScreen() {
        initData();
        initView();
        refreshHistory();
    }

    /** Loads the list again (older history first); ends with refreshHelper.stopRefreshing(). */
    public abstract void refreshHistory();

    @Override
    public void onRefresh() {
        refreshHistory();
    }

    /** The network state changed (NetUtil's -1 none, 0 mobile, 1 wifi). */
    public void onNetChanged(int netType) {
        netStatus = netType;
    }

    @Override
    public void setNetType(int netType) {
        super.setNetType(netType);
        onNetChanged(netType);
    }
}
