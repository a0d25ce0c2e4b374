/*
 * Connects Ac_Interpretation to its inflated view tree as ButterKnife bindings do. Each required
 * view is found by id, cast to its field type and stored on the activity. Clickable views get a
 * DebouncingOnClickListener that forwards to the activity's single onClick, which branches on the
 * view id. unbind reverses this and can run only once.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_Interpretation_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private Ac_Interpretation target;

  /**
   * Views with click listeners are kept so unbind can detach them; layout_back and the copy and
   * play views have no field on the activity.
   */
  private View tvLeftView;

  private View tvRightView;

  private View ivPauseView;

  private View tvCompleteView;

  private View layoutBackView;

  private View ivCopyUpView;

  private View ivCopyDownView;

  private View ivPlayUpView;

  private View ivPlayDownView;

  /**
   * findRequiredView throws when an id is absent from source, naming the field or method in its
   * message, and castView throws when the view has a different type. Binding therefore fails at
   * once on a layout that does not match.
   */
  @UiThread
  public Ac_Interpretation_ViewBinding(Ac_Interpretation target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // handled in the same frame, in addition to the activity's own isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRight, "field 'tvRight' and method 'onClick'");
    target.tvRight = Utils.castView(view, R.id.tvRight, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPause, "field 'ivPause' and method 'onClick'");
    target.ivPause = Utils.castView(view, R.id.ivPause, "field 'ivPause'", ImageView.class);
    ivPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handlers are found and cast in one call.
    target.tvUpContent = Utils.findRequiredViewAsType(source, R.id.tvUpContent, "field 'tvUpContent'", EditText.class);
    target.tvUpHint = Utils.findRequiredViewAsType(source, R.id.tvUpHint, "field 'tvUpHint'", TextView.class);
    target.tvDownContent = Utils.findRequiredViewAsType(source, R.id.tvDownContent, "field 'tvDownContent'", EditText.class);
    target.tvDownHint = Utils.findRequiredViewAsType(source, R.id.tvDownHint, "field 'tvDownHint'", TextView.class);
    target.rlUp = Utils.findRequiredViewAsType(source, R.id.rlUp, "field 'rlUp'", RelativeLayout.class);
    target.rlDown = Utils.findRequiredViewAsType(source, R.id.rlDown, "field 'rlDown'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvComplete, "field 'tvComplete' and method 'onClick'");
    target.tvComplete = Utils.castView(view, R.id.tvComplete, "field 'tvComplete'", ImageView.class);
    tvCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_copy_up, "method 'onClick'");
    ivCopyUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_copy_down, "method 'onClick'");
    ivCopyDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_up, "method 'onClick'");
    ivPlayUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_down, "method 'onClick'");
    ivPlayDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. Otherwise it nulls the activity's view fields,
   * then detaches every listener and drops the held views, so neither object still references the
   * other through the bindings.
   */
  @Override
  @CallSuper
  public void unbind() {
    Ac_Interpretation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvRight = null;
    target.ivPause = null;
    target.tvUpContent = null;
    target.tvUpHint = null;
    target.tvDownContent = null;
    target.tvDownHint = null;
    target.rlUp = null;
    target.rlDown = null;
    target.tvComplete = null;

    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    ivPauseView.setOnClickListener(null);
    ivPauseView = null;
    tvCompleteView.setOnClickListener(null);
    tvCompleteView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    ivCopyUpView.setOnClickListener(null);
    ivCopyUpView = null;
    ivCopyDownView.setOnClickListener(null);
    ivCopyDownView = null;
    ivPlayUpView.setOnClickListener(null);
    ivPlayUpView = null;
    ivPlayDownView.setOnClickListener(null);
    ivPlayDownView = null;
  }
}
