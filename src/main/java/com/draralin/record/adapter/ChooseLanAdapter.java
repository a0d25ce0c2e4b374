/*
 * Lists app language codes, names each language in itself through the platform's Locale, and ticks
 * the selected one. Its Holder and newRow are shared with ChangeTransLanAdapter, so a change to
 * the row layout changes both lists.
 */
package com.draralin.record.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.model.LanguageModel;

import java.util.List;
import java.util.Locale;

/**
 * The app languages (codes such as "zh_CN"), each shown in its own language; the current one is
 * ticked. A tap reports through onItemLongClick, as the other language lists do.
 */
public class ChooseLanAdapter extends RecyclerView.Adapter<ChooseLanAdapter.Holder> {
    private final List<LanguageModel> languages;
    private final CustomItemClickListener clickListener;

    public ChooseLanAdapter(List<LanguageModel> languages, CustomItemClickListener clickListener) {
        this.languages = languages;
        this.clickListener = clickListener;
    }

    /**
     * Holds the name and tick views of a row made by newRow.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView ivFlag;

        Holder(LinearLayout row) {
            super(row);
            // Children are found by index, so this depends on newRow adding the name first and the
            // tick second.
            tvName = (TextView) row.getChildAt(0);
            ivFlag = (TextView) row.getChildAt(1);
        }
    }

    /**
     * Builds a row 52 dp high with 16 dp side padding; at density 3 that is 156 px high with 48 px
     * padding. The name takes the remaining width through weight 1.
     */
    static LinearLayout newRow(ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        TextView name = new TextView(parent.getContext());
        name.setTextSize(16);
        name.setTextColor(Color.DKGRAY);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView flag = new TextView(parent.getContext());
        // The tick is a blue check mark character, hidden or shown per row rather than removed.
        flag.setText("\u2713");
        flag.setTextSize(18);
        flag.setTextColor(0xFF2196F3);
        row.addView(flag);
        return row;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(newRow(parent));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        LanguageModel model = languages.get(position);
        // A code such as "zh_CN" splits into language "zh" and country "CN"; a code without an
        // underscore, such as "en", gives a language-only locale.
        String[] parts = model.getLanguageName().split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // Using the same locale as the display locale names each language in itself, so a row is
        // readable by its own speakers whatever language the app shows now.
        holder.tvName.setText(locale.getDisplayLanguage(locale));
        holder.ivFlag.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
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
