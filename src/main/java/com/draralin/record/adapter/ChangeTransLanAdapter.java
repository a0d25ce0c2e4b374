/*
 * Shows recognition and translation languages with the row layout and holder of ChooseLanAdapter,
 * so both lists look alike and only the bound data differs.
 */
package com.draralin.record.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.model.BaiduLanModel;

import java.util.List;

/**
 * The recognition / translation languages by their shown name; the current one is ticked. A tap
 * reports through onItemLongClick, as TransLanPopupAdapter does.
 */
public class ChangeTransLanAdapter extends RecyclerView.Adapter<ChooseLanAdapter.Holder> {
    private final List<BaiduLanModel> languages;
    private final CustomItemClickListener clickListener;

    public ChangeTransLanAdapter(List<BaiduLanModel> languages, CustomItemClickListener clickListener) {
        this.languages = languages;
        this.clickListener = clickListener;
    }

    @Override
    public ChooseLanAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared row puts the name first and the tick second, the order the shared holder
        // reads them in.
        return new ChooseLanAdapter.Holder(ChooseLanAdapter.newRow(parent));
    }

    @Override
    public void onBindViewHolder(final ChooseLanAdapter.Holder holder, int position) {
        BaiduLanModel model = languages.get(position);
        holder.tvName.setText(model.getShowName());
        // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a row
        // is selected.
        holder.ivFlag.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read from the layout at tap time, so it matches the row even
                    // if items moved since binding.
                    clickListener.onItemLongClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
