/*
 * Shows the logged-in user's transfer records as rows of name, begin and end time, duration and
 * status. initData sets the toolbar title and calls loadTransferRecords. That method sends the
 * saved user id to the transfer query endpoint. When the result code is 1 and the list is not
 * empty, it posts a task that hides the empty-state view and appends one row per record. Only the
 * last row shows its bottom view. A missing user id stops the method before any request. Any other
 * outcome adds no rows and leaves the empty-state view as the layout sets it.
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
import com.draralin.record.model.RecordTransferVo;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/*
 * 转写记录
 * */
public class Ac_RecordTransfer extends BaseActivity {

    /**
     * Rows are appended here and nothing in this class clears earlier ones.
     */
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    /**
     * Hidden only when a non-empty list arrives; this class never shows it again.
     */
    @BindView(R.id.ll_no_record)
    LinearLayout ll_no_record;

    /**
     * 渲染：转写记录页面
     */
    protected void initTransferPage() {

        /*加载页头*/
        ToolBarOptions toolBarOptions = new ToolBarOptions(getString(R.string.trans_record));
        // The title is set before the request, so it shows while records load.
        initToolbar(toolBarOptions);

        //加载转写记录
        /*调用接口*/
        loadTransferRecords();
    }


    /**
     * 获取：转写记录
     */
    void loadTransferRecords() {

        //读取登录用户id
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        // A null or empty saved id returns before any request, leaving the empty-state view in
        // place.
        if (userId == null || "".equals(userId)) {
            return;
        }
        //放入map集合
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        //转写记录列表的解析类型
        Type type = new TypeToken<BaseListModel<RecordTransferVo>>() {
        }.getType();
        // The TypeToken keeps the element type, so items are parsed as RecordTransferVo. Only
        // onListLoaded acts. The error callbacks are empty.
        MyHttpUtils.requestList(activity, type, UrlCenter.transferQueryUrl, params, new BaseViewList() {
            @Override
            public void onListLoaded(int statusCode, BaseListModel result) {

                //返回值不为null的情况时
                if (result != null) {
                    LogUtils.debug("Ac_RecordTransfer", result.toString());
                    //判断返回码是否为1为成功
                    if (result.getResultCode() == 1) {

                        // The try covers reading the list and posting the task. Exceptions inside
                        // the posted Runnable are thrown later, outside it.
                        try {
                            final List<RecordTransferVo> list = result.getData();
                            if (list != null && list.size() > 0) {

                                // View.post runs the row building on the main thread whatever
                                // thread delivered the callback.
                                ll_container.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_no_record.setVisibility(View.GONE);

                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        // One LayoutParams, full width with height from content,
                                        // is reused for every row.
                                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        for (int i = 0; i < list.size(); i++) {
                                            RecordTransferVo vo = list.get(i);
                                            // Inflated with a null parent, so the params1 passed
                                            // to addView set the row size.
                                            View view = inflater.inflate(R.layout.item_record_transfer3, null);
                                            TextView tvName = (TextView) view.findViewById(R.id.tvName);
                                            TextView tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
                                            TextView tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
                                            TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
                                            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

                                            // Only the last index shows viewBottom. For a list of
                                            // 3 records, only i == 2 shows it.
                                            if (i == list.size() - 1) {
                                                View viewBottom = view.findViewById(R.id.viewBottom);
                                                viewBottom.setVisibility(View.VISIBLE);
                                            }

                                            tvName.setText(vo.getName());
                                            // The begin time goes straight to formatTime. The end
                                            // time below is checked for null or empty first.
                                            tvBeginTime.setText(StringUtils.formatTime(vo.getBeginTime()));
                                            // A null or empty end time shows as blank text; any
                                            // other value is formatted.
                                            if (vo.getEndTime() == null || "".equals(vo.getEndTime())) {
                                                tvEndTime.setText("");
                                            } else {
                                                tvEndTime.setText(StringUtils.formatTime(vo.getEndTime()));
                                            }
                                            // The duration value is turned into display text by
                                            // StringUtils.formatDuration.
                                            tvDuration.setText(StringUtils.formatDuration(vo.getDuration()));
                                            // The status-0 text is the default, so any status
                                            // other than 1 or 2 (3 or -1, for example) shows the
                                            // same text as 0.
                                            String status2 = getString(R.string.text_record_transfer_status_0);
                                            if (vo.getStatus() == 0) {
                                                status2 = getString(R.string.text_record_transfer_status_0);
                                            } else if (vo.getStatus() == 1) {
                                                status2 = getString(R.string.text_record_transfer_status_1);
                                            } else if (vo.getStatus() == 2) {
                                                status2 = getString(R.string.text_record_transfer_status_2);
                                            }
                                            tvStatus.setText(status2);

                                            ll_container.addView(view, params1);
                                        }

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Failures while reading the list or posting the task are logged with
                            // this activity's tag, and no rows are added.
                            LogUtils.error("Ac_RecordTransfer", "queryTransferListByUserId", e);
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



    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_transfer;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

        // Page entry: toolbar first, then the record request.
        initTransferPage();
    }


}
