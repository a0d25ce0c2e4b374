/*
 * Wires an Ac_AcountModify to its layout. The portrait view is stored in iv_portrait and also gets
 * a click listener. The nickname field is stored, and the OK button gets a listener. Both
 * listeners forward to onClick. unbind may run once, and it clears the fields and removes the
 * listeners.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.xuexiang.xui.widget.edittext.ClearEditText;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

public class Ac_AcountModify_ViewBinding implements Unbinder {

  private Ac_AcountModify target;

  private View portraitView;
  private View okView;

  @UiThread
  public Ac_AcountModify_ViewBinding(Ac_AcountModify target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_portrait, "field 'iv_portrait' and method 'onClick'");
    // castView checks that the view already found is a RadiusImageView. The same object is kept in
    // portraitView so its listener can be removed later.
    target.iv_portrait = Utils.castView(view, R.id.iv_portrait, "field 'iv_portrait'", RadiusImageView.class);
    portraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", ClearEditText.class);

    view = Utils.findRequiredView(source, R.id.tvOk, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Ac_AcountModify target = this.target;
    // A second unbind throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_portrait = null;
    target.etNickName = null;

    portraitView.setOnClickListener(null);
    portraitView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
