/*
 * Shows a choice of recording type, reports the pick to an optional listener through
 * onItemLongClick(view, code), and closes in every case. The codes are tongchuan 1, record_trans 2
 * and recrod_only 3. This differs from the order in the @OnClick list, so callers must switch on
 * the code, not on a position.
 */
package com.draralin.record.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.base.BaseDialogFragment;
import com.draralin.record.base.listener.CustomItemClickListener;

/**
 * 选择语音类型的对话框
 */
public class RecordTypeDialog extends BaseDialogFragment {
    /**
     * May be left null; each type row then only dismisses the dialog.
     */
    private CustomItemClickListener itemClickListener;

    public void setItemClickListener(CustomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void initStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    protected void initWindow() {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.color_half);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_recording_type;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
    }

    @OnClick(value = {R.id.ivClose, R.id.ll_type_tongchuan, R.id.ll_type_recrod_only, R.id.ll_type_record_trans})
    public void onClick(View view) {
        // The clicked view is passed through unchanged, so the listener also receives the row that
        // was tapped.
        switch (view.getId()) {
            case R.id.bgview:
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.ll_type_tongchuan:
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, 1);
                }
                dismiss();
                break;
            case R.id.ll_type_record_trans:
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, 2);
                }

                dismiss();
                break;
            case R.id.ll_type_recrod_only:
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, 3);
                }
                dismiss();

                break;
        }

    }

}
