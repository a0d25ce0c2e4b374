/*
 * Runs the general settings screen: it persists the auto-clear-record switch, opens sub-screens,
 * composes a feedback email, asks for confirmation before sending a clear-all command to the
 * device, and logs the user out. getLayoutId supplies the layout, and initData builds the toolbar
 * and the switch state. Clicks arrive through the bound onClick. Every preference read or written
 * here lives in the cySpName store.
 */
package com.draralin.record.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import io.flutter.embedding.android.FlutterActivity;

public class Ac_UserSeting extends BaseActivity {


    /**
     * Switch row whose checked state mirrors the SP_BLE_RECORD_IS_AUTO_CLEAR preference.
     */
    @BindView(R.id.tv_switch_auto_clear_record)
    SuperTextView tv_switch_auto_clear_record;

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        initSettingsView();

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_set;
    }

    /**
     * Opens the Flutter screen on the cached engine and stops the device service when an instance
     * exists. It then blanks the stored phone number and user id, drops the in-memory user, and
     * finishes this activity and the one MyApp tracks as current. An exception at any step skips
     * every step after it.
     */
    private void logoutAndExit() {
        try {
            Intent intent = FlutterActivity
                .withCachedEngine("my_engine_id")
                .build(activity);
            startActivity(intent);
            if (DeviceService.getInstance2() != null) {
                DeviceService.getInstance2().stopSelf();
            }
            // Empty strings are written rather than the keys being removed, so readers of these
            // keys see an empty value after logout.
            SharedPreferencesUtil.putString("cySpName", "loginPhoneNum", "");
            SharedPreferencesUtil.putString("cySpName", "login_user_id", "");
            MyApp.currentUser = null;
            finish();
            if (MyApp.currentActivity != null) {
                MyApp.currentActivity.finish();
            }
        } catch (Exception ex) {
        }
    }

    protected void initSettingsView() {
        ToolBarOptions toolBarOptions = new ToolBarOptions(getString(R.string.text_general_settings));
        initToolbar(toolBarOptions);
        // The stored flag (default false) is written back unchanged, so afterwards the key always
        // holds an explicit value; for example, with nothing stored, the switch shows off and
        // false is saved.
        if (true == SharedPreferencesUtil.getBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false)) {
            SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", true);
            tv_switch_auto_clear_record.setSwitchIsChecked(true);
        } else {
            SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
            tv_switch_auto_clear_record.setSwitchIsChecked(false);
        }
        // Set after the initial setSwitchIsChecked, so restoring the state above does not reach
        // this listener; every later toggle is saved at once.
        tv_switch_auto_clear_record.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", true);
                } else {
                    SharedPreferencesUtil.putBoolean("cySpName", "SP_BLE_RECORD_IS_AUTO_CLEAR", false);
                }
            }
        });
    }

    @OnClick({R.id.tv_about, R.id.tv_acount, R.id.tv_feedback, R.id.tv_exit, R.id.tv_clear_all_record, R.id.tv_language, R.id.tv_about_item_wiki})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about:
                startActivity(new Intent(activity, Ac_About.class));
                break;
            case R.id.tv_about_item_wiki:
                // The language defaults to en_US, and only zh_CN switches to the Chinese wiki URL;
                // Ac_WebView receives it with a title through the url and title extras.
                String lang = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                String rulUrl = SystemConfigConstant.ABOUT_WIKI_URL;
                if ("zh_CN".equals(lang)) {
                    rulUrl = SystemConfigConstant.ABOUT_WIKI_URL_ZH;
                }
                startActivity(new Intent(activity, Ac_WebView.class)
                    .putExtra("url", rulUrl).putExtra("title", getStringById(R.string.about_item_wiki)));
                break;
            case R.id.tv_acount:
                startActivity(new Intent(activity, Ac_MyBindMacAddr.class));
                break;
            case R.id.tv_language:
                startActivity(new Intent(activity, Ac_ChooseLang.class));
                break;
            case R.id.tv_feedback:
                //启动邮件
                Intent data = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI limits matches to email apps; the address comes
                // from the configuration constant and the subject from the feedback string.
                data.setData(Uri.fromParts("mailto", SystemConfigConstant.FEEDBACK_EMAIL, null));
                data.putExtra(Intent.EXTRA_SUBJECT, getStringById(R.string.text_feedback));
                startActivity(Intent.createChooser(data, getStringById(R.string.text_feedback)));
                break;
            case R.id.tv_clear_all_record:
                // Nothing reaches the device unless the user confirms; the no button only
                // dismisses the dialog.
                DialogLoader.getInstance().showConfirmDialog(
                    activity,
                    getString(R.string.text_clear_all_record_confirm),
                    getString(R.string.lab_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends the clear-all command text through the running device service
                            // after the dialog closes.
                            DeviceService.getInstance2().sendTextToDevice("A+DALL");
                        }
                    },
                    getString(R.string.lab_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                break;
            case R.id.tv_exit:
                logoutAndExit();
                break;
            default:
                break;
        }
    }
}
