/*
 * Shows a bottom sheet where the user picks a payment channel for one PayPriceVo and confirms it.
 * The constructor builds the whole dialog at once: it inflates the layout, makes the backgrounds
 * transparent, wires the views, and preselects the Google row. The three row handlers share the
 * selectedChannel field; each one sets a single checkbox image on, turns the other two off, and
 * records a code. Commit passes that code and the price's product id to PayListener and then
 * closes the sheet. show() displays the sheet fully expanded at its content height.
 */
package com.draralin.record.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralin.record.R;
import com.draralin.record.model.PayPriceVo;
import com.draralin.record.utils.ToastUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PayChannelChooseDialog {
    private Context context;
    PayPriceVo payPrice;
    private BottomSheetDialog dialog;
    private PayListener listener;

    /**
     * The channel code chosen so far: -1 before any row is tapped, and otherwise 1, 2 or 3 as set
     * by the row handlers.
     */
    private int selectedChannel = -1;
    /**
     * The payPress argument is stored as payPrice and is read by setupViews for the price text and
     * by commit for the product id. It therefore has to be non-null before setupDialog runs.
     */
    public PayChannelChooseDialog(Context context, PayPriceVo payPress, PayListener listener) {
        this.context = context;
        this.listener = listener;
        this.payPrice = payPress;
        setupDialog();
    }

    /**
     * The listener gets the channel code together with the product id of the PayPriceVo passed to
     * the constructor.
     */
    public interface PayListener {
        void onPayChannelSelected(int channel, String productId); // channel: 1 for Alipay, 2 for WeChat Pay, 3 for Google Pay
    }

    /**
     * The content view has to be set before setupViews, because that method looks up the layout's
     * child views on the dialog.
     */
    private void setupDialog() {
        dialog = new BottomSheetDialog(context,R.style.SheetDialog);
        dialog.setContentView(R.layout.dialog_pay_channel_choose);
        // The sheet container and the window are both made transparent, so the layout's own
        // background is the only visible one.
        dialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent); // 设置对话框背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口背景为透明
        setupViews();
        onSetup();
    }

    private void setupViews()
    {
        View alipayLayout = dialog.findViewById(R.id.layout_pay_alipay);
        final ImageView alipayCheck = dialog.findViewById(R.id.iv_alipay_check);
        View wechatLayout = dialog.findViewById(R.id.layout_pay_wechat);
        final ImageView wechatCheck = dialog.findViewById(R.id.iv_wechat_pay_check);
        View googleLayout = dialog.findViewById(R.id.layout_pay_google);
        final ImageView googleCheck = dialog.findViewById(R.id.iv_google_pay_check);
        View btnCommit = dialog.findViewById(R.id.btn_commit);
        View ivClose = dialog.findViewById(R.id.iv_close);
        TextView tvPrice = dialog.findViewById(R.id.tv_pay_price);
        // Shows the price text that payPrice supplies; the dialog keeps no other price state.
        tvPrice.setText(payPrice.getShowPrice());

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        // Each row handler sets all three checkbox images, so exactly one shows as on after any
        // tap. For example, a tap on the Alipay row turns its checkbox on, turns WeChat and Google
        // off, and stores 1.
        alipayLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                selectedChannel = 1;

            }

        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                selectedChannel = 2;

            }});

        googleLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                alipayCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                wechatCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_off);
                googleCheck.setImageResource(R.mipmap.transfer_choose_lang_checkbox_bg_on);
                selectedChannel = 3;

            }});

        // Runs the Google row handler programmatically, so the sheet opens with Google's checkbox
        // on and selectedChannel set to 3.
        googleLayout.callOnClick();

        // With a channel selected, commit reports it once and dismisses the sheet. If
        // selectedChannel is still -1, it shows a toast asking the user to choose and leaves the
        // sheet open.
        btnCommit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (selectedChannel == -1) {
                    ToastUtil.getInstance().show(context,context.getString(R.string.text_recharge_pay_type_select));
                    return;
                }
                listener.onPayChannelSelected(selectedChannel, payPrice.getProductId());
                dialog.dismiss();
            }});

    }

    private void onSetup() {
    }

    /**
     * After the dialog is shown, the sheet container's height is set to WRAP_CONTENT and its
     * behavior to STATE_EXPANDED, so the whole content is visible at its own height without any
     * dragging.
     */
    public void show() {
        dialog.show();

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 设置为内容高度
        bottomSheet.setLayoutParams(layoutParams);

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // 确保Sheet展开至内容高度
    }

}
