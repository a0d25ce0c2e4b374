package com.draralin.record.ui;

import android.content.Intent;
import android.view.View;

import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.SharedPreferencesUtil;

/**
 * Long-press handler for the recording modes; a plain click does nothing.
 */
class Ac_Main$6 implements CustomItemClickListener {
    Ac_Main activity;

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Previous recognition and translation text is cleared on every long press, even when no
        // device is connected or the position matches no mode.
        DeviceService.recognizedText = "";
        DeviceService.translatedText = "";

        // Positions 1, 2 and 3 store record types 1, 3 and 2 respectively, and each opens its own
        // screen. Any other position does nothing more.
        switch (position) {
            case 1:
                // Without a BLE connection nothing is stored; the connect prompt is shown instead.
                if (DeviceService.isBleConnected()) {
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 1);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    Intent in = new Intent(activity, Ac_Interpretation.class);
                    activity.startActivity(in);
                } else {
                    Ac_Main.showUnconnectTips(activity);
                }

                break;

            case 2:
                if (DeviceService.isBleConnected()) {
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 3);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    Intent in = new Intent(activity, Ac_Recording.class);
                    activity.startActivity(in);
                } else {
                    Ac_Main.showUnconnectTips(activity);
                }
                break;

            case 3:
                if (DeviceService.isBleConnected()) {
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    Intent in = new Intent(activity, Ac_RecordingOnly.class);
                    activity.startActivity(in);
                } else {
                    Ac_Main.showUnconnectTips(activity);
                }
                break;

        }
    }

}
