/*
 * Connects Ac_Recharge's grid, radio, price, user and progress fields to views under the given
 * root. It also sends clicks on four views (back, confirm, yearly charge and monthly charge) to
 * the target's single onClick method. The four clickable views are kept in fields so unbind can
 * detach their listeners later. unbind nulls the target before anything else, which makes any
 * second call throw, then clears every bound field and listener.
 */
package com.draralin.record.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralin.record.R;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

public class Ac_Recharge_ViewBinding implements Unbinder {
  private Ac_Recharge target;

  /**
   * These four view fields hold the click sources only so unbind can remove their listeners.
   */
  private View layoutBackView;

  private View rlOkView;

  private View yearChargeView;

  private View monthChargeView;

  @UiThread
  public Ac_Recharge_ViewBinding(final Ac_Recharge target, View source) {
    this.target = target;

    View view;
    // Fields are set here in the same order they are cleared in unbind. A field added here needs a
    // matching null assignment below.
    target.gview_zh_en = Utils.findRequiredViewAsType(source, R.id.gview_zh_en, "field 'gview_zh_en'", GridView.class);
    target.gview_other = Utils.findRequiredViewAsType(source, R.id.gview_other, "field 'gview_other'", GridView.class);
    // The field is named menu but is bound to the rg_menu id; the id decides which view is found.
    target.menu = Utils.findRequiredViewAsType(source, R.id.rg_menu, "field 'menu'", RadioGroup.class);
    target.rb_zh_en = Utils.findRequiredViewAsType(source, R.id.rb_zh_en, "field 'rb_zh_en'", RadioButton.class);
    target.rb_other = Utils.findRequiredViewAsType(source, R.id.rb_other, "field 'rb_other'", RadioButton.class);
    target.tv_year_price_old = Utils.findRequiredViewAsType(source, R.id.tv_year_price_old, "field 'tv_year_price_old'", TextView.class);
    target.tv_year_price_str = Utils.findRequiredViewAsType(source, R.id.tv_year_price_str, "field 'tv_year_price_str'", TextView.class);
    target.tv_year_price = Utils.findRequiredViewAsType(source, R.id.tv_year_price, "field 'tv_year_price'", TextView.class);
    target.tv_month_price_old = Utils.findRequiredViewAsType(source, R.id.tv_month_price_old, "field 'tv_month_price_old'", TextView.class);
    target.tv_month_price_str = Utils.findRequiredViewAsType(source, R.id.tv_month_price_str, "field 'tv_month_price_str'", TextView.class);
    target.tv_month_price = Utils.findRequiredViewAsType(source, R.id.tv_month_price, "field 'tv_month_price'", TextView.class);
    // The field iv_portrait is bound to the id iv_portrait2, not to an id of the same name.
    target.iv_portrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait2, "field 'iv_portrait'", RadiusImageView.class);
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_userName, "field 'tv_userName'", TextView.class);
    target.tvNextResetTime = Utils.findRequiredViewAsType(source, R.id.tvNextResetTime, "field 'tvNextResetTime'", TextView.class);
    target.tvUseTimeLong = Utils.findRequiredViewAsType(source, R.id.tvUseTimeLong, "field 'tvUseTimeLong'", TextView.class);
    target.tvSubExpireTime = Utils.findRequiredViewAsType(source, R.id.tvSubExpireTime, "field 'tvSubExpireTime'", TextView.class);
    target.tvBuyExpireTime = Utils.findRequiredViewAsType(source, R.id.tvBuyExpireTime, "field 'tvBuyExpireTime'", TextView.class);
    target.tvBuyUseTimeLong = Utils.findRequiredViewAsType(source, R.id.tvBuyUseTimeLong, "field 'tvBuyUseTimeLong'", TextView.class);
    target.tvBuyNextResetTime = Utils.findRequiredViewAsType(source, R.id.tvBuyNextResetTime, "field 'tvBuyNextResetTime'", TextView.class);
    target.progress_buy = Utils.findRequiredViewAsType(source, R.id.progress_buy, "field 'progress_buy'", ProgressBar.class);
    target.progress_sub = Utils.findRequiredViewAsType(source, R.id.progress_sub, "field 'progress_sub'", ProgressBar.class);
    // The description string only names the method in ButterKnife's failure message if the id is
    // missing from source.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    // A debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners forward the clicked view, so onClick must tell them apart by the
        // view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlOk, "method 'onClick'");
    rlOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_year_charge, "method 'onClick'");
    yearChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_month_charge, "method 'onClick'");
    monthChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A local copy keeps the target reachable for clearing after this.target is set to null.
    Ac_Recharge target = this.target;
    // Guard against a second unbind: the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gview_zh_en = null;
    target.gview_other = null;
    target.menu = null;
    target.rb_zh_en = null;
    target.rb_other = null;
    target.tv_year_price_old = null;
    target.tv_year_price_str = null;
    target.tv_year_price = null;
    target.tv_month_price_old = null;
    target.tv_month_price_str = null;
    target.tv_month_price = null;
    target.iv_portrait = null;
    target.tv_userName = null;
    target.tvNextResetTime = null;
    target.tvUseTimeLong = null;
    target.tvSubExpireTime = null;
    target.tvBuyExpireTime = null;
    target.tvBuyUseTimeLong = null;
    target.tvBuyNextResetTime = null;
    target.progress_buy = null;
    target.progress_sub = null;

    // Removing each listener drops the anonymous class that holds the target, so views that
    // outlive the binding no longer keep the activity.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    rlOkView.setOnClickListener(null);
    rlOkView = null;
    yearChargeView.setOnClickListener(null);
    yearChargeView = null;
    monthChargeView.setOnClickListener(null);
    monthChargeView = null;
  }
}
