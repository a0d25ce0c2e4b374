/*
 * Public options read by setupToolbar; by default the bar is white, has an empty title and shows
 * the ic_back back icon.
 */
package com.draralin.record.core;

import com.draralin.record.R;

public class ToolBarOptions {
    public String title = "";
    public String rightText;
    public int titleRes = 0;//注意res和text只能有一个生效 text的优先级更高
    public int logoRes;
    public int backIconRes = R.mipmap.ic_back;
    public boolean showBack = true;
    public int backgroundColorRes = R.color.white;

    public ToolBarOptions() {
    }

    public ToolBarOptions(String title) {
        this.title = title;
    }
}
