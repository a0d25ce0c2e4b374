/*
 * Generic ListView adapter base that serves items from the items list and treats a null list as
 * empty. Each new row is inflated from getLayoutId and tagged with a ViewHolder, and recycled rows
 * reuse their tag. The holder then goes to bindView for each position.
 */
package com.draralin.record.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    protected ArrayList<T> items; //数据集合

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // With a non-null list, a position out of range throws from ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //复用convertView
        if (convertView == null) {
            // The subclass must set context before the first row is drawn.
            convertView = View.inflate(context, getLayoutId(), null);
            // 创建一个ViewHolder
            ViewHolder holder = new ViewHolder(convertView);
            // 将holder绑定到convertView
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        return bindView(position, convertView, holder);
    }
    //用于返回一个Item的vieww
    public abstract View bindView(int position, View convertView, ViewHolder holder);
    public abstract int getLayoutId();
}
