package com.draralin.record.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.utils.LogUtils;

/**
 * A LinearLayoutManager that survives the list changing under it during layout (RecyclerView's
 * "Inconsistency detected" after a data change without a matching notify).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logError("WrapContentLinearLayoutManager", "onLayoutChildren", e);
        }
    }
}
