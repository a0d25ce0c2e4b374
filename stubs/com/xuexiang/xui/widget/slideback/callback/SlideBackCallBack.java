// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): what a slide-back gesture calls.
package com.xuexiang.xui.widget.slideback.callback;

public interface SlideBackCallBack {
    void onSlideBack();
}
