// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): adding a TitleBar to a page.
package com.xuexiang.xui.widget.actionbar;

import android.view.View;
import android.view.ViewGroup;

public class TitleUtils {

    /** Puts a TitleBar with the title and back action at the top (index 0) of the view group. */
    public static TitleBar addTitleBarDynamic(ViewGroup viewGroup, String title, View.OnClickListener leftListener) {
        TitleBar titleBar = new TitleBar(viewGroup.getContext()).setTitle(title).setLeftClickListener(leftListener);
        viewGroup.addView(titleBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return titleBar;
    }
}
