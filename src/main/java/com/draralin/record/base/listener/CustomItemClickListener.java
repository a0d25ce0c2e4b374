package com.draralin.record.base.listener;

import android.view.View;

/**
 * Taps and long presses on list rows, with the row's position.
 */
public interface CustomItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
