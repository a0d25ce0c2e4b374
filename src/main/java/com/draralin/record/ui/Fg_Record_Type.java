/*
 * Shows the recording-mode chooser: the user's remaining minutes, three entries that each open a
 * recording screen once a Bluetooth pen is connected, and a recharge entry. Before opening its
 * screen, each recording entry stores its record type and a manual start mode in the cySpName
 * preferences. Without a connection, a dialog sends the user to device discovery or to the pen
 * guide, depending on whether Bluetooth is on. onReload shows the minutes and registers a receiver
 * for ACTION_USER_INFO_MODIFY that redraws them; onDestroy unregisters it.
 */
package com.draralin.record.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.core.BaseFragment;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fg_Record_Type extends BaseFragment {
    @BindView(R.id.tv_left_storage)
    TextView tv_left_storage;
    Handler handler = new Handler(Looper.getMainLooper());
    ExecutorService executor = Executors.newCachedThreadPool();

    private void updateRemainingTime() {
        // Does nothing when no user is set, so the label keeps its previous text.
        if(MyApp.currentUser != null) {
            // Posting queues the update on the main thread, and waits for the view to be attached
            // if it is not yet.
            tv_left_storage.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division turns the enable time into whole minutes and drops the
                    // remainder (150 gives 2, 59 gives 0), then the localized minutes suffix is
                    // appended.
                    tv_left_storage.setText(MyApp.currentUser.getEnableTimeLong().intValue()/60 + getString(R.string.text_recharge_minutes));
                }
            });
        }
    }


    /**
     * Builds a two-button prompt with its title hidden. The button from getSureText is labelled
     * cancel and only closes the dialog; the one from getFalseText is labelled OK and leads on
     * toward connecting.
     */
    private void showBleUnconnectDialog() {
        DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText().setText(getString(R.string.text_ble_unconnect_tips));
        dialog.getSureText().setText(getString(R.string.text_cancel));
        dialog.getFalseText().setText(getString(R.string.text_ok));
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Bluetooth on opens device discovery; Bluetooth off, or no adapter at all, opens
                // the pen guide.
                if (isBluetoothEnabled()){
                    startActivity(new Intent(activity, Ac_Ble_Discover.class));
                }
                else {
                    startActivity(new Intent(activity, Ac_RecordPenGuide.class));
                }
            }
        });
        dialog.show();
    }


    @OnClick()
    public void onClick(View view) {
        // Clear the recognized and translated text before handling any button
        DeviceService.recognizedText = "";
        DeviceService.translatedText = "";

        switch (view.getId()) {
            case R.id.ll_type_tongchuan:
                // Preferences are written only when connected, so the stored record type changes
                // only when its screen is actually opened; the three entries store 1, 2 and 3.
                if (DeviceService.isBleConnected()){
                    // record type 1: simultaneous interpretation
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 1);
                    // recording is started manually
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    startActivity(new Intent(activity, Ac_Interpretation.class));
                }
                else{
                    showBleUnconnectDialog();
                }
                break;
            case R.id.ll_type_recrod_only:
                if (DeviceService.isBleConnected()){
                    // record type 2: recording only
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 2);
                    // recording is started manually
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    startActivity(new Intent(activity, Ac_RecordingOnly.class));
                }
                else{
                    showBleUnconnectDialog();
                }
                break;
            case R.id.ll_type_record_trans:
                if (DeviceService.isBleConnected()){
                    // record type 3: recording with transcription
                    SharedPreferencesUtil.putInt("cySpName", "SP_BLE_RECORD_TYPE", 3);
                    // recording is started manually
                    SharedPreferencesUtil.putString("cySpName", "SP_BLE_RECORD_CLICK_TYPE", "SP_BLE_RECORD_CLICK_TYPE_MANUAL");
                    startActivity(new Intent(activity, Ac_Recording.class));
                }
                else{
                    showBleUnconnectDialog();
                }

                break;
            // Recharge opens without checking the Bluetooth connection.
            case R.id.ll_purchase_trans_cards:
                startActivity(new Intent(activity, Ac_Recharge.class));
                break;
            default:
                break;
        }
    }

    public boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts as disabled
        // here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onFirstHide() {

    }

    @Override
    public void onReload() {
        // Each reload redraws the minutes and then creates and registers a receiver.
        registerUserReceiver();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_record_type;
    }

    NewTransReciver transReceiver;

    protected void registerUserReceiver() {
        updateRemainingTime();

        transReceiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_USER_INFO_MODIFY");
        // Only ACTION_USER_INFO_MODIFY is filtered. Registration goes through the fragment's
        // broadcastManager, the same one onDestroy uses to unregister.
        broadcastManager.registerReceiver(transReceiver, intentFilter);
    }

    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("Fg_Record_Type", "Action=" + intent.getAction());
            if ("ACTION_USER_INFO_MODIFY".equals(intent.getAction())) {
                refreshUserInfo(Fg_Record_Type.this);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver held in transReceiver, which is the one from the latest
        // registerUserReceiver call.
        broadcastManager.unregisterReceiver(transReceiver);

    }

    /**
     * Redraws the remaining minutes of the given fragment; the receiver passes in its outer
     * instance.
     */
    static void refreshUserInfo(Fg_Record_Type fg_record_type) {
        fg_record_type.updateRemainingTime();
    }
}
