// Stand-in for XPage (com.xuexiang.xpage, JitPack only, not served): a page that lists simple text items.
package com.xuexiang.xpage.base;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class XPageSimpleListFragment extends XPageFragment {

    /** Fills the list's items. */
    protected abstract List<String> initSimpleData(List<String> lists);

    protected abstract void onItemClick(int position);

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                initSimpleData(new ArrayList<String>())));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        ((LinearLayout) getRootView()).addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initListeners() {
    }
}
