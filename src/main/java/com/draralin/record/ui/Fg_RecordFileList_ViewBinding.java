/*
 * Connects an Fg_RecordFileList to its layout. Ten view fields are looked up by id, and the
 * rlTransport, layout_back and tv_un_connect views get click listeners that forward to the
 * fragment's onClick. unbind releases the fields and listeners and can run only once per binding.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class Fg_RecordFileList_ViewBinding implements Unbinder {
  private Fg_RecordFileList target;

  private View viewTransport;

  private View viewLayoutBack;

  private View viewUnConnect;

  @UiThread
  public Fg_RecordFileList_ViewBinding(final Fg_RecordFileList target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", SwipeRecyclerView.class);
    target.tvTransport = Utils.findRequiredViewAsType(source, R.id.tvTransport, "field 'tvTransport'", TextView.class);
    // rlTransport is both a field and a click target, so it is found once, cast to RelativeLayout
    // and also kept in viewTransport for unbind.
    view = Utils.findRequiredView(source, R.id.rlTransport, "field 'rlTransport' and method 'onClick'");
    target.rlTransport = Utils.castView(view, R.id.rlTransport, "field 'rlTransport'", RelativeLayout.class);
    viewTransport = view;
    // All three listeners call the same onClick and pass it the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_un_connect = Utils.findRequiredViewAsType(source, R.id.rl_un_connect, "field 'rl_un_connect'", RelativeLayout.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.iv_ble_device_un_connect = Utils.findRequiredViewAsType(source, R.id.iv_ble_device_un_connect, "field 'iv_ble_device_un_connect'", ImageView.class);
    target.layout_right = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'layout_right'", LinearLayout.class);
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", LinearLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", SearchView.class);
    // layout_back and tv_un_connect only receive clicks; no field of the fragment holds them.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_un_connect, "method 'onClick'");
    viewUnConnect = view;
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
    Fg_RecordFileList target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.tvTransport = null;
    target.rlTransport = null;
    target.rl_un_connect = null;
    target.tv_right = null;
    target.iv_ble_device_un_connect = null;
    target.layout_right = null;
    target.ll_no_record = null;
    target.search = null;

    viewTransport.setOnClickListener(null);
    viewTransport = null;
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
    viewUnConnect.setOnClickListener(null);
    viewUnConnect = null;
  }
}
