/*
 * The same scan and selection as Ac_Ble_Discover with its own layout. The search hooks are left
 * empty, so the base class's Lottie animation is never started or stopped here.
 */
package com.draralin.record.ui;

import android.os.Bundle;

import com.draralin.record.R;
import com.draralin.record.widget.RippleImageView;

/**
 * 搜索录音笔页面（波纹样式）：与 Ac_Ble_Discover 相同的扫描与选择，没有刷新按钮和 Lottie 动画。
 */
public class Ac_Ble_Discover2 extends Ac_Ble_Discover {

    RippleImageView rippleImageView;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_ble_discover2;
    }

    @Override
    protected void onSearchStarted() {
    }

    @Override
    protected void onSearchStopped() {
    }
}
