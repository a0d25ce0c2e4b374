/*
 * Abstract base for list screens: it binds the rlData RecyclerView and the layRefresh
 * SwipeRefreshLayout, and leaves onListLoaded and onListError empty for subclasses. Concrete
 * subclasses must still implement the refresh callback of SwipeRefreshLayout.
 */
package com.draralin.record.base;

import com.draralin.record.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;

/**
 * 列表的基础类
 */
public abstract class  BaseActivityList extends BaseActivity5 implements BaseViewList, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rlData)
    protected RecyclerView recyclerView;
    @BindView(R.id.layRefresh)
    protected SwipeRefreshLayout layRefresh;

    @Override
    public void onListLoaded(int page, BaseListModel list) {
        //加载数据请在这里处理
    }

    @Override
    public void onListError(int errno) {
        //加载数据发生错误将进入这里,并带上错误码

    }



}
