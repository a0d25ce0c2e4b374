/*
 * Lists the device MAC addresses bound to MyApp.currentUser, one row each, and lets the user
 * unbind one after a yes/no confirm. On resultCode 1 it broadcasts ACTION_USER_INFO_REFERESH,
 * which Ac_Main's receiver answers by fetching the user again. It then disconnects the device
 * through DeviceService, toasts the server message and closes. An error or network error
 * broadcasts ACTION_RECORD_PEN_IMEI_CHECK_FAIL instead and leaves the screen open.
 */
package com.draralin.record.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.model.UserVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class Ac_MyBindMacAddr extends BaseActivity {

    @BindView(R.id.ll_container)
    LinearLayout ll_container;

    /**
     * Sets a two-line toolbar title, then adds one row per address. The list comes from whatever
     * user the last fetch stored, so a null user or a null or empty list leaves the container
     * empty.
     */
    protected void loadBindMacs() {
        this.initToolbar(new ToolBarOptions(getString(R.string.text_my_device) + "\n" + getString(R.string.text_my_bind_macaddr)));
        UserVo userVo = MyApp.currentUser;
        if (userVo != null) {
            List<String> bindMacs = userVo.getBindMacs();
            if (bindMacs != null && bindMacs.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // macAddr is final so each row's listeners capture and unbind their own address.
                for (final String macAddr : bindMacs) {
                    // Inflated without a parent; its layout params come from addView below, full
                    // width and wrapped height.
                    View view = inflater.inflate(R.layout.item_my_bind_macaddr, null);
                    SuperTextView contentView = (SuperTextView) view.findViewById(R.id.tv_content);
                    contentView.setLeftString(macAddr);
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Yes dismisses the dialog and unbinds; No only dismisses.
                            DialogLoader.getInstance().showConfirmDialog(activity, getString(R.string.text_unbind_mac_addr_confirm), getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    unbindMacAddr(macAddr);
                                }
                            }, getString(R.string.lab_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    ll_container.addView(view, params);
                }
            }
        }
    }

    /**
     * Sends the stored login id, an empty string if none is saved, with the address and appType
     * 15. The TypeToken gives Gson a BaseModel<String> to parse the reply into.
     */
    void unbindMacAddr(String macAddr) {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        Type type = new TypeToken<BaseModel<String>>() {
        }.getType();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("macAddr", macAddr);
        params.put("appType", "15");
        MyHttpUtils.a(
                activity,
                type,
                UrlCenter.unbindMacUrl, params, new BaseView() {
                    @Override
                    public void onDataLoaded(BaseModel model, int strId) {
                        if (model != null) {
                            LogUtils.log("Ac_MyBindMacAddr", model.toString());
                            // Only resultCode 1 acts; any other code logs the model and keeps the
                            // screen open, and a null model does nothing.
                            if (model.getResultCode() == 1) {
                                // The refresh goes out before finish so Ac_Main fetches the user,
                                // and with it the bound addresses, again after the unbind.
                                sendLocalAction("ACTION_USER_INFO_REFERESH");
                                DeviceService.getInstance2().disconnectDevice();
                                ToastUtil.getInstance().showToast(activity, model.getResultMessage());
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(int type, String errMsg, int errCode) {
                        // Both failure paths send the same local broadcast and do not close the
                        // screen.
                        Intent in = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                        localBroadcastManager.sendBroadcast(in);
                    }

                    @Override
                    public void onNetworkError(int code) {
                        Intent in = new Intent("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                        localBroadcastManager.sendBroadcast(in);
                    }
                }, 0);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_my_bind_macaddr;
    }

    @Override
    public void initView() {

    }

    /**
     * The rows are built once per screen; they are not rebuilt when MyApp.currentUser changes.
     */
    @Override
    public void initData() {
        loadBindMacs();
    }
}
