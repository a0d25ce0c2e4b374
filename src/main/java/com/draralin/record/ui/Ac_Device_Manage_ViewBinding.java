/*
 * Connects Ac_Device_Manage's view fields to the views in its layout and routes clicks on eight
 * views to its single onClick, then undoes all of it in unbind. Views that are both a field and a
 * click target are looked up once and then cast. Each clickable view is also kept in a private
 * field here, so unbind can remove its listener even where the activity holds no reference. unbind
 * can be called only once.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_Device_Manage_ViewBinding implements Unbinder {
  private Ac_Device_Manage target;

  private View viewTvName;

  private View viewTvVersion;

  private View viewTvSpace;

  private View viewTvUnBind;

  private View viewTvDisConnect;

  private View viewLlBitRate;

  private View viewLlPlace;

  private View viewLayoutBack;

  @UiThread
  public Ac_Device_Manage_ViewBinding(final Ac_Device_Manage target, View source) {
    this.target = target;

    View view;
    target.tvBat = Utils.findRequiredViewAsType(source, R.id.tvBat, "field 'tvBat'", TextView.class);
    // Found once without a type, then castView checks it is a TextView; the untyped view is kept
    // in viewTvName for unbind.
    view = Utils.findRequiredView(source, R.id.tvName, "field 'tvName' and method 'onClick'");
    target.tvName = Utils.castView(view, R.id.tvName, "field 'tvName'", TextView.class);
    viewTvName = view;
    // All eight listeners call the same target.onClick, which switches on the view id, so the ids
    // it doesn't handle do nothing when tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVersion, "field 'tvVersion' and method 'onClick'");
    target.tvVersion = Utils.castView(view, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    viewTvVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSpace, "field 'tvSpace' and method 'onClick'");
    target.tvSpace = Utils.castView(view, R.id.tvSpace, "field 'tvSpace'", TextView.class);
    viewTvSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views have no click handler, so they are only looked up and typed.
    target.tvBitRate = Utils.findRequiredViewAsType(source, R.id.tvBitRate, "field 'tvBitRate'", TextView.class);
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.tvSn = Utils.findRequiredViewAsType(source, R.id.tvSn, "field 'tvSn'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // Click-only views aren't stored on the activity; only these private fields keep them, so
    // unbind can reach them.
    view = Utils.findRequiredView(source, R.id.tvUnBind, "method 'onClick'");
    viewTvUnBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDisConnect, "method 'onClick'");
    viewTvDisConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBitRate, "method 'onClick'");
    viewLlBitRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llPlace, "method 'onClick'");
    viewLlPlace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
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
    Ac_Device_Manage target = this.target;
    // Only one call is allowed; the first call sets target to null, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBat = null;
    target.tvName = null;
    target.tvVersion = null;
    target.tvSpace = null;
    target.tvBitRate = null;
    target.tvPlace = null;
    target.tvSn = null;
    target.tv_title = null;

    // Each listener is removed before the reference is dropped, so no view keeps holding the
    // activity through its anonymous listener.
    viewTvName.setOnClickListener(null);
    viewTvName = null;
    viewTvVersion.setOnClickListener(null);
    viewTvVersion = null;
    viewTvSpace.setOnClickListener(null);
    viewTvSpace = null;
    viewTvUnBind.setOnClickListener(null);
    viewTvUnBind = null;
    viewTvDisConnect.setOnClickListener(null);
    viewTvDisConnect = null;
    viewLlBitRate.setOnClickListener(null);
    viewLlBitRate = null;
    viewLlPlace.setOnClickListener(null);
    viewLlPlace = null;
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
