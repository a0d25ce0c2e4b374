/*
 * Binds the views of Ac_BatchRecordFileList's layout into its fields and routes clicks on
 * tv_right, rlDelete and tvComplete to its single onClick. The constructor looks up each id in the
 * source view and throws if one is missing or of the wrong type; the three clickable views are
 * kept so unbind can detach their listeners. unbind works once only: it nulls the target's fields,
 * removes the listeners and drops its own references.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class Ac_BatchRecordFileList_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds null and throws.
   */
  private Ac_BatchRecordFileList target;

  private View tvRightView;

  private View rlDeleteView;

  /**
   * tvComplete has no field in the activity, so this reference is the only way unbind can reach
   * it.
   */
  private View tvCompleteView;

  @UiThread
  public Ac_BatchRecordFileList_ViewBinding(final Ac_BatchRecordFileList target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", SwipeRecyclerView.class);
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", LinearLayout.class);
    // tv_right is both stored and clickable, so it is fetched once, cast to TextView, and the same
    // View kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'onClick'");
    target.tv_right = Utils.castView(view, R.id.tv_right, "field 'tv_right'", TextView.class);
    tvRightView = view;
    // The debouncing wrapper forwards to the activity's onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layout_back = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layout_back'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlDelete, "field 'rlDelete' and method 'onClick'");
    target.rlDelete = Utils.castView(view, R.id.rlDelete, "field 'rlDelete'", RelativeLayout.class);
    rlDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    // Looked up only for its listener; if missing, the error message names method onClick.
    view = Utils.findRequiredView(source, R.id.tvComplete, "method 'onClick'");
    tvCompleteView = view;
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
    Ac_BatchRecordFileList target = this.target;
    // Guards against a second unbind, which would otherwise hit the listener views already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.ll_no_record = null;
    target.tv_right = null;
    target.layout_back = null;
    target.rlDelete = null;
    target.ivDelete = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
    rlDeleteView.setOnClickListener(null);
    rlDeleteView = null;
    tvCompleteView.setOnClickListener(null);
    tvCompleteView = null;
  }
}
