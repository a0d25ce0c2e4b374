/*
 * Extends a base binding for Ac_Voice_Translator: the parent constructor binds its own views
 * first, then this one looks up the translation screen's text, layout and mic views. Clicks on
 * back, swap, both language title rows and the bluetooth settings icon go to the target's onClick.
 * unbind clears this level's fields and listeners and then hands over to the parent's unbind, so
 * teardown runs in the reverse order of setup. A second unbind call throws.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.draralin.record.core.BaseActivityList_ViewBinding;

public class Ac_Voice_Translator_ViewBinding extends BaseActivityList_ViewBinding {
  /**
   * Separate from any target the parent keeps; this subclass's own guard against a repeated unbind
   * rests on it.
   */
  private Ac_Voice_Translator target;

  /**
   * Saved views for the five click targets; only img_bluetoot_setting has no target field, but all
   * five are kept so unbind can remove listeners the same way.
   */
  private View viewImgBack;

  private View viewImgChange;

  private View viewLayTitleTransTo;

  private View viewLayTitleTransFrom;

  private View viewImgBluetootSetting;

  @UiThread
  public Ac_Voice_Translator_ViewBinding(Ac_Voice_Translator target, View source) {
    // The parent binding runs before any subclass lookup, so a view missing from the shared part
    // of the layout fails first.
    super(target, source);

    this.target = target;

    View view;
    target.tvTransFrom = Utils.findRequiredViewAsType(source, R.id.tvTransFrom, "field 'tvTransFrom'", TextView.class);
    target.tvTransTo = Utils.findRequiredViewAsType(source, R.id.tvTransTo, "field 'tvTransTo'", TextView.class);
    // The id img_back maps to the field imgBack; the id and field name are spelled differently, so
    // a search for one will not find the other.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tvDes, "field 'tvDes'", TextView.class);
    target.tvLanFrom = Utils.findRequiredViewAsType(source, R.id.tvLanFrom, "field 'tvLanFrom'", TextView.class);
    target.tvLanFromInput = Utils.findRequiredViewAsType(source, R.id.tvLanFromInput, "field 'tvLanFromInput'", TextView.class);
    target.tvLanTo = Utils.findRequiredViewAsType(source, R.id.tvLanTo, "field 'tvLanTo'", TextView.class);
    target.tvLanToInput = Utils.findRequiredViewAsType(source, R.id.tvLanToInput, "field 'tvLanToInput'", TextView.class);
    // Swap control; the clicked view passed to onClick lets the target tell it apart from the
    // other four click sources.
    view = Utils.findRequiredView(source, R.id.imgChange, "field 'imgChange' and method 'onClick'");
    target.imgChange = Utils.castView(view, R.id.imgChange, "field 'imgChange'", ImageView.class);
    viewImgChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both language title rows must be LinearLayouts; the cast throws if the layout uses another
    // type at these ids.
    view = Utils.findRequiredView(source, R.id.layTitleTransTo, "field 'layTitleTransTo' and method 'onClick'");
    target.layTitleTransTo = Utils.castView(view, R.id.layTitleTransTo, "field 'layTitleTransTo'", LinearLayout.class);
    viewLayTitleTransTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layTitleTransFrom, "field 'layTitleTransFrom' and method 'onClick'");
    target.layTitleTransFrom = Utils.castView(view, R.id.layTitleTransFrom, "field 'layTitleTransFrom'", LinearLayout.class);
    viewLayTitleTransFrom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layBottom = Utils.findRequiredViewAsType(source, R.id.layBottom, "field 'layBottom'", RelativeLayout.class);
    target.layVoice = Utils.findRequiredViewAsType(source, R.id.layVoice, "field 'layVoice'", LinearLayout.class);
    target.tvTapTips = Utils.findRequiredViewAsType(source, R.id.tvTapTips, "field 'tvTapTips'", TextView.class);
    target.tvVoiceContent = Utils.findRequiredViewAsType(source, R.id.tvVoiceContent, "field 'tvVoiceContent'", TextView.class);
    target.imgVoice = Utils.findRequiredViewAsType(source, R.id.imgVoice, "field 'imgVoice'", ImageView.class);
    // These last views are required too, so every id up to iv_right_speak_mic must be present in
    // the layout passed in.
    target.tv_connect_errormsg = Utils.findRequiredViewAsType(source, R.id.tv_connect_errormsg, "field 'tv_connect_errormsg'", TextView.class);
    target.ll_speak_languageA = Utils.findRequiredViewAsType(source, R.id.ll_speak_languageA, "field 'll_speak_languageA'", LinearLayout.class);
    target.ll_speak_languageB = Utils.findRequiredViewAsType(source, R.id.ll_speak_languageB, "field 'll_speak_languageB'", LinearLayout.class);
    target.iv_left_speak_mic = Utils.findRequiredViewAsType(source, R.id.iv_left_speak_mic, "field 'iv_left_speak_mic'", ImageView.class);
    target.iv_right_speak_mic = Utils.findRequiredViewAsType(source, R.id.iv_right_speak_mic, "field 'iv_right_speak_mic'", ImageView.class);
    // Bound only for clicks; no target field is written.
    view = Utils.findRequiredView(source, R.id.img_bluetoot_setting, "method 'onClick'");
    viewImgBluetootSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    Ac_Voice_Translator target = this.target;
    // Checked before touching the parent, so a repeated call throws here and never reaches
    // super.unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTransFrom = null;
    target.tvTransTo = null;
    target.imgBack = null;
    target.tvDes = null;
    target.tvLanFrom = null;
    target.tvLanFromInput = null;
    target.tvLanTo = null;
    target.tvLanToInput = null;
    target.imgChange = null;
    target.layTitleTransTo = null;
    target.layTitleTransFrom = null;
    target.layBottom = null;
    target.layVoice = null;
    target.tvTapTips = null;
    target.tvVoiceContent = null;
    target.imgVoice = null;

    target.tv_connect_errormsg = null;
    target.ll_speak_languageA = null;
    target.ll_speak_languageB = null;
    target.iv_left_speak_mic = null;
    target.iv_right_speak_mic = null;

    // Listeners are detached through the saved views because the target's fields were just set to
    // null.
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewImgChange.setOnClickListener(null);
    viewImgChange = null;
    viewLayTitleTransTo.setOnClickListener(null);
    viewLayTitleTransTo = null;
    viewLayTitleTransFrom.setOnClickListener(null);
    viewLayTitleTransFrom = null;
    viewImgBluetootSetting.setOnClickListener(null);
    viewImgBluetootSetting = null;

    // Called last, after this level's references are cleared, so teardown mirrors construction in
    // reverse order.
    super.unbind();
  }
}
