/*
 * Connects a RecordMoreDialog to its inflated layout. The constructor looks up each view by id in
 * the source view and stores six TextViews and three ImageViews into the dialog's fields. It also
 * attaches debouncing click listeners to five views, and all of them forward to the dialog's
 * single onClick(View). The binder keeps its own references to those five clickable views, so
 * unbind() can detach their listeners after the dialog's fields are cleared. unbind() may run only
 * once per binder.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class RecordMoreDialog_ViewBinding implements Unbinder {

  /**
   * Set in the constructor and nulled at the start of unbind(); a null value marks the binding as
   * already released.
   */
  private RecordMoreDialog target;

  private View ivFontLessView;

  private View ivFontNormalView;

  private View ivFontAddView;

  /**
   * The cancel and delete views have no matching dialog field, so these references are the only
   * handles unbind() has for removing their listeners.
   */
  private View rlCancelView;

  private View rlDeleteView;

  @UiThread
  public RecordMoreDialog_ViewBinding(RecordMoreDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent from the source layout or the view is not the
    // requested type, so a layout mismatch shows up at bind time rather than as a null field
    // later.
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvFontNumber = Utils.findRequiredViewAsType(source, R.id.tvFontNumber, "field 'tvFontNumber'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tvFileSize, "field 'tvFileSize'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tvCreateTime, "field 'tvCreateTime'", TextView.class);
    target.tvAlterTime = Utils.findRequiredViewAsType(source, R.id.tvAlterTime, "field 'tvAlterTime'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    // One lookup feeds the cast into the dialog's ImageView field, the saved reference and the
    // listener.
    view = Utils.findRequiredView(source, R.id.ivFontLess, "field 'ivFontLess' and method 'onClick'");
    target.ivFontLess = Utils.castView(view, R.id.ivFontLess, "field 'ivFontLess'", ImageView.class);
    ivFontLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFontNormal, "field 'ivFontNormal' and method 'onClick'");
    target.ivFontNormal = Utils.castView(view, R.id.ivFontNormal, "field 'ivFontNormal'", ImageView.class);
    ivFontNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFontAdd, "field 'ivFontAdd' and method 'onClick'");
    target.ivFontAdd = Utils.castView(view, R.id.ivFontAdd, "field 'ivFontAdd'", ImageView.class);
    ivFontAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlCancel, "method 'onClick'");
    rlCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDelete, "method 'onClick'");
    rlDeleteView = view;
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
    RecordMoreDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before anything else means a second unbind() sees null and throws,
    // instead of calling setOnClickListener on references that are already null.
    this.target = null;

    target.tvDuration = null;
    target.tvFontNumber = null;
    target.tvFileSize = null;
    target.tvCreateTime = null;
    target.tvAlterTime = null;
    target.tvAddress = null;
    target.ivFontLess = null;
    target.ivFontNormal = null;
    target.ivFontAdd = null;

    ivFontLessView.setOnClickListener(null);
    ivFontLessView = null;
    ivFontNormalView.setOnClickListener(null);
    ivFontNormalView = null;
    ivFontAddView.setOnClickListener(null);
    ivFontAddView = null;
    rlCancelView.setOnClickListener(null);
    rlCancelView = null;
    rlDeleteView.setOnClickListener(null);
    rlDeleteView = null;
  }
}
