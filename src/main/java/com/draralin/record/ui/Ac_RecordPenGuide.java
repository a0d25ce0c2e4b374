/*
 * Guides the user to turn Bluetooth on before the device search. initView starts a poll on a
 * Handler that checks once a second. As soon as the default adapter reports enabled, the poll
 * opens Ac_Ble_Discover and finishes this page. The settings row opens a dialog whose sure button
 * just closes it and whose false button turns Bluetooth on, which the next poll then notices.
 */
package com.draralin.record.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.widget.dialog.DialogSureFalse;

/**
 * 引导配对页面。
 */
public class Ac_RecordPenGuide extends BaseActivity {

    /**
     * Created with the looper of the thread that builds the activity, so the polling runs on the
     * main thread.
     */
    Handler handler = new Handler();


    /**
     * 显示蓝牙没打开时候的提示框
     */
    private void showGoToSettingDialog() {
        final DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(getString(R.string.text_record_search_open_go_to_set_dialog_content));
        dialog.getSureText().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn));
        // The sure text only closes the dialog. The false text carries the enabling action, as the
        // listeners below show.
        dialog.getFalseText().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn_open_ble));
        //取消
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        //打开
        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                dialog.cancel();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // On a device with no Bluetooth adapter this is null, and the click only closes
                // the dialog.
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        adapter.enable();//打开手机蓝牙（需要权限：BLUETOOTH_ADMIN）
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 判断蓝牙是否打开
     */
    public boolean isBluetoothEnabled() {
        // Returns false both when there is no adapter and when it is switched off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()) {
                return true;
            }
        }
        //否则返回
        return false;
    }


    @OnClick({R.id.ivClose, R.id.rlGoSetting})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            this.finish();

        } else if (id == R.id.rlGoSetting) {

            showGoToSettingDialog();
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_search_guide;
    }

    @Override
    public void initView() {

        waitForBluetoothEnabled();
    }

    @Override
    public void initData() {

    }


    /**
     * 每秒检查一次蓝牙是否已打开，打开后进入搜索页面
     */
    public void waitForBluetoothEnabled() {
        // Each run schedules at most one next run. A single call keeps one chain going until the
        // page is finishing or Bluetooth is on. Calling this again starts a second chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //页面已关闭时停止检查
                if (isFinishing()) {
                    return;
                }
                if (isBluetoothEnabled()) {

                    //跳转到搜索页面
                    Intent intent = new Intent(activity, Ac_Ble_Discover.class);
                    startActivity(intent);
                    finish();//结束当前的页面

                } else {
                    waitForBluetoothEnabled();
                }
            }
        }, 1000);
    }


}
