/*
 * Binds the views of an Ac_RecordingDetails screen: the constructor looks up each required view by
 * resource id inside the given root, stores it in the matching target field, and attaches
 * debounced click listeners that all forward to the single target.onClick(View). Views that carry
 * a listener are also kept in this binding's own fields so that unbind() can detach the listeners
 * again. unbind() must be called at most once, after construction; it clears the target's view
 * fields and listeners so the released layout is no longer referenced through them.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.draralin.record.widget.wareView.DragWaveform;

public class Ac_RecordingDetails_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind(); a null value marks the bindings as cleared, which is
   * what lets unbind() reject a second call.
   */
  private Ac_RecordingDetails target;

  /**
   * This field and the seventeen after it each keep a view that received a click listener, whether
   * or not the target has a field for it, so unbind() can remove each listener without looking
   * views up again.
   */
  private View ivPlayView;

  private View ivEditView;

  private View tvTransportView;

  private View llCloudView;

  private View btActionView;

  private View llChatgptUpDownView;

  private View llChatgptGenerateSummaryView;

  private View llChatgptGenerateMeetingView;

  private View llChatgptGenerateClassnoteView;

  private View llChatgptGenerateMindView;

  private View llChatgptGenerateSpeechTextView;

  private View llChatgptGenerateLanguageLearningAssistancView;

  private View llChatgptGenerateInterviewView;

  private View llChatgptGenerateDiaryView;

  private View layoutBackView;

  private View ivShareView;

  private View ivMoreView;

  private View ivFontSizeView;

  /**
   * Every lookup is required, so a layout lacking any of these ids makes construction fail with an
   * exception whose message is the quoted description, rather than leaving a target field null.
   */
  @UiThread
  public Ac_RecordingDetails_ViewBinding(Ac_RecordingDetails target, View source) {
    this.target = target;

    // Reused for each view that needs both a field assignment and a listener, so the lookup
    // happens once and the same instance is cast, stored and wired.
    View view;
    // Finds the view and casts it to the given class in one step; a view of another type also
    // fails with the description in the message.
    target.ll_container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'll_container'", LinearLayout.class);
    target.svContent = Utils.findRequiredViewAsType(source, R.id.svContent, "field 'svContent'", ScrollView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tvSecond2 = Utils.findRequiredViewAsType(source, R.id.tvSecond2, "field 'tvSecond2'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    // The description names both the field and the method because this one view serves both; the
    // cast to ImageView comes next as a separate step so the uncast reference can be kept for
    // unbind().
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlay' and method 'onClick'");
    target.ivPlay = Utils.castView(view, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    ivPlayView = view;
    // Clicks pass through a debouncing wrapper before reaching target.onClick; since every
    // listener here calls that same method with the clicked view, the target has to tell the
    // source apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.ivVoice, "field 'ivVoice'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivEdit, "field 'ivEdit' and method 'onClick'");
    target.ivEdit = Utils.castView(view, R.id.ivEdit, "field 'ivEdit'", ImageView.class);
    ivEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlTransport = Utils.findRequiredViewAsType(source, R.id.rlTransport, "field 'rlTransport'", RelativeLayout.class);
    // The field name and the resource id differ here (text_Current is bound to textView1, and
    // text_Duration to textView2 on the next line); the description uses the field name, so an
    // error for a missing textView1 reports 'text_Current'.
    target.text_Current = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'text_Current'", TextView.class);
    target.text_Duration = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'text_Duration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvTransport, "field 'tvTransport' and method 'onClick'");
    target.tvTransport = Utils.castView(view, R.id.tvTransport, "field 'tvTransport'", TextView.class);
    tvTransportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTransportTips = Utils.findRequiredViewAsType(source, R.id.tvTransportTips, "field 'tvTransportTips'", TextView.class);
    target.tvTransporting = Utils.findRequiredViewAsType(source, R.id.tvTransporting, "field 'tvTransporting'", TextView.class);
    target.tvCloud = Utils.findRequiredViewAsType(source, R.id.tvCloud, "field 'tvCloud'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_cloud, "field 'll_cloud' and method 'onClick'");
    target.ll_cloud = Utils.castView(view, R.id.ll_cloud, "field 'll_cloud'", LinearLayout.class);
    llCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_action, "field 'bt_action' and method 'onClick'");
    target.bt_action = Utils.castView(view, R.id.bt_action, "field 'bt_action'", ImageView.class);
    btActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same pattern of field name differing from id: seekBar is bound to seekBar1, and dragWaveform
    // below to audio_wave.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar'", SeekBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.dragWaveform = Utils.findRequiredViewAsType(source, R.id.audio_wave, "field 'dragWaveform'", DragWaveform.class);
    // The up/down icon and the area layout are bound as plain fields; the clickable container with
    // the ll_chatgpt_up_down id is a separate view wired on the next lookup.
    target.iv_chatgpt_up_down = Utils.findRequiredViewAsType(source, R.id.iv_chatgpt_up_down, "field 'iv_chatgpt_up_down'", ImageView.class);
    target.ll_chatgpt_area = Utils.findRequiredViewAsType(source, R.id.ll_chatgpt_area, "field 'll_chatgpt_area'", LinearLayout.class);
    // Click-only lookup: nothing is assigned on the target, so the description mentions just the
    // method, and the view is kept only in this binding for later listener removal.
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_up_down, "method 'onClick'");
    llChatgptUpDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_summary, "method 'onClick'");
    llChatgptGenerateSummaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_meeting, "method 'onClick'");
    llChatgptGenerateMeetingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_classnote, "method 'onClick'");
    llChatgptGenerateClassnoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_mind, "method 'onClick'");
    llChatgptGenerateMindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_speech_text, "method 'onClick'");
    llChatgptGenerateSpeechTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_language_learning_assistanc, "method 'onClick'");
    llChatgptGenerateLanguageLearningAssistancView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_interview, "method 'onClick'");
    llChatgptGenerateInterviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chatgpt_generate_diary, "method 'onClick'");
    llChatgptGenerateDiaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last four lookups follow the same click-only pattern as the block before them; adding a
    // new clickable view means adding a field here, a lookup and listener in the constructor, and
    // a matching removal in unbind().
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "method 'onClick'");
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMore, "method 'onClick'");
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFontSize, "method 'onClick'");
    ivFontSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override this must call through, since the view references and listeners are
   * released only here.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be nulled before the clearing work, while the local still
    // reaches the activity's fields.
    Ac_RecordingDetails target = this.target;
    // A second call, or a call after a previous unbind, ends here with an exception instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before clearing so that the already-cleared state is recorded up front and the check
    // above sees it on any later call.
    this.target = null;

    // Clears each of the 25 view fields the constructor assigned on the target, so the activity
    // stops holding views from the bound layout.
    target.ll_container = null;
    target.svContent = null;
    target.tv_title = null;
    target.tvSecond2 = null;
    target.tvContent = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvAddress = null;
    target.ivPlay = null;
    target.ivVoice = null;
    target.ivEdit = null;
    target.rlTransport = null;
    target.text_Current = null;
    target.text_Duration = null;
    target.tvTransport = null;
    target.tvTransportTips = null;
    target.tvTransporting = null;
    target.tvCloud = null;
    target.ll_cloud = null;
    target.bt_action = null;
    target.seekBar = null;
    target.recyclerView = null;
    target.dragWaveform = null;
    target.iv_chatgpt_up_down = null;
    target.ll_chatgpt_area = null;

    // Detaches all 18 listeners and drops the kept views; each listener references the target, so
    // removing it breaks the link from the view tree back to the activity. These calls rely on the
    // constructor having set every field, which it does because each lookup above either succeeds
    // or throws.
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivEditView.setOnClickListener(null);
    ivEditView = null;
    tvTransportView.setOnClickListener(null);
    tvTransportView = null;
    llCloudView.setOnClickListener(null);
    llCloudView = null;
    btActionView.setOnClickListener(null);
    btActionView = null;
    llChatgptUpDownView.setOnClickListener(null);
    llChatgptUpDownView = null;
    llChatgptGenerateSummaryView.setOnClickListener(null);
    llChatgptGenerateSummaryView = null;
    llChatgptGenerateMeetingView.setOnClickListener(null);
    llChatgptGenerateMeetingView = null;
    llChatgptGenerateClassnoteView.setOnClickListener(null);
    llChatgptGenerateClassnoteView = null;
    llChatgptGenerateMindView.setOnClickListener(null);
    llChatgptGenerateMindView = null;
    llChatgptGenerateSpeechTextView.setOnClickListener(null);
    llChatgptGenerateSpeechTextView = null;
    llChatgptGenerateLanguageLearningAssistancView.setOnClickListener(null);
    llChatgptGenerateLanguageLearningAssistancView = null;
    llChatgptGenerateInterviewView.setOnClickListener(null);
    llChatgptGenerateInterviewView = null;
    llChatgptGenerateDiaryView.setOnClickListener(null);
    llChatgptGenerateDiaryView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    // Last of the listener removals; any clickable view added to the constructor needs its own
    // pair of lines here, or its listener will keep forwarding clicks after unbind.
    ivFontSizeView.setOnClickListener(null);
    ivFontSizeView = null;
  }
}
