/*
 * Shows a translation conversation as chat rows. Each item is drawn in either the left or the
 * right bubble, chosen by isLeft, and the other bubble is hidden. Both bubbles show the translated
 * text with the original content beneath, and a tap on the visible bubble passes the row's
 * position to the listener's onItemLongClick.
 */
package com.draralin.record.adapter;

import android.view.View;

import com.draralin.record.R;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.model.TransLateModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VoiceTranslatorAdapter extends BaseQuickAdapter<TransLateModel, BaseViewHolder> {
    private CustomItemClickListener clickListener;

    public VoiceTranslatorAdapter(List<TransLateModel> data, CustomItemClickListener clickListener) {
        super(R.layout.item_translate, data);
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, TransLateModel item) {
        // Both visibilities are set in each branch because holders are recycled; a row last bound
        // to the other side would otherwise keep both bubbles showing.
        if (item.isLeft()) {
            helper.getView(R.id.layRight).setVisibility(View.GONE);
            helper.getView(R.id.layLeft).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_chatTrans, item.getTransContent());
            helper.setText(R.id.tv_chatcontent, item.getContent());
            // A new listener is attached on every bind and replaces the one left from the holder's
            // earlier item.
            helper.getView(R.id.layLeft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(view,helper.getLayoutPosition());
                    }
                }
            });
        } else {
            helper.getView(R.id.layRight).setVisibility(View.VISIBLE);
            helper.getView(R.id.layLeft).setVisibility(View.GONE);
            helper.setText(R.id.tv_chatTransRight, item.getTransContent());
            helper.setText(R.id.tv_chatcontentRight, item.getContent());
            helper.getView(R.id.layRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it matches the row's current
                    // place in the list.
                    if (clickListener != null) {
                        clickListener.onItemLongClick(view,helper.getLayoutPosition());
                    }
                }
            });
        }
    }



}
