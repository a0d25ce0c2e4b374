/*
 * Connects Ac_CloudRecordFileList's view fields to the views in its layout and sends back-button
 * clicks to its onClick, then undoes all of it in unbind. The constructor runs on the UI thread
 * with the inflated layout as source. unbind clears every field it set and the stored back view's
 * listener, and can be called only once.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class Ac_CloudRecordFileList_ViewBinding implements Unbinder {
  private Ac_CloudRecordFileList target;

  private View viewLayoutBack;

  @UiThread
  public Ac_CloudRecordFileList_ViewBinding(final Ac_CloudRecordFileList target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field if the id is absent or the view
    // has another type, so a layout change shows up here rather than as a later null.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", SwipeRecyclerView.class);
    target.rlTransport = Utils.findRequiredView(source, R.id.rlTransport, "field 'rlTransport'");
    target.tvTransport = Utils.findRequiredViewAsType(source, R.id.tvTransport, "field 'tvTransport'", TextView.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
    // The debouncing listener filters out rapid repeated clicks, so a quick double tap on back
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Ac_CloudRecordFileList target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.rlTransport = null;
    target.tvTransport = null;
    target.tv_right = null;
    target.tv_title = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the view no
    // longer keeps the activity alive.
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
