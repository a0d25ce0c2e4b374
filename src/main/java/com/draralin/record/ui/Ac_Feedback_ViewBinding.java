/*
 * Connects Ac_Feedback's view fields to the views in its layout and routes submit clicks to
 * Ac_Feedback.onClick. The constructor looks up each required view by id, checks it against the
 * field's type and assigns it straight to the target's field, so the layout must already be set.
 * unbind reverses this once: it nulls every bound field and detaches the click listener, and a
 * second call throws.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_Feedback_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and null marks the binding as already released.
   */
  private Ac_Feedback target;

  /**
   * Kept so unbind can remove the click listener set on the submit view.
   */
  private View submitView;

  @UiThread
  public Ac_Feedback_ViewBinding(Ac_Feedback target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error raised when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", TextView.class);
    submitView = view;
    // The debouncing listener drops quick repeated taps, which lowers the chance of sending
    // duplicate feedback requests through submitFeedback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.hardware_rb = Utils.findRequiredViewAsType(source, R.id.hardware_rb, "field 'hardware_rb'", RadioButton.class);
    target.disconnect_rb = Utils.findRequiredViewAsType(source, R.id.disconnect_rb, "field 'disconnect_rb'", RadioButton.class);
    target.shorthand_rb = Utils.findRequiredViewAsType(source, R.id.shorthand_rb, "field 'shorthand_rb'", RadioButton.class);
    target.simultaneous_rb = Utils.findRequiredViewAsType(source, R.id.simultaneous_rb, "field 'simultaneous_rb'", RadioButton.class);
    target.chat_rb = Utils.findRequiredViewAsType(source, R.id.chat_rb, "field 'chat_rb'", RadioButton.class);
    target.other_rb = Utils.findRequiredViewAsType(source, R.id.other_rb, "field 'other_rb'", RadioButton.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.feedback_problem_editxt, "field 'tv_content'", TextView.class);
    target.tv_mobile = Utils.findRequiredViewAsType(source, R.id.feedback_contact_editxt, "field 'tv_mobile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Ac_Feedback target = this.target;
    // Guards against unbinding twice, because the target reference is already gone after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_submit = null;
    target.hardware_rb = null;
    target.disconnect_rb = null;
    target.shorthand_rb = null;
    target.simultaneous_rb = null;
    target.chat_rb = null;
    target.other_rb = null;
    target.tv_content = null;
    target.tv_mobile = null;

    // Removing the listener drops the submit view's reference back to the activity through the
    // anonymous click handler.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
