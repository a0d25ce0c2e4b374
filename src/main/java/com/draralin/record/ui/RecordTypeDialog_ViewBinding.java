/*
 * Wires a RecordTypeDialog's close button and three type rows to its onClick(View) through
 * debouncing listeners, and stores nothing in the dialog itself. Each required lookup throws if
 * its id is missing from the layout. unbind() runs once: it clears the target, removes all four
 * listeners and drops the held views, and a second call throws.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class RecordTypeDialog_ViewBinding implements Unbinder {

  /**
   * Kept only to route clicks and to detect a repeated unbind(); the dialog has no bound fields to
   * clear.
   */
  private RecordTypeDialog target;

  private View ivCloseView;

  private View llTypeTongchuanView;

  private View llTypeRecrodOnlyView;

  private View llTypeRecordTransView;

  @UiThread
  public RecordTypeDialog_ViewBinding(RecordTypeDialog target, View source) {
    this.target = target;

    View view;
    // Each listener captures the constructor's target parameter rather than the field, so clicks
    // still reach the dialog until unbind() removes the listener.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClick'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_tongchuan, "method 'onClick'");
    llTypeTongchuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_recrod_only, "method 'onClick'");
    llTypeRecrodOnlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_record_trans, "method 'onClick'");
    llTypeRecordTransView = view;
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
    RecordTypeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    llTypeTongchuanView.setOnClickListener(null);
    llTypeTongchuanView = null;
    llTypeRecrodOnlyView.setOnClickListener(null);
    llTypeRecrodOnlyView = null;
    llTypeRecordTransView.setOnClickListener(null);
    llTypeRecordTransView = null;
  }
}
