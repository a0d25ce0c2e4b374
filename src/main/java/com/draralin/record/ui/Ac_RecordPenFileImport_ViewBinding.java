/*
 * Wires the two import buttons and the back control of Ac_RecordPenFileImport to its onClick. Each
 * view is kept in a field so unbind can detach its listener. No fields of the target are bound.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_RecordPenFileImport_ViewBinding implements Unbinder {
  private Ac_RecordPenFileImport target;

  private View importLocalView;

  private View importThirdView;

  private View layoutBackView;

  @UiThread
  public Ac_RecordPenFileImport_ViewBinding(final Ac_RecordPenFileImport target, View source) {
    this.target = target;

    View view;
    // A required lookup: if the id is missing from source, binding fails with the method named in
    // the message.
    view = Utils.findRequiredView(source, R.id.btn_import_local, "method 'onClick'");
    importLocalView = view;
    // Each debounced listener passes the clicked view through, so the target's onClick can switch
    // on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import_third, "method 'onClick'");
    importThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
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
    // The target is nulled straight away, so a second unbind throws. No local copy is needed
    // because no target fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Listeners are removed so the views stop holding the anonymous classes and, through them, the
    // activity.
    importLocalView.setOnClickListener(null);
    importLocalView = null;
    importThirdView.setOnClickListener(null);
    importThirdView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
