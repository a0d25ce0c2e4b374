/*
 * Holds a row's root view and a SparseArray cache for child views, which starts empty.
 */
package com.draralin.record.core.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private View itemView;
    //用于存放View
    private SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
