/*
 * Base for XPage simple list pages that adds a title bar with a back button to the page's root
 * view and rebuilds that bar when the configuration changes.
 */
package com.draralin.record.base;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.xuexiang.xpage.base.XPageSimpleListFragment;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.actionbar.TitleUtils;

/**
 * 简化的页面基类
 */
public abstract class BaseSimpleListFragment extends XPageSimpleListFragment {

    /**
     * 初始化控件
     */
    @Override
    protected void initPage() {
        // The title bar is attached before initViews() and initListeners() run.
        initTitleBar();
        initViews();
        initListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /**
         * switch screen to horizontal or vertical
         */
        super.onConfigurationChanged(newConfig);
        /**
         * judge the view is titlebar
         */
        ViewGroup vp = (ViewGroup) getRootView();
        // The bar added earlier sits at index 0 and is removed before a new one is added, so a
        // rotation does not stack a second bar; if child 0 is not a TitleBar, no bar is added.
        if (vp.getChildAt(0) instanceof TitleBar) {
            vp.removeViewAt(0);
            initTitleBar();
        }
    }

    /**
     * 初始化标题栏
     */
    protected TitleBar initTitleBar() {
        // The back button pops this page off the XPage stack.
        return TitleUtils.addTitleBarDynamic((ViewGroup) getRootView(), getPageTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
