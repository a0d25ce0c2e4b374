/*
 * Connects the Ac_Ble_Discover2 screen to its layout: five views are stored into target fields,
 * and tvUnableOpen, ivClose, tvNoFound and rlRediscover get listeners that all forward to the
 * target's onClick. Those four clickable views have no target fields, so the binding keeps the
 * only references needed to detach them later. unbind undoes both steps and throws if called a
 * second time.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.draralin.record.widget.RippleImageView;

public class Ac_Ble_Discover2_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here means the bindings were already released.
   */
  private Ac_Ble_Discover2 target;

  /**
   * Held only so unbind can remove the click listener; the same holds for the three view fields
   * below.
   */
  private View tvUnableOpenView;

  private View ivCloseView;

  private View tvNoFoundView;

  private View rlRediscoverView;

  @UiThread
  public Ac_Ble_Discover2_ViewBinding(final Ac_Ble_Discover2 target, View source) {
    this.target = target;

    View view;
    target.layDiscover = Utils.findRequiredViewAsType(source, R.id.layDiscover, "field 'layDiscover'", RelativeLayout.class);
    target.layRediscover = Utils.findRequiredViewAsType(source, R.id.layRediscover, "field 'layRediscover'", RelativeLayout.class);
    target.layResult = Utils.findRequiredViewAsType(source, R.id.layResult, "field 'layResult'", LinearLayout.class);
    target.laySearchResult = Utils.findRequiredViewAsType(source, R.id.laySearchResult, "field 'laySearchResult'", LinearLayout.class);
    target.rippleImageView = Utils.findRequiredViewAsType(source, R.id.rippleImageView, "field 'rippleImageView'", RippleImageView.class);
    // Fetched with findRequiredView only for its listener; a missing id throws with a message
    // naming method onClick.
    view = Utils.findRequiredView(source, R.id.tvUnableOpen, "method 'onClick'");
    tvUnableOpenView = view;
    // All four listeners call the same target onClick, which must tell the views apart by id.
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
    Ac_Ble_Discover2 target = this.target;
    // A second call finds target null and throws instead of touching the cleared listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layDiscover = null;
    target.layRediscover = null;
    target.layResult = null;
    target.laySearchResult = null;
    target.rippleImageView = null;

    // Listeners are removed before the references are dropped, so the views stop calling back into
    // the released target.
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
