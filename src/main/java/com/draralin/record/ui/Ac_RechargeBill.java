/*
 * Shows the logged-in user's recharge bills as a list of rows. initData sets the toolbar title,
 * then calls loadRechargeHistory. That method reads the saved user id and sends it to the recharge
 * history endpoint. When the result code is 1 and the list is not empty, it posts a task to the
 * container that hides the empty-state view and adds one inflated row per bill. A missing user id
 * stops the method before any request. A null result, another code or an empty list adds no rows,
 * and the empty-state view stays as the layout sets it.
 */
package com.draralin.record.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.model.RechargeBill;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/*
 * 充值账单
 * */
public class Ac_RechargeBill extends BaseActivity {

    /**
     * Rows are only ever appended here and nothing in this class removes them, so each load adds
     * its rows after any already present.
     */
    @BindView(R.id.ll_container)
    LinearLayout ll_container;//账单容器
    /**
     * Empty-state view: hidden only when a non-empty list arrives, and never shown again by this
     * class.
     */
    @BindView(R.id.ll_no_record)
    LinearLayout ll_no_record;

    /**
     * 获取：充值账单历史
     */
    void loadRechargeHistory() {
        //要放入map集合用的
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        // A null or empty saved user id ends the method before any request is sent, so the page
        // keeps its empty-state view.
        if (userId == null || "".equals(userId)) {
            return;
        }
        // The request carries a single key, userId, holding the saved login id.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        //RechargeBill列表的解析类型
        Type type = new TypeToken<BaseListModel<RechargeBill>>() {
        }.getType();
        // The TypeToken keeps the generic element type, so the list items are parsed as
        // RechargeBill. Only onListLoaded acts. The error callbacks are empty.
        MyHttpUtils.requestList(activity, type, UrlCenter.rechargeHistoryUrl, params, new BaseViewList() {
            @Override
            public void onListLoaded(int statusCode, BaseListModel result) {

                //返回值不为null的情况时
                if (result != null) {
                    LogUtils.debug("Ac_RechargeBill", result.toString());
                    //判断返回码是否为1为成功
                    if (result.getResultCode() == 1) {

                        // The try covers reading the data and posting the task. Exceptions thrown
                        // later inside the posted Runnable run outside it.
                        try {
                            final List<RechargeBill> list = result.getData();
                            if (list != null && list.size() > 0) {

                                // View.post queues the row building on the main thread, so views
                                // are only touched there whatever thread delivers this callback.
                                ll_container.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_no_record.setVisibility(View.GONE);

                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        // One LayoutParams object is shared by every row: full
                                        // container width, height taken from the row's content.
                                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        for (int i = 0; i < list.size(); i++) {
                                            RechargeBill vo = list.get(i);
                                            // Inflating with a null parent drops the item root's
                                            // own layout params, so the params1 passed to addView
                                            // decide the row size.
                                            View view = inflater.inflate(R.layout.item_recharge_bill, null);
                                            TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                                            TextView tvTimeLong = (TextView) view.findViewById(R.id.tvTimeLong);
                                            TextView tvShowPrice = (TextView) view.findViewById(R.id.tvShowPrice);
                                            TextView tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
                                            tvProductName.setText(vo.getProductName());
                                            // The bill's time length goes through
                                            // StringUtils.toHours, is made a string, passes
                                            // through formatNumber, and then gets the hour unit
                                            // string appended.
                                            tvTimeLong.setText(StringUtils.formatNumber(StringUtils.toHours(vo.getTimeLong()) + "")
                                                    + getString(R.string.hour));
                                            tvShowPrice.setText(vo.getShowPrice());
                                            // If formatTime throws on this createTime, the field
                                            // keeps its layout text and the row is still added.
                                            try {
                                                tvCreateTime.setText(StringUtils.formatTime(vo.getCreateTime()));
                                            } catch (Exception e) {
                                            }

                                            ll_container.addView(view, params1);
                                        }

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Failures while reading the list or posting the task are logged under
                            // this activity's tag, and no rows are added.
                            LogUtils.error("Ac_RechargeBill", "initRechargeHistory", e);
                        }
                    }
                }
            }

            @Override
            public void onNetworkError(int statusCode) {
            }

            @Override
            public void onListError(int statusCode) {
            }

            @Override
            public void onListNetworkError(int statusCode) {
            }

        }, 0);
    }


    /**
     * 渲染：充值历史页面
     */
    protected void initRechargeBillPage() {

        /*加载页头*/
        ToolBarOptions toolBarOptions = new ToolBarOptions(getString(R.string.text_timelong_car_recharge_history));
        // The toolbar is set before the request goes out, so the title shows while the list loads.
        initToolbar(toolBarOptions);

        loadRechargeHistory();//获取：充值账单历史
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_recharge_bill;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

        // Entry point of the page: the toolbar first, then the history request.
        initRechargeBillPage();
    }


}
