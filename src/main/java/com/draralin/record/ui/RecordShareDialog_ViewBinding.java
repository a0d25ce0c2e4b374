/*
 * Connects a RecordShareDialog to its layout. The voice and mind-map rows and their divider lines
 * are stored into the dialog's fields. Five views get debouncing listeners that all call the
 * dialog's onClick(View): those two rows plus cancel, copy and text share. The binder also holds
 * those five views, so unbind() can clear the dialog's four fields and then the listeners; a
 * second call throws.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class RecordShareDialog_ViewBinding implements Unbinder {

  /**
   * Null once unbind() has run; that null is the only guard against releasing twice.
   */
  private RecordShareDialog target;

  private View llShareVoiceView;

  private View llShareShowMindView;

  private View rlCancelView;

  private View llCopyView;

  private View llShareTxtView;

  @UiThread
  public RecordShareDialog_ViewBinding(RecordShareDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_share_voice, "field 'll_share_voice' and method 'onClick'");
    target.ll_share_voice = Utils.castView(view, R.id.ll_share_voice, "field 'll_share_voice'", LinearLayout.class);
    llShareVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The divider lines are plain View fields, so no cast is needed and no listener is attached.
    target.line_share_voice = Utils.findRequiredView(source, R.id.line_share_voice, "field 'line_share_voice'");
    view = Utils.findRequiredView(source, R.id.ll_share_show_mind, "field 'll_share_show_mind' and method 'onClick'");
    target.ll_share_show_mind = Utils.castView(view, R.id.ll_share_show_mind, "field 'll_share_show_mind'", LinearLayout.class);
    llShareShowMindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.line_share_show_mind = Utils.findRequiredView(source, R.id.line_share_show_mind, "field 'line_share_show_mind'");
    // Cancel, copy and text share have no dialog field; only their listeners are wired, and the
    // references kept here are what unbind() uses to remove them.
    view = Utils.findRequiredView(source, R.id.rlCancel, "method 'onClick'");
    rlCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_copy, "method 'onClick'");
    llCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_txt, "method 'onClick'");
    llShareTxtView = view;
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
    RecordShareDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the binder's reference before clearing views makes a repeated call fail at the check
    // above instead of part-way through.
    this.target = null;

    target.ll_share_voice = null;
    target.line_share_voice = null;
    target.ll_share_show_mind = null;
    target.line_share_show_mind = null;

    llShareVoiceView.setOnClickListener(null);
    llShareVoiceView = null;
    llShareShowMindView.setOnClickListener(null);
    llShareShowMindView = null;
    rlCancelView.setOnClickListener(null);
    rlCancelView = null;
    llCopyView.setOnClickListener(null);
    llCopyView = null;
    llShareTxtView.setOnClickListener(null);
    llShareTxtView = null;
  }
}
