/*
 * Binds the Ac_Ble_Discover screen's views into eight target fields, including a Lottie animation
 * view, and wires click listeners on ivRefresh, tvUnableOpen, ivClose, tvNoFound and rlRediscover,
 * all forwarding to the target's onClick. Each lookup throws if the id is missing or the view has
 * the wrong type, so the layout must contain every one of them. The five clickable views are kept
 * in this binding so unbind can detach their listeners; only ivRefresh among them is also a target
 * field. unbind nulls the target fields, removes the listeners and throws if the binding was
 * already cleared.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.draralin.record.R;

public class Ac_Ble_Discover_ViewBinding implements Unbinder {
  /**
   * Released by unbind; a null value marks the binding as already cleared.
   */
  private Ac_Ble_Discover target;

  /**
   * Kept for unbind, which removes this listener alongside the other four.
   */
  private View ivRefreshView;

  private View tvUnableOpenView;

  private View ivCloseView;

  private View tvNoFoundView;

  private View rlRediscoverView;

  @UiThread
  public Ac_Ble_Discover_ViewBinding(final Ac_Ble_Discover target, View source) {
    this.target = target;

    View view;
    target.layDiscover = Utils.findRequiredViewAsType(source, R.id.layDiscover, "field 'layDiscover'", RelativeLayout.class);
    target.layRediscover = Utils.findRequiredViewAsType(source, R.id.layRediscover, "field 'layRediscover'", RelativeLayout.class);
    target.layResult = Utils.findRequiredViewAsType(source, R.id.layResult, "field 'layResult'", LinearLayout.class);
    target.laySearchResult = Utils.findRequiredViewAsType(source, R.id.laySearchResult, "field 'laySearchResult'", LinearLayout.class);
    target.laySearch = Utils.findRequiredViewAsType(source, R.id.laySearch, "field 'laySearch'", RelativeLayout.class);
    // The typed lookup fails unless the layout holds a LottieAnimationView under this id.
    target.ivSearchCircle = Utils.findRequiredViewAsType(source, R.id.ivSearchCircle, "field 'ivSearchCircle'", LottieAnimationView.class);
    // ivRefresh is both stored and clickable, so it is fetched once, cast to ImageView, and the
    // same View kept for unbind.
    view = Utils.findRequiredView(source, R.id.ivRefresh, "field 'ivRefresh' and method 'onClick'");
    target.ivRefresh = Utils.castView(view, R.id.ivRefresh, "field 'ivRefresh'", ImageView.class);
    ivRefreshView = view;
    // Debouncing wrapper around the target's shared onClick, which branches on view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_ble_search = Utils.findRequiredViewAsType(source, R.id.iv_ble_search, "field 'iv_ble_search'", ImageView.class);
    // Fetched only for its listener; a missing id throws with a message naming method onClick.
    view = Utils.findRequiredView(source, R.id.tvUnableOpen, "method 'onClick'");
    tvUnableOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClick'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNoFound, "method 'onClick'");
    tvNoFoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRediscover, "method 'onClick'");
    rlRediscoverView = view;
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
    Ac_Ble_Discover target = this.target;
    // Prevents a second unbind from reaching views whose references were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the target no longer holds the layout's views.
    target.layDiscover = null;
    target.layRediscover = null;
    target.layResult = null;
    target.laySearchResult = null;
    target.laySearch = null;
    target.ivSearchCircle = null;
    target.ivRefresh = null;
    target.iv_ble_search = null;

    // Detaches each listener before dropping the reference, so clicks no longer reach the released
    // target.
    ivRefreshView.setOnClickListener(null);
    ivRefreshView = null;
    tvUnableOpenView.setOnClickListener(null);
    tvUnableOpenView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvNoFoundView.setOnClickListener(null);
    tvNoFoundView = null;
    rlRediscoverView.setOnClickListener(null);
    rlRediscoverView = null;
  }
}
