/*
 * Fills BaseActivityList's list and refresh-layout fields from the inflated layout and clears them
 * again on unbind. ButterKnife.bind in BaseActivity.onCreate reaches it for list screens.
 */
package com.draralin.record.core;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class BaseActivityList_ViewBinding implements Unbinder {
  private BaseActivityList target;

  @UiThread
  public BaseActivityList_ViewBinding(BaseActivityList target, View source) {
    this.target = target;

    // Throws when R.id.rlData is missing or is not a RecyclerView; the quoted field name goes into
    // that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'recyclerView'", RecyclerView.class);
    target.layRefresh = Utils.findRequiredViewAsType(source, R.id.layRefresh, "field 'layRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws. target is cleared first, so the fields are nulled only once.
    BaseActivityList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.layRefresh = null;
  }
}
