/*
 * Binds the container and empty-state views of Ac_RecordTransfer from the given root and clears
 * both fields on unbind. unbind nulls the target first, so calling it twice throws
 * IllegalStateException.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_RecordTransfer_ViewBinding implements Unbinder {
  private Ac_RecordTransfer target;

  @UiThread
  public Ac_RecordTransfer_ViewBinding(Ac_RecordTransfer target, View source) {
    this.target = target;

    // Both lookups need their ids to exist under source as LinearLayouts, or binding fails.
    target.ll_container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'll_container'", LinearLayout.class);
    target.ll_no_record = Utils.findRequiredViewAsType(source, R.id.ll_no_record, "field 'll_no_record'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The local copy keeps the target reachable for clearing after this.target is nulled.
    Ac_RecordTransfer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_container = null;
    target.ll_no_record = null;
  }
}
