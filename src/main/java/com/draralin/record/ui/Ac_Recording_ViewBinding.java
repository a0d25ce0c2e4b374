/*
 * Binds Ac_Recording's view fields from a root view, including the editable tvContent and two
 * separate title views, tvTitle and tv_Title. Clicks on tvBottomLang, ivPause, tvComplete and
 * layout_back all go to the target's onClick. Construction performs every lookup and listener
 * hook-up, and unbind reverses them and works only once.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.draralin.record.widget.wareView.SimpleWaveform;

public class Ac_Recording_ViewBinding implements Unbinder {
  /**
   * Holds the bound target until unbind; null afterwards marks the binding as spent.
   */
  private Ac_Recording target;

  /**
   * Kept so unbind can detach listeners, including the one on layout_back, which has no target
   * field.
   */
  private View viewTvBottomLang;

  private View viewIvPause;

  private View viewTvComplete;

  private View viewLayoutBack;

  @UiThread
  public Ac_Recording_ViewBinding(final Ac_Recording target, View source) {
    this.target = target;

    View view;
    target.waveform = Utils.findRequiredViewAsType(source, R.id.simple_audio_wave, "field 'waveform'", SimpleWaveform.class);
    // tvContent must be an EditText, not just a TextView; a plain TextView at this id makes the
    // lookup throw during construction.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", EditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tv_Title = Utils.findRequiredViewAsType(source, R.id.tv_Title, "field 'tv_Title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvBottomLang, "field 'tvBottomLang' and method 'onClick'");
    target.tvBottomLang = Utils.castView(view, R.id.tvBottomLang, "field 'tvBottomLang'", TextView.class);
    viewTvBottomLang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    view = Utils.findRequiredView(source, R.id.tvComplete, "field 'tvComplete' and method 'onClick'");
    // Unlike the recording-only screen, tvComplete is stored on the target here, and it must be an
    // ImageView.
    target.tvComplete = Utils.castView(view, R.id.tvComplete, "field 'tvComplete'", ImageView.class);
    viewTvComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    viewLayoutBack = view;
    // One handler receives all four click sources, and the clicked view is passed so they can be
    // told apart.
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
    Ac_Recording target = this.target;
    // Throws on a second call; the target reference is dropped first so it cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waveform = null;
    target.tvContent = null;
    target.tvTitle = null;
    target.tv_Title = null;
    target.tvBottomLang = null;
    target.ivPause = null;
    target.ivVoice = null;
    target.tvComplete = null;

    // Listener removal uses the saved views rather than the target's fields, which are already
    // null by this point.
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
