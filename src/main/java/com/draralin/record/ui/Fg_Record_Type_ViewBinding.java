/*
 * Connects Fg_Record_Type to its inflated layout. It fills tv_left_storage and sends clicks on the
 * record-only, record-with-transcription, simultaneous-interpretation and purchase views to the
 * fragment's onClick. The four views are kept in fields so unbind can detach their listeners and
 * clear every reference; a second unbind then throws.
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

public class Fg_Record_Type_ViewBinding implements Unbinder {
  private Fg_Record_Type target;

  private View viewRecordOnly;

  private View viewRecordTrans;

  private View viewTongchuan;

  private View viewPurchaseTransCards;

  @UiThread
  public Fg_Record_Type_ViewBinding(final Fg_Record_Type target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is missing from source, so the
    // layout must contain all five views.
    target.tv_left_storage = Utils.findRequiredViewAsType(source, R.id.tv_left_storage, "field 'tv_left_storage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_type_recrod_only, "method 'onClick'");
    viewRecordOnly = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread
    // re-enables clicking, so a quick double tap does not start the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_record_trans, "method 'onClick'");
    viewRecordTrans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_tongchuan, "method 'onClick'");
    viewTongchuan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_purchase_trans_cards, "method 'onClick'");
    viewPurchaseTransCards = view;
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
    Fg_Record_Type target = this.target;
    // Clearing target first makes a later unbind fail at once instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_left_storage = null;

    viewRecordOnly.setOnClickListener(null);
    viewRecordOnly = null;
    viewRecordTrans.setOnClickListener(null);
    viewRecordTrans = null;
    viewTongchuan.setOnClickListener(null);
    viewTongchuan = null;
    viewPurchaseTransCards.setOnClickListener(null);
    viewPurchaseTransCards = null;
  }
}
