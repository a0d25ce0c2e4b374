/*
 * Binds the app-language screen's list, label and title views to its fields and routes back-button
 * clicks to its onClick. Construction has to follow layout inflation, since every lookup is
 * required and throws on a missing id. unbind nulls those fields and detaches the listener.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_ChooseLang_ViewBinding implements Unbinder {
  private Ac_ChooseLang target;

  private View layoutBackView;

  @UiThread
  public Ac_ChooseLang_ViewBinding(Ac_ChooseLang target, View source) {
    this.target = target;

    View view;
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'rlData'", RecyclerView.class);
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tvLanguage, "field 'tvLanguage'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The lookup description names the handler method, so a missing layout_back view is reported
    // against onClick.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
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
    Ac_ChooseLang target = this.target;
    // unbind may run once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlData = null;
    target.tvLanguage = null;
    target.tv_title = null;

    // Detaching the listener first keeps the back view from holding the activity after unbinding.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
