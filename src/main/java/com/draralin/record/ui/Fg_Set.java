/*
 * Runs the account and settings tab. It shows the current user's name, avatar, and subscription
 * and purchased time with their dates and usage bars, and it turns clicks into navigation: other
 * screens, a feedback mail, a Flutter page or a web page. Opening pen settings while connected
 * sends three commands to the pen, from a worker thread and then the main handler, before opening
 * device management; without a connection it leads to discovery or the pen guide. A dialog picks
 * the Japanese recognition engine. onReload fills the views and registers a receiver for
 * ACTION_USER_INFO_MODIFY that refills them; onDestroy unregisters it.
 */
package com.draralin.record.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.actions.voicebletest.utils.HexString;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.core.BaseFragment;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.DateUtils;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.ResourcesUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import io.flutter.embedding.android.FlutterActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fg_Set extends BaseFragment {
    @BindView(R.id.iv_portrait2)
    RadiusImageView iv_portrait;

    @BindView(R.id.tv_userName)
    TextView tv_userName;

    @BindView(R.id.tv_left_duration_other)
    TextView tv_left_duration_other;

    @BindView(R.id.tv_left_duration_zh_en)
    TextView tv_left_duration_zh_en;

    @BindView(R.id.tvNextResetTime)
    TextView tvNextResetTime;

    @BindView(R.id.tvSubExpireTime)
    TextView tvSubExpireTime;

    @BindView(R.id.tvBuyExpireTime)
    TextView tvBuyExpireTime;

    @BindView(R.id.tvBuyExpireTimeTitle)
    TextView tvBuyExpireTimeTitle;

    @BindView(R.id.tvUseTimeLong)
    TextView tvUseTimeLong;

    @BindView(R.id.tvBuyUseTimeLong)
    TextView tvBuyUseTimeLong;

    @BindView(R.id.progress_sub)
    ProgressBar progress_sub;

    @BindView(R.id.progress_buy)
    ProgressBar progress_buy;

    @BindView(R.id.tvNickName)
    TextView tvNickName;

    @BindView(R.id.tvBuyNextResetTime)
    TextView tvBuyNextResetTime;


    private void updateUserInfo() {
        // Reads everything from MyApp.currentUser and does nothing when it is null.
        if(MyApp.currentUser != null) {
            // Falls back to the username when no nickname is set.
            if(MyApp.currentUser.getNickname() == null) {
                tv_userName.setText(MyApp.currentUser.getUsername());
            }
            else {
                tv_userName.setText(MyApp.currentUser.getNickname());
            }
            Log.e("Fg_Set", MyApp.currentUser.toString());

            // The dates, usage text and progress bars are filled only inside the Runnable posted
            // for a user with an avatar. With no avatar, the posted Runnable is empty and those
            // views keep their previous content.
            if(MyApp.currentUser.getAvatar()!=null) {
                tv_userName.post(new Runnable() {
                    @Override
                    public void run() {
                        // Glide crops the image to fill the view, shows a placeholder colour while
                        // loading, and caches both the source and the decoded image on disk.
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.color.color_f4)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // Only avatars that point at a bundled header image are loaded, and they
                        // come from a local drawable: "static/images/user_header_2.png" is
                        // stripped to the resource name "user_header_2". Any other avatar value
                        // leaves the image unchanged.
                        if (MyApp.currentUser.getAvatar().contains("static/images/user_header_")) {
                            String resName = MyApp.currentUser.getAvatar().replaceAll("static/images/", "").replaceAll(".png", "");
                            Glide.with(activity).load(activity.getDrawable(ResourcesUtils.getDrawableResId(activity, resName))).apply(options).into(iv_portrait);
                        }

                        // An exception while formatting or filling any of these views is logged
                        // and skips the rest of the updates in this block.
                        try {
                            tvNextResetTime.setText(DateUtils.formatDateTime(MyApp.currentUser.getSubNextResetTime()));
                            tvSubExpireTime.setText(DateUtils.formatDateTime(MyApp.currentUser.getSubExpireTime()));

                            if (MyApp.currentUser.getBuyExpireTime() == null)
                            {
                                // 没有购买到期时间时隐藏
                                tvBuyExpireTime.setVisibility(View.GONE);
                                tvBuyExpireTimeTitle.setVisibility(View.GONE);
                            }
                            else
                            {
                                // Both views are made visible again here, because an earlier
                                // update may have hidden them.
                                tvBuyExpireTime.setText(DateUtils.formatDateTime(MyApp.currentUser.getBuyExpireTime()));
                                tvBuyExpireTime.setVisibility(View.VISIBLE);
                                tvBuyExpireTimeTitle.setVisibility(View.VISIBLE);
                            }

                            // Usage text is used/total, each divided by 60 and truncated: values
                            // of 5400 and 7200 show "90/120".
                            tvUseTimeLong.setText((int)(MyApp.currentUser.getTimeLongSub() / 60) + "/" + (int)(MyApp.currentUser.getSumTimeLongSub() / 60));
                            tvBuyUseTimeLong.setText((int)(MyApp.currentUser.getTimeLongBuy() / 60) + "/" + (int)(MyApp.currentUser.getSumTimeLongBuy() / 60));
                            // A zero total would divide by zero, so the bar is set to 0 instead.
                            // Otherwise it shows the percentage used; for example, 5400*100/7200
                            // gives 75.
                            if (MyApp.currentUser.getSumTimeLongSub() != 0)
                            {
                                progress_sub.setProgress((int) (MyApp.currentUser.getTimeLongSub() * 100 / MyApp.currentUser.getSumTimeLongSub()));
                            }
                            else
                            {
                                progress_sub.setProgress(0);
                            }

                            // The purchased time follows the same zero guard and percentage rule.
                            if (MyApp.currentUser.getSumTimeLongBuy() != 0)
                            {
                                progress_buy.setProgress((int) (MyApp.currentUser.getTimeLongBuy() * 100 / MyApp.currentUser.getSumTimeLongBuy()));
                            }
                            else
                            {
                                progress_buy.setProgress(0);
                            }

                        } catch (Exception ex) {
                            LogUtils.error("Fg_Set", "initUserData", ex);
                        }
                    }
                });
            }
            else {
                tv_userName.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @OnClick()
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.ll_set_switch_language:
                // 언어 전환 버튼 방문안내
                startActivity(new Intent(activity, Ac_ChooseLang.class));
                break;
            case R.id.ll_set_recording_pen_settings:
                //녹음펜 설정 클릭 방문 안내
                openRecordingPenSettings();
                break;
            case R.id.ll_set_transcribe_records:
                // 전환 기록 선택 방문 안내
                startActivity(new Intent(activity, Ac_RecordTransfer.class));
                break;
            case R.id.ll_storage_usage:
                startActivity(new Intent(activity, Ac_CloudRecordFileList.class));
                break;
            // withCachedEngine expects a FlutterEngine stored in FlutterEngineCache under the id
            // "/my/data"; the Flutter activity looks it up when it starts.
            case R.id.ll_storage_usage_user:
                // 使用FlutterActivity
                intent = FlutterActivity.withCachedEngine("/my/data").build(activity);
                startActivity(intent);
                break;
            case R.id.ll_set_feedback:
                // 의견 과 제안 방문 안내
                Intent data = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto Uri offers only apps that handle mailto in the
                // chooser. The address comes from the config constant and the subject is prefilled
                // with the feedback text.
                data.setData(Uri.fromParts("mailto", SystemConfigConstant.FEEDBACK_EMAIL, null));
                data.putExtra(Intent.EXTRA_SUBJECT, getResString(R.string.text_feedback));
                startActivity(Intent.createChooser(data, getResString(R.string.text_feedback)));
                break;
            case R.id.ll_set_use_desc:
                // 사용 설명서 에 방문하는 안내
                openUseDesc();
                break;
            case R.id.ll_set_about:
                startActivity(new Intent(activity, Ac_About.class));
                break;
            case R.id.iv_portrait:
                // 계정 프로필 방문 안내
                startActivity(new Intent(activity, Ac_AcountModify.class));
                break;
            case R.id.tvNickName:
                // 계정 프로필 방문 안내
                startActivity(new Intent(activity, Ac_AcountModify.class));
                break;
            // The settings icon and the settings row share one case.
            case R.id.iv_setting:
            case R.id.ll_set_set:
                // 계정 설정 방문 안내
                startActivity(new Intent(activity, Ac_UserSeting.class));
                break;
            case R.id.purchase_trans_cards_btn: // 원안 변환 카드 구입
            case R.id.ll_purchase_trans_cards: // 원안 변환 카드 구입
                startActivity(new Intent(activity, Ac_Recharge.class));
                break;
            case R.id.purchase_record_btn:
            case R.id.ll_set_purchase_record:
                startActivity(new Intent(activity, Ac_RechargeBill.class));
                break;
            case R.id.trans_order_btn: // 전환 주문
                startActivity(new Intent(activity, Ac_RecordTransfer.class));
                break;

            case R.id.help_and_feedback_btn:
                // 고객센터 에 방문하는 안내
                startActivity(new Intent(activity, Ac_Feedback.class));
                break;
            case R.id.tv_about_item_lan:
                // 일본어 인식 엔진 선택
                showSpeechEngineDialog();
                break;
            case R.id.tv_about_item_wiki:
                // Wiki에 방문하는 안내입니다.
                String lang = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                String wikiUrl = SystemConfigConstant.WIKI_URL;
                if("zh_CN".equals(lang)) {
                    wikiUrl = SystemConfigConstant.WIKI_URL_ZH;
                }
                // The timestamp is joined with & or ? depending on whether the URL already has a
                // query, so each opening produces a different URL; a URL with no query becomes
                // url?currentTimeMillis=<now>.
                if (wikiUrl.contains("?")) {
                    wikiUrl += "&currentTimeMillis=" + System.currentTimeMillis();
                } else {
                    wikiUrl += "?currentTimeMillis=" + System.currentTimeMillis();
                }
                startActivity(new Intent(activity, Ac_WebView.class)
                        .putExtra("url", wikiUrl)
                        .putExtra("title", getResString(R.string.about_item_wiki)));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the usage guide with the same timestamp rule as the wiki entry, but also picks the
     * Japanese page for ja_JP. The title shown is still the wiki title.
     */
    private void openUseDesc() {
        String lang = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
        String descUrl = SystemConfigConstant.WIKI_URL;
        if("zh_CN".equals(lang)) {
            descUrl = SystemConfigConstant.WIKI_URL_ZH;
        }
        else if("ja_JP".equals(lang)) {
            descUrl = SystemConfigConstant.WIKI_URL_JA;
        }
        if(descUrl.contains("?")) {
            descUrl += "&currentTimeMillis=" + System.currentTimeMillis();
        }
        else {
            descUrl += "?currentTimeMillis=" + System.currentTimeMillis();
        }
        startActivity(new Intent(activity, Ac_WebView.class)
                .putExtra("url", descUrl)
                .putExtra("title", getResString(R.string.about_item_wiki)));
    }

    /**
     * After a screen is opened from this tab, a keyboard left open here is closed.
     */
    private void afterStartActivity() {
        hideKeyboard();
    }

    /**
     * Leads the user toward connecting a pen. Nothing happens when a service instance exists and
     * is connected; otherwise Bluetooth on opens discovery and Bluetooth off opens the pen guide.
     */
    private void openRecordingPen() {
        if (DeviceService.getInstance2() != null && DeviceService.isBleConnected()) {
            // already connected, nothing to do
        } else {
            if (isBluetoothEnabled()) {
                startActivity(new Intent(activity, Ac_Ble_Discover.class));
            } else {
                //녹음펜 가이드 페이지 방문
                startActivity(new Intent(activity, Ac_RecordPenGuide.class));
            }

        }
    }

    private void openRecordingPenSettings() {
        // When connected, the work goes to the executor so the first command is sent off the main
        // thread; when not connected, it falls back to openRecordingPen.
        if (DeviceService.isBleConnected()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The connection is checked again because the worker runs after the click. The
                    // three commands are sent only while not bleLinked, but the settings screen
                    // opens either way.
                    if (DeviceService.getInstance2() != null && DeviceService.isBleConnected() && !DeviceService.bleLinked) {
                        DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA010B"));
                        // The two follow-up commands are posted to the main handler with no delay,
                        // so they run on the main thread in post order, after the first command
                        // has been sent from the worker.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA0112"));
                            }
                        }, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceService.getInstance2().sendBytesToDevice(HexString.hexToBytes("55AA010E"));
                            }
                        }, 0);
                    }
                    // Device management opens 100 ms later on the main thread. It is queued behind
                    // any posted commands, so it runs after them.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(activity, Ac_Device_Manage.class));
                            afterStartActivity();
                        }
                    }, 100);


                }
            });
        } else {
            openRecordingPen();
        }
    }

    /**
     * Bound to the main looper, so Runnables posted to it can start activities and touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool that creates a thread whenever none is idle; it runs the device commands in
     * openRecordingPenSettings.
     */
    ExecutorService executor = Executors.newCachedThreadPool();


    // 打开日文识别引擎对话框
    private void showSpeechEngineDialog() {
        // List index maps to engine values "1", "2", "3", the jaAsrType recognition reads; the choice
        // is also saved to its setting, so refreshConfig() keeps it. Dismissing the dialog without a
        // choice leaves it unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择日文识别引擎");
        String[] items = {"微软","Ami","阿里云"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    SystemConfigConstant.jaAsrType = "1"; // 微软
                }
                else if (which == 1) {
                    SystemConfigConstant.jaAsrType = "2"; // Ami
                }
                else if (which == 2) {
                    SystemConfigConstant.jaAsrType = "3"; // 阿里云
                }
                SharedPreferencesUtil.putString("cySpName", "ja_asr_type", SystemConfigConstant.jaAsrType);
            }
        });
        builder.show();
    }

    private boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is treated as
        // disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onFirstHide() {

    }

    @Override
    public void onReload() {
        // Each reload refills the user views and registers a new receiver.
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
        return R.layout.fragment_user;
    }

    NewTransReciver transReceiver;

    protected void registerUserReceiver() {
        updateUserInfo();

        transReceiver = new NewTransReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_USER_INFO_MODIFY");
        // Registered through the fragment's broadcastManager for ACTION_USER_INFO_MODIFY only.
        broadcastManager.registerReceiver(transReceiver, intentFilter);
    }

    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("Fg_Set", "Action=" + intent.getAction());
            if ("ACTION_USER_INFO_MODIFY".equals(intent.getAction())) {
                //업데이트 정보
                refreshUserInfo(Fg_Set.this);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the most recent registerUserReceiver call.
        broadcastManager.unregisterReceiver(transReceiver);
    }

    /**
     * Refills the user views of the given fragment; the receiver passes in its outer instance.
     */
    static void refreshUserInfo(Fg_Set fg_set) {
        fg_set.updateUserInfo();
    }
}
