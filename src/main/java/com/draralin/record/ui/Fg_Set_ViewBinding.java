/*
 * Connects the settings fragment Fg_Set to its inflated layout, and later disconnects it. The
 * constructor looks up required views in source and writes fourteen of them into the fragment's
 * fields. It also gives twenty-six views a debouncing click listener, and each of those listeners
 * forwards to the fragment's one onClick(View), which has to branch on the clicked view's id.
 * Every clicked view is also kept in a private field here, so that unbind() can detach its
 * listener. The fragment owns the view fields, while this object holds only the target reference
 * and the clicked views. unbind() may run once.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

/**
 * Implements ButterKnife's Unbinder, so the fragment can keep this object from binding time and
 * call unbind() when its view goes away.
 */
public class Fg_Set_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind(), which also makes this field the marker that tells whether
   * unbinding has already happened.
   */
  private Fg_Set target;

  /**
   * Each private View field below holds a view that received a click listener in the constructor.
   * unbind() uses these fields only to detach the listeners; the fragment never sees them.
   */
  private View viewTvNickName;

  private View viewLlPurchaseTransCards;

  private View viewLlStorageUsageUser;

  private View viewLlSetRemainingTranscriptionDurationVip;

  private View viewLlSetOfflineTranscriptionTime;

  private View viewLlSetAbout;

  private View viewLlSetRecordingPenSettings;

  private View viewLlSetOfflineManagement;

  private View viewLlSetSwitchLanguage;

  private View viewLlSetTranscribeRecords;

  private View viewLlSetPurchaseRecord;

  private View viewLlSetUseDesc;

  private View viewLlSetFeedback;

  private View viewLlSetSet;

  private View viewTvAboutItemLan;

  private View viewSyncBtn;

  private View viewOtgBtn;

  private View viewPurchaseTransCardsBtn;

  private View viewIvSetting;

  private View viewIvPortrait;

  private View viewTransDurationUsage1;

  private View viewLlStorageUsage;

  private View viewTransOrderBtn;

  private View viewPurchaseRecordBtn;

  private View viewHelpAndFeedbackBtn;

  private View viewTvAboutItemWiki;

  /**
   * Must run on the main thread, after source has been inflated. A layout missing any of these ids
   * makes the library's required lookup throw, and the exception message names the field or method
   * from the description string. Because of that, construction either binds everything or fails
   * partway, and the target may be left partly filled.
   */
  @UiThread
  public Fg_Set_ViewBinding(final Fg_Set target, View source) {
    this.target = target;

    // Reused for each lookup whose result needs a listener, so only the typed field or the private
    // View field keeps a lasting reference.
    View view;
    // This field is bound to the id iv_portrait2, whereas the click listener further down goes on
    // the view with id iv_portrait. These are two separate views, so a layout change must keep
    // both ids.
    target.iv_portrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait2, "field 'iv_portrait'", RadiusImageView.class);
    // tvNickName is the only view here that is both a fragment field and a click source. For that
    // reason it is found as a plain View first and cast separately, so the same instance serves
    // both roles.
    view = Utils.findRequiredView(source, R.id.tvNickName, "field 'tvNickName' and method 'onClick'");
    target.tvNickName = Utils.castView(view, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    viewTvNickName = view;
    // The anonymous listener captures the final target parameter, so the view holds a reference to
    // the fragment until unbind() clears the listener. DebouncingOnClickListener drops a repeat
    // click that arrives before its posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views: the fragment gets them for showing user, duration and expiry data, and
    // no listeners are attached here.
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_userName, "field 'tv_userName'", TextView.class);
    target.tv_left_duration_zh_en = Utils.findRequiredViewAsType(source, R.id.tv_left_duration_zh_en, "field 'tv_left_duration_zh_en'", TextView.class);
    target.tv_left_duration_other = Utils.findRequiredViewAsType(source, R.id.tv_left_duration_other, "field 'tv_left_duration_other'", TextView.class);
    target.tvNextResetTime = Utils.findRequiredViewAsType(source, R.id.tvNextResetTime, "field 'tvNextResetTime'", TextView.class);
    target.tvUseTimeLong = Utils.findRequiredViewAsType(source, R.id.tvUseTimeLong, "field 'tvUseTimeLong'", TextView.class);
    target.tvSubExpireTime = Utils.findRequiredViewAsType(source, R.id.tvSubExpireTime, "field 'tvSubExpireTime'", TextView.class);
    target.tvBuyExpireTime = Utils.findRequiredViewAsType(source, R.id.tvBuyExpireTime, "field 'tvBuyExpireTime'", TextView.class);
    target.tvBuyExpireTimeTitle = Utils.findRequiredViewAsType(source, R.id.tvBuyExpireTimeTitle, "field 'tvBuyExpireTimeTitle'", TextView.class);
    target.tvBuyUseTimeLong = Utils.findRequiredViewAsType(source, R.id.tvBuyUseTimeLong, "field 'tvBuyUseTimeLong'", TextView.class);
    target.tvBuyNextResetTime = Utils.findRequiredViewAsType(source, R.id.tvBuyNextResetTime, "field 'tvBuyNextResetTime'", TextView.class);
    target.progress_buy = Utils.findRequiredViewAsType(source, R.id.progress_buy, "field 'progress_buy'", ProgressBar.class);
    target.progress_sub = Utils.findRequiredViewAsType(source, R.id.progress_sub, "field 'progress_sub'", ProgressBar.class);
    // From here on, each view is bound only for clicks ("method 'onClick'"). The fragment gets no
    // field for it, so its only reference lives in this object.
    view = Utils.findRequiredView(source, R.id.ll_purchase_trans_cards, "method 'onClick'");
    viewLlPurchaseTransCards = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_storage_usage_user, "method 'onClick'");
    viewLlStorageUsageUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The same pattern repeats for every clickable view: find it, keep it in its private field,
    // and attach a listener that calls target.onClick with the clicked view. Adding a new
    // clickable id takes all three steps plus a matching line pair in unbind().
    view = Utils.findRequiredView(source, R.id.ll_set_remaining_transcription_duration_vip, "method 'onClick'");
    viewLlSetRemainingTranscriptionDurationVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_offline_transcription_time, "method 'onClick'");
    viewLlSetOfflineTranscriptionTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_about, "method 'onClick'");
    viewLlSetAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_recording_pen_settings, "method 'onClick'");
    viewLlSetRecordingPenSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_offline_management, "method 'onClick'");
    viewLlSetOfflineManagement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_switch_language, "method 'onClick'");
    viewLlSetSwitchLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_transcribe_records, "method 'onClick'");
    viewLlSetTranscribeRecords = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_purchase_record, "method 'onClick'");
    viewLlSetPurchaseRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_use_desc, "method 'onClick'");
    viewLlSetUseDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_feedback, "method 'onClick'");
    viewLlSetFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_set_set, "method 'onClick'");
    viewLlSetSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_lan, "method 'onClick'");
    viewTvAboutItemLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A click on any of these views reaches the same onClick method, so which action runs depends
    // on how that method compares p0's id.
    view = Utils.findRequiredView(source, R.id.sync_btn, "method 'onClick'");
    viewSyncBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.otg_btn, "method 'onClick'");
    viewOtgBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.purchase_trans_cards_btn, "method 'onClick'");
    viewPurchaseTransCardsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onClick'");
    viewIvSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is the clickable portrait with id iv_portrait, which is a different view from the
    // iv_portrait field bound above to iv_portrait2.
    view = Utils.findRequiredView(source, R.id.iv_portrait, "method 'onClick'");
    viewIvPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trans_duration_usage1, "method 'onClick'");
    viewTransDurationUsage1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_storage_usage, "method 'onClick'");
    viewLlStorageUsage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trans_order_btn, "method 'onClick'");
    viewTransOrderBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.purchase_record_btn, "method 'onClick'");
    viewPurchaseRecordBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_and_feedback_btn, "method 'onClick'");
    viewHelpAndFeedbackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_item_wiki, "method 'onClick'");
    viewTvAboutItemWiki = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fg_Set target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the per-field work, so even if a later step threw, a retry would fail fast
    // rather than clear the fields twice.
    this.target = null;

    // Nulls exactly the fourteen fields the constructor wrote, so the fragment does not keep views
    // from a destroyed layout.
    target.iv_portrait = null;
    target.tvNickName = null;
    target.tv_userName = null;
    target.tv_left_duration_zh_en = null;
    target.tv_left_duration_other = null;
    target.tvNextResetTime = null;
    target.tvUseTimeLong = null;
    target.tvSubExpireTime = null;
    target.tvBuyExpireTime = null;
    target.tvBuyExpireTimeTitle = null;
    target.tvBuyUseTimeLong = null;
    target.tvBuyNextResetTime = null;
    target.progress_buy = null;
    target.progress_sub = null;

    // Each listener is removed before its field is nulled. Removing it breaks the
    // view-to-listener-to-fragment chain formed by the captured target, and nulling the field
    // drops this object's reference to the view.
    viewTvNickName.setOnClickListener(null);
    viewTvNickName = null;
    viewLlPurchaseTransCards.setOnClickListener(null);
    viewLlPurchaseTransCards = null;
    viewLlStorageUsageUser.setOnClickListener(null);
    viewLlStorageUsageUser = null;
    viewLlSetRemainingTranscriptionDurationVip.setOnClickListener(null);
    viewLlSetRemainingTranscriptionDurationVip = null;
    viewLlSetOfflineTranscriptionTime.setOnClickListener(null);
    viewLlSetOfflineTranscriptionTime = null;
    viewLlSetAbout.setOnClickListener(null);
    viewLlSetAbout = null;
    viewLlSetRecordingPenSettings.setOnClickListener(null);
    viewLlSetRecordingPenSettings = null;
    viewLlSetOfflineManagement.setOnClickListener(null);
    viewLlSetOfflineManagement = null;
    viewLlSetSwitchLanguage.setOnClickListener(null);
    viewLlSetSwitchLanguage = null;
    viewLlSetTranscribeRecords.setOnClickListener(null);
    viewLlSetTranscribeRecords = null;
    viewLlSetPurchaseRecord.setOnClickListener(null);
    viewLlSetPurchaseRecord = null;
    viewLlSetUseDesc.setOnClickListener(null);
    viewLlSetUseDesc = null;
    viewLlSetFeedback.setOnClickListener(null);
    viewLlSetFeedback = null;
    viewLlSetSet.setOnClickListener(null);
    viewLlSetSet = null;
    viewTvAboutItemLan.setOnClickListener(null);
    viewTvAboutItemLan = null;
    viewSyncBtn.setOnClickListener(null);
    viewSyncBtn = null;
    viewOtgBtn.setOnClickListener(null);
    viewOtgBtn = null;
    viewPurchaseTransCardsBtn.setOnClickListener(null);
    viewPurchaseTransCardsBtn = null;
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
    viewIvPortrait.setOnClickListener(null);
    viewIvPortrait = null;
    viewTransDurationUsage1.setOnClickListener(null);
    viewTransDurationUsage1 = null;
    viewLlStorageUsage.setOnClickListener(null);
    viewLlStorageUsage = null;
    viewTransOrderBtn.setOnClickListener(null);
    viewTransOrderBtn = null;
    viewPurchaseRecordBtn.setOnClickListener(null);
    viewPurchaseRecordBtn = null;
    viewHelpAndFeedbackBtn.setOnClickListener(null);
    viewHelpAndFeedbackBtn = null;
    viewTvAboutItemWiki.setOnClickListener(null);
    viewTvAboutItemWiki = null;
  }
}
