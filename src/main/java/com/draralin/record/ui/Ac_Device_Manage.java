/*
 * Shows details of the connected recording device (battery, name, serial, version, storage, light
 * switch) read from shared preferences, and lets the user rename, disconnect or unbind it.
 * initData fills the views once and registers a receiver; each ACTION_RECORD_PEN_DEVICE_REFRESH
 * broadcast makes the receiver re-read the same keys and redraw, so the screen shows whatever
 * other code last stored there, not values fetched from the device. The light switch sends a byte
 * command through DeviceService. Unbinding posts to the server and, on success, disconnects BLE,
 * clears the stored MAC address and closes the screen.
 */
package com.draralin.record.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.actions.voicebletest.utils.HexString;
import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.draralin.record.widget.dialog.DialogSureFalse;
import com.ble.BleController;
import com.google.gson.reflect.TypeToken;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Ac_Device_Manage extends BaseActivity {
    /**
     * Created and registered in initData and unregistered in onDestroy, so it lives exactly as
     * long as the screen.
     */
    NewTransReciver transReciver;
    /**
     * Looked up with findViewById in initData instead of through an annotation; it is the light
     * on/off switch.
     */
    SuperTextView  switchLight;

    /**
     * Left empty; all view setup happens in initData.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        tv_title.setText(R.string.text_record_manage_title);

        // Falls back to 50 when no battery level is stored, so a fresh state shows 50% with the 50
        // icon; the refresh receiver uses 0 instead.
        int bat = SharedPreferencesUtil.getInt("cySpName", "SP_BLE_GET_DEVICE_BATTERY",
                50);
        tvBat.setText(bat + "%");
        // If bat is above 100 no branch below matches, and tvBat keeps whatever compound drawable
        // it already had.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_battery_50);
        // Bounds are fixed in pixels (left 2, top 2, right 82, bottom 62, an 80 by 60 box);
        // setCompoundDrawables draws nothing sensible without bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds.
        drawable.setBounds(2, 2, 82, 62);
        // Each branch picks the icon for the ten-point band below its limit: bat = 45 fails < 20,
        // < 30 and < 40 and matches < 50, showing ic_battery_40. Anything below 20, negatives
        // included, shows ic_battery_10, and only exactly 100 shows ic_battery_100.
        if (bat < 20) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_10);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 30) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_20);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 40) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_30);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 50) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_40);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 60) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_50);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 70) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_60);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 80) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_70);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 90) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_80);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat < 100) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_90);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        } else if (bat == 100) {
            drawable = getResources().getDrawable(R.drawable.ic_battery_100);
            drawable.setBounds(2, 2, 82, 62);
            tvBat.setCompoundDrawables(drawable, null, null, null);
        }

        String local_name = SharedPreferencesUtil.getString("cySpName",
                "SP_BLE_RECORD_EXTRA_BLE_NAME",
                "");
        // sn holds the stored MAC address at this point; the same variable is reused below for the
        // serial number.
        String sn = SharedPreferencesUtil.getString("cySpName",
                "SP_BLE_RECORD_EXTRA_MAC_ADDRESS",
                "");

        // a user-given name is stored per MAC address
        if (!"".equals(sn)) {
            // If no name was saved under this MAC's key, the BLE name read above is kept as the
            // default.
            local_name = SharedPreferencesUtil.getString("cySpName", "MacAddress_" + sn,
                    local_name);
        }
        tvName.setText(local_name);
        // Tapping the name opens the rename dialog prefilled with the current text;
        // setOnClickListener replaces any click listener already on tvName.
        tvName.setOnClickListener((v) -> {
            showNameEditDialog(tvName.getText().toString());
        });

        sn = SharedPreferencesUtil.getString("cySpName",
                "SP_BLE_DEVICE_SN",
                "");
        tvSn.setText(sn.trim());
        String version = SharedPreferencesUtil.getString("cySpName",
                "SP_BLE_GET_DEVICE_VERSION",
                "");
        tvVersion.setText(version);
        switchLight = (SuperTextView) findViewById(R.id.tv_switch_light);
        // The stored flag is written back unchanged, and the switch is set before its listener is
        // attached below, so restoring the state sends no command to the device.
        if (SharedPreferencesUtil.getBoolean("cySpName",
                "SP_BLE_GET_DEVICE_LIGHT",
                false)) {
            SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_GET_DEVICE_LIGHT", true);
            switchLight.setSwitchIsChecked(true);
        } else {
            SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_GET_DEVICE_LIGHT", false);
            switchLight.setSwitchIsChecked(false);
        }

        // 设置开关按钮点击监听器
        switchLight.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved even with no device connected, but the command only goes out
                // if BLE is connected at the moment of the toggle.
                SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_GET_DEVICE_LIGHT",
                        isChecked);
                // send the light setting to the connected device
                if (DeviceService.isBleConnected()) {
                    // Each state sends its own fixed hex command, turned into bytes by
                    // HexString.hexToBytes.
                    if (isChecked) {
                        DeviceService.getInstance2()
                                .sendBytesToDevice(HexString.hexToBytes("55AA021800"));
                    } else {
                        DeviceService.getInstance2()
                                .sendBytesToDevice(HexString.hexToBytes("55AA021801"));
                    }
                }
            }
        });

        // Both sizes default to 0, so a device that never reported memory shows "0 MB/0 MB";
        // surplus 512 and total 1024 give "512 MB/1024 MB".
        int surplus = SharedPreferencesUtil.getInt("cySpName",
                "SP_BLE_GET_DEVICE_MEMORY_SIZE_SURPLUS",
                0);

        int total = SharedPreferencesUtil.getInt("cySpName",
                "SP_BLE_GET_DEVICE_MEMORY_SIZE_TOTAL",
                0);

        String space = surplus + " MB/" + total + " MB";
        tvSpace.setText(space);

        // Registered through localBroadcastManager and unregistered in onDestroy, so refresh
        // broadcasts only reach the views while this screen exists.
        transReciver = new NewTransReciver();
        IntentFilter intentFilterTransproc = new IntentFilter();
        intentFilterTransproc.addAction("ACTION_RECORD_PEN_DEVICE_REFRESH");
        localBroadcastManager.registerReceiver(transReciver, intentFilterTransproc);
    }

    /**
     * Redraws every field initData set, except the light switch, from the same preference keys, so
     * a refresh shows the same data as the first display.
     */
    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RECORD_PEN_DEVICE_REFRESH".equals(intent.getAction())) {
                // Unlike initData, a missing battery level defaults to 0 here, which falls in the
                // lowest band and shows ic_battery_10.
                int bat = SharedPreferencesUtil.getInt("cySpName",
                        "SP_BLE_GET_DEVICE_BATTERY",
                        0);
                tvBat.setText(bat + "%");
                int value = bat;
                try {
                    value = Integer.valueOf(bat);
                } catch (Exception e) {

                }

                Drawable drawable = getResources().getDrawable(R.drawable.ic_battery_50);
                drawable.setBounds(2, 2, 82, 62);
                // Same bands as in initData: value = 72 matches < 80 and shows ic_battery_70;
                // above 100 no icon is set.
                if (value < 20) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_10);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 30) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_20);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 40) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_30);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 50) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_40);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 60) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_50);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 70) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_60);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 80) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_70);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 90) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_80);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value < 100) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_90);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                } else if (value == 100) {
                    drawable = getResources().getDrawable(R.drawable.ic_battery_100);
                    drawable.setBounds(2, 2, 82, 62);
                    tvBat.setCompoundDrawables(drawable, null, null, null);
                }

                // Here sn is the device serial shown in tvSn, while the MAC is read into its own
                // variable and only forms the name key.
                String sn = SharedPreferencesUtil.getString("cySpName",
                        "SP_BLE_DEVICE_SN",
                        "");
                // Shows the per-MAC name read as in initData, else the stored BLE name.
                String local_name = SharedPreferencesUtil.getString("cySpName",
                        "SP_BLE_RECORD_EXTRA_BLE_NAME",
                        "");
                String mac = SharedPreferencesUtil.getString("cySpName",
                        "SP_BLE_RECORD_EXTRA_MAC_ADDRESS",
                        "");
                if (!"".equals(mac)) {
                    local_name = SharedPreferencesUtil.getString("cySpName", "MacAddress_" + mac,
                            local_name);
                }
                tvName.setText(local_name);
                tvSn.setText(sn.trim());
                String version = SharedPreferencesUtil.getString("cySpName",
                        "SP_BLE_GET_DEVICE_VERSION",
                        "");
                tvVersion.setText(version);

                int surplus = SharedPreferencesUtil.getInt("cySpName",
                        "SP_BLE_GET_DEVICE_MEMORY_SIZE_SURPLUS",
                        0);

                int total = SharedPreferencesUtil.getInt("cySpName",
                        "SP_BLE_GET_DEVICE_MEMORY_SIZE_TOTAL",
                        0);

                String space = surplus + " MB/" + total + " MB";
                tvSpace.setText(space);
            }
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        // Layout for this screen; every id bound in the ViewBinding must exist in it or binding
        // fails.
        return R.layout.ac_record_manage;
    }

    /**
     * Only disconnect, unbind and back act here; taps on the other listed ids reach this method,
     * match no case and do nothing.
     */
    @OnClick({R.id.tvName, R.id.tvVersion, R.id.tvSpace, R.id.tvUnBind, R.id.tvDisConnect,
            R.id.llBitRate, R.id.llPlace, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDisConnect:
                showDisconnectDialog();
                break;
            case R.id.tvUnBind:
                unbindDevice();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Filled by Ac_Device_Manage_ViewBinding and set to null by its unbind, so these must not be
     * touched after unbinding.
     */
    @BindView(R.id.tvBat)
    TextView tvBat;

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @BindView(R.id.tvSpace)
    TextView tvSpace;

    @BindView(R.id.tvBitRate)
    TextView tvBitRate;

    @BindView(R.id.tvPlace)
    TextView tvPlace;

    @BindView(R.id.tvSn)
    TextView tvSn;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Asks the server to unbind the device from the logged-in user, then disconnects and leaves
     * the screen if the server reports success.
     */
    void unbindDevice() {
        String userId = SharedPreferencesUtil.getString("cySpName",
                "login_user_id",
                "");
        // The serial number, not the stored MAC address, is what gets sent as macAddr.
        String sn = SharedPreferencesUtil.getString("cySpName", "SP_BLE_DEVICE_SN", "");

        // Gson type token that makes the reply parse as BaseModel<String>; the anonymous subclass
        // keeps the generic argument available at runtime.
        Type listTypeMachine = new TypeToken<BaseModel<String>>() {
        }.getType();

        HashMap<String, String> list = new HashMap<>();
        list.put("userId", userId);
        list.put("macAddr", sn);
        list.put("appType", "15");
        MyHttpUtils.requestString(activity, listTypeMachine, UrlCenter.unbindMacUrl, list, new BaseView() {
            @Override
            public void onDataLoaded(BaseModel baseModel, int flog) {
                if (baseModel != null) {
                    LogUtils.log("Ac_Device_Manage", baseModel.toString());
                    // Only a result code of 1 counts as success; any other code, a null model, a
                    // network error or a server error leaves the screen open with no message
                    // shown.
                    if (baseModel.getResultCode() == 1) {
                        ToastUtil.getInstance()
                                .showToast(activity, getString(R.string.text_unbind_sn_success));
                        // The flag is set whether or not BLE is connected; disconnect is only
                        // called when BleController reports a live connection.
                        DeviceService.bleConnectedFlag = true;
                        if (BleController.getInstance().isConnected()) {
                            DeviceService.bleConnectedFlag = true;
                            BleController.getInstance().disconnect();
                        }

                        // The stored MAC is cleared before the screen closes, so later reads of
                        // that key no longer return this device.
                        SharedPreferencesUtil.putString("cySpName",
                                "SP_BLE_RECORD_EXTRA_MAC_ADDRESS",
                                "");
                        finish();
                    }
                }
            }

            @Override
            public void onNetworkError(int i) {

            }

            @Override
            public void onError(int retcode, String method, int flog) {

            }
        }, 0);
    }

    /**
     * Opens an edit dialog prefilled with name; the new text is saved only when OK is tapped,
     * while Cancel just closes it.
     */
    private void showNameEditDialog(String name) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_text_edit, null);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        final EditText etTip = (EditText) dialog.findViewById(R.id.etTip);
        etTip.setText(name);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        etTip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a hardware Enter key event is consumed (true), so Enter doesn't add a line;
                // a null event, as sent for keyboard action buttons, returns false and gets
                // default handling.
                if (event == null) {
                    return false;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Surrounding whitespace is trimmed; an empty result is still saved and shown.
                String text = etTip.getText().toString().trim();
                // The name is saved under MacAddress_ plus the stored MAC, the key that initData
                // and the receiver read; if the MAC preference is absent, the BLE name is used in
                // the key instead.
                SharedPreferencesUtil.putString("cySpName",
                        "MacAddress_" + SharedPreferencesUtil.getString("cySpName",
                                "SP_BLE_RECORD_EXTRA_MAC_ADDRESS",
                                SharedPreferencesUtil.getString("cySpName",
                                        "SP_BLE_RECORD_EXTRA_BLE_NAME",
                                        "")),
                        text);
                tvName.setText(text);

            }
        });
        dialog.show();
    }

    /**
     * Confirms a disconnect. The labels cross over with the view names: the "sure" view shows the
     * cancel text and only closes, and the "false" view shows OK and disconnects.
     */
    private void showDisconnectDialog() {
        final DialogSureFalse dialog = new DialogSureFalse(activity);
        dialog.getTitleText().setVisibility(View.GONE);
        dialog.getContentText()
                .setText(getString(R.string.text_record_info_dialog_exit_confirm));
        dialog.getSureText().setText(getString(R.string.text_record_info_cancel));
        dialog.getFalseText().setText(getString(R.string.text_record_info_ok));
        dialog.getSureText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.getFalseText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // As in unbindDevice, the flag is set first, disconnect happens only if connected,
                // and the screen closes either way.
                DeviceService.bleConnectedFlag = true;
                if (BleController.getInstance().isConnected()) {
                    DeviceService.bleConnectedFlag = true;
                    BleController.getInstance().disconnect();
                }
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData, so later broadcasts no longer touch
        // this destroyed screen's views.
        localBroadcastManager.unregisterReceiver(transReciver);
    }
}
