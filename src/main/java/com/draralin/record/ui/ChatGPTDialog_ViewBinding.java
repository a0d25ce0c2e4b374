/*
 * Connects a ChatGPTDialog to its inflated layout. Each annotated field is filled with the view
 * that has its id, and the back, share and refresh views get click listeners that forward to the
 * dialog's onClick. unbind reverses both and may run only once per binding.
 */
package com.draralin.record.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;

public class ChatGPTDialog_ViewBinding implements Unbinder {
  private ChatGPTDialog target;

  private View viewLayoutBack;

  private View viewShare;

  private View viewRefresh;

  @UiThread
  public ChatGPTDialog_ViewBinding(final ChatGPTDialog target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.rl_loading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rl_loading'", RelativeLayout.class);
    target.svContent = Utils.findRequiredViewAsType(source, R.id.svContent, "field 'svContent'", ScrollView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
    // The debouncing listener suppresses a quick repeated tap before the click reaches onClick,
    // where isFastClick applies its own one-second rule.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRefresh, "method 'onClick'");
    viewRefresh = view;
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
    ChatGPTDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvName = null;
    target.tvContent = null;
    target.rl_loading = null;
    target.svContent = null;
    target.webView = null;

    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
  }
}
