/*
 * Routes clicks on the go-setting row and the close icon of Ac_RecordPenGuide to its onClick, and
 * detaches both listeners on unbind. The guide has no bound fields.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_RecordPenGuide_ViewBinding implements Unbinder {
  private Ac_RecordPenGuide target;

  private View goSettingView;

  private View closeView;

  @UiThread
  public Ac_RecordPenGuide_ViewBinding(final Ac_RecordPenGuide target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rlGoSetting, "method 'onClick'");
    goSettingView = view;
    // The debounced listener forwards the view; onClick tells the two apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is nulled before the listeners are cleared, so a repeated unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Dropping the listeners removes the views' references to the anonymous classes that hold the
    // activity.
    goSettingView.setOnClickListener(null);
    goSettingView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
