package com.draralin.record.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class Ac_About_ViewBinding implements Unbinder {

  /**
   * Non-null while bound. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private Ac_About target;

  private View  proxyView;
  private View  privacyView;
  private View homepageView;
  private View wikiView;
  private View updateView;

  @UiThread
  public Ac_About_ViewBinding(Ac_About target, View source) {
    this.target  = target;
    // findRequiredViewAsType fails when the id is missing or has the wrong type, and the
    // description string names the field in that error.
    target.mVersionTextView   = Utils.findRequiredViewAsType(source, R.id.version , "field 'mVersionTextView'"  , TextView.class);
    target.mCopyrightTextView = Utils.findRequiredViewAsType(source, R.id.copyright , "field 'mCopyrightTextView'"  , TextView.class);

    View view;
    view = Utils.findRequiredView(source, R.id.tvProxy, "method 'onViewClicked'");
    proxyView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before its reset runs, so a quick
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvPrivice, "method 'onViewClicked'");
    privacyView= view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_homepage, "method 'onViewClicked'");
    homepageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_wiki, "method 'onViewClicked'");
    wikiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_update, "method 'onViewClicked'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Ac_About target = this.target;
    // A second unbind on the same binding throws here instead of dereferencing the already-nulled
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionTextView = null;
    target.mCopyrightTextView = null;

    // Removing each listener stops the views from holding anonymous listeners that still reference
    // the activity.
    proxyView.setOnClickListener(null);
    proxyView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    homepageView.setOnClickListener(null);
    homepageView = null;
    wikiView.setOnClickListener(null);
    wikiView = null;
    updateView.setOnClickListener(null);
    updateView= null;
  }
}
