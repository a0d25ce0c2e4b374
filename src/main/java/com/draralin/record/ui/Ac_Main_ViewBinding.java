/*
 * Wires Ac_Main's three tab containers to its onClick and later detaches them. The constructor
 * looks up ll_tab_home, ll_tab_device and ll_tab_set in the given view tree and skips any that is
 * missing. It keeps the views it finds so unbind can clear their listeners. Each listener is a
 * ButterKnife DebouncingOnClickListener that forwards the clicked view to target.onClick.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.draralin.record.R;

public class Ac_Main_ViewBinding implements Unbinder {
    private Ac_Main target;

    private View homeTabView;

    private View deviceTabView;

    private View setTabView;

    @UiThread
    public Ac_Main_ViewBinding(Ac_Main target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.ll_tab_home);
        if (view != null) {
            homeTabView = view;
            // The debouncing listener drops rapid repeat clicks before they reach onClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.ll_tab_device);
        if (view != null) {
            deviceTabView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.ll_tab_set);
        if (view != null) {
            setTabView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        Ac_Main target = this.target;
        // unbind may run once: the null target left by the first call makes a second call throw
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        if (homeTabView != null) {
            homeTabView.setOnClickListener(null);
            homeTabView = null;
        }
        if (deviceTabView != null) {
            deviceTabView.setOnClickListener(null);
            deviceTabView = null;
        }
        if (setTabView != null) {
            setTabView.setOnClickListener(null);
            setTabView = null;
        }
    }
}
