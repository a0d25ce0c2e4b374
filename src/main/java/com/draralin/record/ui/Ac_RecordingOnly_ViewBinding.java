/*
 * Connects Ac_RecordingOnly's view fields to the views inside a given root view. It routes clicks
 * on four views (tvBottomLang, ivPause, tvComplete, layout_back) to the target's single onClick,
 * which receives the clicked view so it can tell them apart. The constructor does every lookup and
 * listener hook-up at once, and unbind later clears the same fields and listeners. unbind may run
 * only once per instance.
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
import com.draralin.record.widget.wareView.SimpleWaveform;

public class Ac_RecordingOnly_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here is how a second unbind call is
   * detected.
   */
  private Ac_RecordingOnly target;

  /**
   * Click-bound views are kept here as well as on the target, because tvComplete and layout_back
   * have no target field and their listeners must still be removed in unbind.
   */
  private View viewIvPause;

  private View viewLayoutBack;

  private View viewTvBottomLang;

  private View viewTvComplete;

  @UiThread
  public Ac_RecordingOnly_ViewBinding(Ac_RecordingOnly target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing or the view has the
    // wrong type; the quoted text names the member in that message.
    target.waveform = Utils.findRequiredViewAsType(source, R.id.simple_audio_wave, "field 'waveform'", SimpleWaveform.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvBottomLang, "field 'tvBottomLang' and method 'onClick'");
    target.tvBottomLang = Utils.castView(view, R.id.tvBottomLang, "field 'tvBottomLang'", TextView.class);
    viewTvBottomLang = view;
    // The debouncing listener drops a repeat click that arrives before clicks are re-enabled on
    // the main thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTransporting = Utils.findRequiredViewAsType(source, R.id.tvTransporting, "field 'tvTransporting'", TextView.class);
    target.tv_only_record_tips_2 = Utils.findRequiredViewAsType(source, R.id.tv_only_record_tips_2, "field 'tv_only_record_tips_2'", TextView.class);
    target.tv_only_record_time = Utils.findRequiredViewAsType(source, R.id.tv_only_record_time, "field 'tv_only_record_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPause, "field 'ivPause' and method 'onClick'");
    target.ivPause = Utils.castView(view, R.id.ivPause, "field 'ivPause'", ImageView.class);
    viewIvPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.ivVoice, "field 'ivVoice'", ImageView.class);
    // Only the click handler is wanted here; the view is not stored on the target.
    view = Utils.findRequiredView(source, R.id.tvComplete, "method 'onClick'");
    viewTvComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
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
    Ac_RecordingOnly target = this.target;
    // The target is cleared before anything else, so a second call throws at once instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waveform = null;
    target.tvTitle = null;
    target.tvBottomLang = null;
    target.tvTransporting = null;
    target.tv_only_record_tips_2 = null;
    target.tv_only_record_time = null;
    target.ivPause = null;
    target.ivVoice = null;

    // Removing the listeners stops the anonymous classes, which capture the target, from keeping
    // the activity reachable through its views.
    viewTvBottomLang.setOnClickListener(null);
    viewTvBottomLang = null;
    viewIvPause.setOnClickListener(null);
    viewIvPause = null;
    viewTvComplete.setOnClickListener(null);
    viewTvComplete = null;
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
