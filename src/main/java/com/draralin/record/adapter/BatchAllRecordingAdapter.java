/*
 * Lists records for batch selection, each row built in code as a check box beside a name and a
 * time line. The list passed in is kept by reference, so addItems and the check marks set by the
 * rows change the caller's own list and its RecordMessage objects. A row tap toggles the box,
 * which marks the record and tells the optional checked-change listener before the click listener
 * hears of the tap.
 */
package com.draralin.record.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.DateUtils;

import java.util.List;

/**
 * The records of the batch screen, each with a check box that marks it (RecordMessage.checked).
 */
public class BatchAllRecordingAdapter extends RecyclerView.Adapter<BatchAllRecordingAdapter.Holder> {
    /**
     * Held, not copied: the caller sees every insertion and every checked flag set here.
     */
    private final List<RecordMessage> records;
    private final CustomItemClickListener clickListener;
    /**
     * Null until setCheckedChangeListener is called, and checked before each use.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public BatchAllRecordingAdapter(List<RecordMessage> records, CustomItemClickListener clickListener) {
        this.records = records;
        this.clickListener = clickListener;
    }

    /** Told after a record's check box changed (the record is already marked). */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Position must lie between 0 and the current size; equal to the size appends. For example,
     * three items at position 2 shift the old items from 2 onward down by three.
     */
    public void addItems(int position, List<RecordMessage> items) {
        records.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView tvName;
        final TextView tvTime;

        Holder(LinearLayout row, CheckBox checkBox, TextView tvName, TextView tvTime) {
            super(row);
            this.checkBox = checkBox;
            this.tvName = tvName;
            this.tvTime = tvTime;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are in dp scaled by density, e.g. 12 dp of padding is 24 px at density 2.
        float density = parent.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad, pad, pad);
        CheckBox checkBox = new CheckBox(parent.getContext());
        row.addView(checkBox);
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(parent.getContext());
        name.setTextSize(16);
        TextView time = new TextView(parent.getContext());
        time.setTextSize(12);
        texts.addView(name);
        texts.addView(time);
        // Zero width with weight 1 gives the text column all the width left after the check box.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new Holder(row, checkBox, name, time);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final RecordMessage record = records.get(position);
        holder.tvName.setText(record.getName());
        holder.tvTime.setText(record.getCreateTime() + "  " + DateUtils.formatSeconds((int) record.getSeconds()));
        // A recycled holder still carries the listener of the record it showed before; clearing it
        // first keeps setChecked from marking that earlier record or firing the callback on a mere
        // rebind.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(record.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The record is marked before the listener is told, so the listener can read the
                // new state from the list.
                record.setChecked(isChecked);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the check box listener above, so a row tap marks the record just
                // as a tap on the box does.
                holder.checkBox.toggle();
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
