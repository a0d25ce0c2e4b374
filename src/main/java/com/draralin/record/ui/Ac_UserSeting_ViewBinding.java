/*
 * Binds the settings screen's one field, the auto-clear switch row. It attaches click listeners to
 * seven rows (about, account, feedback, clear all, exit, language, wiki), and each listener calls
 * Ac_UserSeting.onClick with the clicked view. The constructor does every lookup up front, and
 * unbind undoes them, once only.
 */
package com.draralin.record.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

public class Ac_UserSeting_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null here makes any further unbind call throw.
   */
  private Ac_UserSeting target;

  /**
   * None of the seven clickable rows are target fields, so these references are the only way
   * unbind can reach them.
   */
  private View viewTvAbout;

  private View viewTvAcount;

  private View viewTvFeedback;

  private View viewTvClearAllRecord;

  private View viewTvExit;

  private View viewTvLanguage;

  private View viewTvAboutItemWiki;

  @UiThread
  public Ac_UserSeting_ViewBinding(Ac_UserSeting target, View source) {
    this.target = target;

    View view;
    // The switch row must exist and be a SuperTextView, or construction throws with the field
    // named in the message.
    target.tv_switch_auto_clear_record = Utils.findRequiredViewAsType(source, R.id.tv_switch_auto_clear_record, "field 'tv_switch_auto_clear_record'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_about, "method 'onClick'");
    viewTvAbout = view;
    // Debounced, so a repeated tap that arrives before clicks are re-enabled is dropped; for the
    // clear-all row, this means a quick double tap opens one confirmation dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_acount, "method 'onClick'");
    viewTvAcount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    viewTvFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear_all_record, "method 'onClick'");
    viewTvClearAllRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
    viewTvExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_language, "method 'onClick'");
    viewTvLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_wiki, "method 'onClick'");
    viewTvAboutItemWiki = view;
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
    Ac_UserSeting target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_switch_auto_clear_record = null;

    // Listeners are removed from the saved row views so the anonymous listeners stop referencing
    // the activity.
    viewTvAbout.setOnClickListener(null);
    viewTvAbout = null;
    viewTvAcount.setOnClickListener(null);
    viewTvAcount = null;
    viewTvFeedback.setOnClickListener(null);
    viewTvFeedback = null;
    viewTvClearAllRecord.setOnClickListener(null);
    viewTvClearAllRecord = null;
    viewTvExit.setOnClickListener(null);
    viewTvExit = null;
    viewTvLanguage.setOnClickListener(null);
    viewTvLanguage = null;
    viewTvAboutItemWiki.setOnClickListener(null);
    viewTvAboutItemWiki = null;
  }
}
