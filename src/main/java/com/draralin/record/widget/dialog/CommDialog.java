/*
 * Builds app-styled dialogs through the nested Builder. The builder collects texts, listeners, a
 * custom view, gravity and cancelability, and create() turns them into a CommDialog whose window
 * spans the screen width and wraps its content height. Button clicks are passed to the stored
 * DialogInterface listeners together with the new dialog.
 */
package com.draralin.record.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draralin.record.R;

/**
 * 应用默认风格对话框
 *
 */
public class CommDialog extends BaseDialog {

	public CommDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls can be chained, and the fields keep their values
	 * after create().
	 */
	public static class Builder {
		private Context context; // 上下文
		private String title; // 标题
		private String content; // 内容
		private String sureText; // 确定按钮文本
		private String cancelText; // 取消按钮文本
		private DialogInterface.OnClickListener positiveListener; // 确定按钮的点击事件
		private DialogInterface.OnClickListener negativeListener; // 取消按钮的点击事件
		private boolean cancelable; // 是否可以点击屏幕或者按返回键取消
		private View contentView; // 弹出框的视图
		private int gravity; // 弹出框的重力显示
		private int animStyle;

		/**
		 * Defaults are a centred, cancelable dialog with the scale animation; texts and listeners
		 * stay null until set.
		 */
		public Builder(Context context) {
			this.gravity = Gravity.CENTER;
			this.cancelable = true;
			this.animStyle = R.style.picker_view_scale_anim;
			this.context = context;
		}

		/**
		 * 真正的创建弹出框的方法
		 * 
		 */
		public CommDialog create() {
			// Declared final so the click handlers below can pass this same dialog to the
			// listeners.
			final CommDialog dialog = new CommDialog(context,
					R.style.common_dialog_style);
			
			// A view given through setContentView is added as it is, and the title, content and
			// button texts are ignored. The default layout is inflated anew on each create().
			View customView = contentView;
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.dialog_common_layout, null);
			
				TextView titleText = (TextView) contentView
						.findViewById(R.id.tv_title);
				TextView contentText = (TextView) contentView
						.findViewById(R.id.tv_content);
				TextView cancelText = (TextView) contentView
						.findViewById(R.id.tv_cancel);
				TextView sureText = (TextView) contentView
						.findViewById(R.id.tv_sure);

				if (TextUtils.isEmpty(title)) {
					titleText.setVisibility(View.GONE);
				} else {
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(title);
				}

				// An empty or null sure text hides the button.
				if (TextUtils.isEmpty(this.sureText)) {
					sureText.setVisibility(View.GONE);
				} else {
					sureText.setText(this.sureText);
					if (positiveListener != null) {
						// The click only forwards to the listener with BUTTON_POSITIVE; the dialog
						// is not dismissed here, so the listener must dismiss it if that is
						// wanted.
						sureText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								positiveListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				}

				if (TextUtils.isEmpty(this.cancelText)) {
					cancelText.setVisibility(View.GONE);
				} else {
					cancelText.setVisibility(View.VISIBLE);
					cancelText.setText(this.cancelText);
					if (negativeListener != null) {
						cancelText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								negativeListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
					}
				}

				// With empty content, tv_content keeps whatever text the layout gives it.
				if (!TextUtils.isEmpty(content)) {
					contentText.setText(content);
				}
			}
			// 将View添加到对话框中
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Restores the builder's field so the inflated default layout is not kept; a later
			// create() inflates it and fills it again from the current texts.
			contentView = customView;

			// 设置是否可以点击屏幕或者点击返回键关闭弹窗
			dialog.setCancelable(cancelable);
			Window window = dialog.getWindow();
			// Width MATCH_PARENT and height WRAP_CONTENT make the dialog as wide as the screen and
			// only as tall as its content. The gravity then places it, and it is centred by
			// default.
			WindowManager.LayoutParams lp = window
					.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setGravity(gravity);
			window.setWindowAnimations(animStyle);
			return dialog;
		}

		/**
		 * Static accessors let other classes in this package read a builder's listeners.
		 */
		static DialogInterface.OnClickListener getNegativeListener(Builder b) {
			return b.negativeListener;
		}

		static DialogInterface.OnClickListener getPositiveListener(Builder b) {
			return b.positiveListener;
		}

		/**
		 * 设置是否可以点击屏幕或者按返回键取消弹窗
		 * 
		 * @param cancelable
		 */
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * 设置需要添加的布局
		 * 
		 * @param v
		 *            布局文件
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 设置弹出框的重力显示位置
		 * 
		 * @param gravity
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}
	}
}
