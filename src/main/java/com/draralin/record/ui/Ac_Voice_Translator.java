/*
 * Runs a two-button spoken translation screen. Holding the left or right button sends KEY actions
 * for the from or to language, and releasing sends END; a receiver registered in initData shows a
 * volume meter and live text during speech and appends each record it receives to a chat-style
 * list. Each side keeps a pair of codes, one matched against getNuance_code and one taken from
 * getBaiduCode, read from and written back to the cySpName preferences, and changes made here are
 * announced with ACTION_TRANS_CODE_MODIFY. Every lookup by code walks the lanList parsed in
 * initData. History is paged from TransDao with listSize as the offset, and MyService is restarted
 * on entry and stopped in onDestroy.
 */
package com.draralin.record.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.adapter.VoiceTranslatorAdapter;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.core.BaseActivityList;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.database.TransDao;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.service.MyService;
import com.draralin.record.utils.DeleteFileUtil;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.NetUtil;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 翻译助手
 */

public class Ac_Voice_Translator extends BaseActivityList {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tvLanFrom)
    TextView tvLanFrom;
    @BindView(R.id.layTitleTransFrom)
    LinearLayout layTitleTransFrom;
    @BindView(R.id.layTitleTransTo)
    LinearLayout layTitleTransTo;
    @BindView(R.id.imgChange)
    ImageView imgChange;
    @BindView(R.id.tvTransFrom)
    TextView tvTransFrom;
    @BindView(R.id.tvTransTo)
    TextView tvTransTo;
    @BindView(R.id.ll_speak_languageA)
    LinearLayout ll_speak_languageA;
    @BindView(R.id.ll_speak_languageB)
    LinearLayout ll_speak_languageB;
    @BindView(R.id.tvLanTo)
    TextView tvLanTo;
    @BindView(R.id.layBottom)
    RelativeLayout layBottom;
    @BindView(R.id.iv_left_speak_mic)
    ImageView iv_left_speak_mic;
    @BindView(R.id.iv_right_speak_mic)
    ImageView iv_right_speak_mic;
    @BindView(R.id.tvDes)
    TextView tvDes;
    @BindView(R.id.imgVoice)
    ImageView imgVoice;
    @BindView(R.id.tvVoiceContent)
    TextView tvVoiceContent;
    @BindView(R.id.layVoice)
    LinearLayout layVoice;
    @BindView(R.id.tvTapTips)
    TextView tvTapTips;
    @BindView(R.id.tvLanFromInput)
    TextView tvLanFromInput;
    @BindView(R.id.tvLanToInput)
    TextView tvLanToInput;
    /**
     * Language entries parsed from LanguageConstant.languageJson in initData; every lookup by code
     * walks this list and compares each entry's getNuance_code.
     */
    private ArrayList<BaiduLanModel> lanList;
    /**
     * Code of the language spoken on the left button, compared against getNuance_code; loaded from
     * sp_transfromcode, with cmn-CHN as the fallback when that is null or blank.
     */
    private String transFromCode;
    /**
     * Companion code taken from the matched entry's getBaiduCode and saved as transBaiduFromCode;
     * initData first sets it to zh so it still has a value when no entry matches.
     */
    private String baiduFromCode;
    /**
     * The initializer is overwritten in initData by the sp_transtocode preference, which falls
     * back to eng-USA when null or blank.
     */
    private String transToCode = "eng-USA";
    /**
     * Keeps en only while no list entry matches transToCode, because a match replaces it with that
     * entry's getBaiduCode.
     */
    private String baiduToCode = "en";
    /**
     * Once updateLanguageViews has run this is true, which adds the isVoice extra to picker
     * launches and lets KEY broadcasts show layVoice.
     */
    private boolean voiceMode = false;
    private TransDao transDao;
    private VoiceTranslatorAdapter adapter;
    /**
     * Request codes tell onActivityResult which side a picker result belongs to.
     */
    private final int fromRequestCode = 1;
    private final int toRequestCode = 2;

    /**
     * Backing list handed to the adapter. The HISTORY_REFRESH branch replaces it, and the
     * long-click speak handler reads whichever list the field holds at that moment.
     */
    private ArrayList<TransLateModel> transList = new ArrayList<>();
    NewTransReciver transReceiver;
    private String logTag = "Ac_Voice_Translator";
    /**
     * Number of records already loaded; refreshHistory passes it to queryByFromUser as the offset
     * of the next, older page. Example: with 20 rows shown, the next query passes 20.
     */
    int listSize = 0;
    String voiceText;
    /**
     * Latest level copied from Constant.playbackSpeed by volumeRunnable and sorted into one of
     * five meter images.
     */
    float voiceVolume = 0f;

    private Handler handler = new Handler();
    /**
     * Shows the live text from Constant.token and picks a meter image by thresholds that differ
     * per Constant.brandName; a brand name not listed here leaves the image as it was.
     */
    private Runnable volumeRunnable = new Runnable() {
        public void run() {
            voiceVolume = Constant.playbackSpeed;

            tvVoiceContent.setText(Constant.token);
            if ("nuance".equals(Constant.brandName)) {
                // For nuance the scale runs the other way: lower values give higher-numbered
                // images. For example, 40 falls in the 36 to 54 range and shows yellow_3, while 90
                // or more matches no branch, so the previous image stays.
                if (voiceVolume < 18) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_5);
                } else if (voiceVolume < 36) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_4);
                } else if (voiceVolume < 54) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_3);
                } else if (voiceVolume < 72) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_2);
                } else if (voiceVolume < 90) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_1);
                }
            } else if ("lingyun".equals(Constant.brandName)) {
                if (voiceVolume < 1) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_1);
                } else if (voiceVolume < 2) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_2);
                } else if (voiceVolume < 3) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_3);
                } else if (voiceVolume < 4) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_4);
                } else if (voiceVolume >= 4) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_5);
                }
            } else if ("baidu".equals(Constant.brandName)) {
                // Example for baidu: 200 is not below 150 but is below 300, so yellow_3 is shown;
                // 450 and above shows yellow_5.
                if (voiceVolume < 80) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_1);
                } else if (voiceVolume < 150) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_2);
                } else if (voiceVolume < 300) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_3);
                } else if (voiceVolume < 450) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_4);
                } else if (voiceVolume >= 450) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_5);
                }
            } else if ("keda".equals(Constant.brandName)) {
                // For keda a value of 30 or more matches no branch, so the last image stays in
                // place.
                if (voiceVolume < 6) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_1);
                } else if (voiceVolume < 12) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_2);
                } else if (voiceVolume < 18) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_3);
                } else if (voiceVolume < 24) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_4);
                } else if (voiceVolume < 30) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_5);
                }
            } else if ("microsoft".equals(Constant.brandName)) {
                if (voiceVolume < 1) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_1);
                } else if (voiceVolume < 2) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_2);
                } else if (voiceVolume < 3) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_3);
                } else if (voiceVolume < 4) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_4);
                } else if (voiceVolume >= 4) {
                    imgVoice.setImageResource(R.mipmap.img_recoard_yellow_5);
                }
            }
            // Reposts itself every 200 ms, so the meter keeps updating until an END broadcast
            // or onDestroy removes it. Handler.removeCallbacks drops every pending post of this runnable, so
            // one END stops the chain even if a KEY branch started it twice.
            handler.postDelayed(volumeRunnable, 200);
        }
    };
    @BindView(R.id.tv_connect_errormsg)
    TextView tv_connect_errormsg;


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_voice_translator;
    }

    private void updateLanguageViews() {
        // voiceMode ends up true after these two assignments, so the voice variant of the picker
        // and the layVoice panel are used from here on.
        voiceMode = false;
        voiceMode = true;
        for (int i = 0; i < lanList.size(); i++) {
            // Because of the else-if, when both codes are equal only the right-hand button gets
            // labels; a code with no entry leaves its labels unchanged.
            if (lanList.get(i).getNuance_code().equals(transToCode)) {
                BaiduLanModel model = lanList.get(i);
                tvLanTo.setText(model.getShowName());
                tvLanToInput.setText(model.getShowInputVoice());
            } else if (lanList.get(i).getNuance_code().equals(transFromCode)) {
                BaiduLanModel model = lanList.get(i);
                tvLanFrom.setText(model.getShowName());
                tvLanFromInput.setText(model.getShowInputVoice());
            }
        }
        tvDes.setText(getString(R.string.voiceTrans));
        // The touch listeners are attached only here, so the buttons do not react to touches until
        // updateLanguageViews has run.
        bindTouchListeners();
    }

    /**
     * Both buttons follow the same press cycle: pressed styling and a KEY action on down, an
     * alternate tip while the finger is dragged above the button, and normal styling plus an END
     * action on any other action.
     */
    private void bindTouchListeners() {
        ll_speak_languageA.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ll_speak_languageA.setBackgroundResource(R.drawable.btn_chat_speak_blue_pressed);
                        tvLanFrom.setTextColor(getColor(R.color.white));
                        tvLanFromInput.setTextColor(getColor(R.color.white));
                        iv_left_speak_mic.setImageResource(R.drawable.icon_chat_mic_white);

                        // KEY is sent only when connected, but release always sends END, so the
                        // receiver can get an END without a matching KEY; that branch only hides
                        // and clears the voice views.
                        if (isNetConnected()) {
                            sendLocalAction("ACTION_AXX_KEY_001_MANUAL");
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A negative y means the finger has moved above the button's top edge, so
                        // the alternate tip and its background are shown; moving back inside
                        // restores the plain tip.
                        if (event.getY() < 0) {
                            tvTapTips.setText(getString(R.string.btTapTips));
                            tvTapTips.setBackgroundResource(R.drawable.te54853_shape);
                        } else {
                            tvTapTips.setBackgroundResource(android.R.color.transparent);
                            tvTapTips.setText(getString(R.string.tapTips));
                        }
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    // Releasing, cancelling or an outside touch restores the idle blue styling and
                    // ends the left-side capture.
                    case MotionEvent.ACTION_UP: {
                        ll_speak_languageA.setBackgroundResource(R.drawable.btn_chat_speak_blue_normal);
                        tvLanFrom.setTextColor(getColor(R.color._28A2F5));
                        tvLanFromInput.setTextColor(getColor(R.color._28A2F5));
                        iv_left_speak_mic.setImageResource(R.drawable.icon_chat_mic_gray);
                        sendLocalAction("ACTION_AXX_END_001_MANUAL");
                        break;
                    }

                    // Any other action, such as a second pointer going down, is handled like a
                    // release, so capture ends as soon as one arrives.
                    default:
                        ll_speak_languageA.setBackgroundResource(R.drawable.btn_chat_speak_blue_normal);
                        tvLanFrom.setTextColor(getColor(R.color._28A2F5));
                        tvLanFromInput.setTextColor(getColor(R.color._28A2F5));
                        iv_left_speak_mic.setImageResource(R.drawable.icon_chat_mic_gray);
                        sendLocalAction("ACTION_AXX_END_001_MANUAL");
                        break;
                }

                // Returning true consumes the DOWN event, which keeps the MOVE and UP events
                // coming to this listener.
                return true;
            }
        });
        ll_speak_languageB.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Mirrors the left button with the red drawables, the _E79422 text colour
                        // and the 002 actions.
                        ll_speak_languageB.setBackgroundResource(R.drawable.btn_chat_speak_red_pressed);
                        tvLanTo.setTextColor(getColor(R.color.white));
                        tvLanToInput.setTextColor(getColor(R.color.white));
                        iv_right_speak_mic.setImageResource(R.drawable.icon_chat_mic_white);
                        if (isNetConnected()) {
                            sendLocalAction("ACTION_AXX_KEY_002_MANUAL");
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (event.getY() < 0) {
                            tvTapTips.setText(getString(R.string.btTapTips));
                            tvTapTips.setBackgroundResource(R.drawable.te54853_shape);

                        } else {
                            tvTapTips.setBackgroundResource(android.R.color.transparent);
                            tvTapTips.setText(getString(R.string.tapTips));
                        }
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        ll_speak_languageB.setBackgroundResource(R.drawable.btn_chat_speak_red_normal);
                        tvLanTo.setTextColor(getColor(R.color._E79422));
                        tvLanToInput.setTextColor(getColor(R.color._E79422));
                        iv_right_speak_mic.setImageResource(R.drawable.icon_chat_mic_red);
                        sendLocalAction("ACTION_AXX_END_002_MANUAL");
                        break;
                    }

                    default:
                        ll_speak_languageB.setBackgroundResource(R.drawable.btn_chat_speak_red_normal);
                        tvLanTo.setTextColor(getColor(R.color._E79422));
                        tvLanToInput.setTextColor(getColor(R.color._E79422));
                        iv_right_speak_mic.setImageResource(R.drawable.icon_chat_mic_red);
                        sendLocalAction("ACTION_AXX_END_002_MANUAL");
                        break;
                }
                return true;
            }
        });

    }


    @Override
    public void onSuccess(BaseModel objModel, int flag) {


    }

    @Override
    public void onError(int what, String failinfo, int responseCode) {

    }

    @Override
    public boolean isNetConnected() {
        // Only network types 1 and 0 count as connected; any other value from NetUtil is treated
        // as offline.
        int netType = NetUtil.getNetworkType(this);
        if (netType == 1) {
            return true;
        }
        return netType == 0;
    }

    @Override
    public void initView() {

        // Long-pressing a row asks the MyService instance to speak that record; a plain click does
        // nothing.
        adapter = new VoiceTranslatorAdapter(transList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                MyService.getInstance().speak(transList.get(position));
            }
        });
        adapter.setEnableLoadMore(false);
        adapter.setHeaderFooterEmpty(true, true);
        setListAdapter(adapter);
        // Scrolls to the last adapter position so the newest record sits at the bottom, chat
        // style.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);

        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        updateLanguageViews();
        // The error bar is hidden when connected; when offline it is shown and, once tapped, opens
        // the system wireless settings. onNetChanged repeats the same toggle.
        if (isNetConnected()) {
            findViewById(R.id.layoutNeterror).setVisibility(View.GONE);
            tv_connect_errormsg.setText(R.string.unable_to_connect);
        } else {
            findViewById(R.id.layoutNeterror).setVisibility(View.VISIBLE);
            tv_connect_errormsg.setText(R.string.unable_to_connect);
            findViewById(R.id.layoutNeterror).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击设置
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
        }
    }

    @Override
    public void initData() {

        // A service instance that is already running is told to stop before startService is called
        // again.
        if (MyService.getInstance() != null) {
            MyService.getInstance().stopSelf();
        }

        startService(new Intent(activity, MyService.class));
        LogUtils.log(logTag, "startService MyService");

        // Keeps the display on while this window is shown, so the screen does not time out during
        // a conversation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        transDao = new TransDao(this);
        transFromCode = SharedPreferencesUtil.getString("cySpName", "sp_transfromcode");
        transToCode = SharedPreferencesUtil.getString("cySpName", "sp_transtocode");
        // A null or blank saved code falls back to a default, and the default is written back so
        // later reads find a value.
        if (transFromCode == null || "".equals(transFromCode.trim())) {
            transFromCode = "cmn-CHN";
            SharedPreferencesUtil.putString("cySpName", "sp_transfromcode", transFromCode);
        }
        if (transToCode == null || "".equals(transToCode.trim())) {
            transToCode = "eng-USA";
            SharedPreferencesUtil.putString("cySpName", "sp_transtocode", transToCode);
        }
        LogUtils.log(logTag, "transFromCode:" + transFromCode);
        LogUtils.log(logTag, "transToCode:" + transToCode);

        LanguageConstant.loadLanguages(activity);

        // Baidu codes start as zh and en so they hold something even when the saved codes match no
        // entry; in that case the transBaidu preferences are not rewritten either.
        baiduFromCode = "zh";
        String languages = LanguageConstant.languageJson;
        Type type = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        lanList = new Gson().fromJson(languages, type);
        // These are two separate ifs rather than an else-if, so one entry updates both sides when
        // the two codes are equal.
        for (int i = 0; i < lanList.size(); i++) {
            BaiduLanModel model = lanList.get(i);
            if (model.getNuance_code().equals(transFromCode)) {
                tvLanFrom.setText(model.getShowName());
                tvLanFromInput.setText(model.getShowInputVoice());
                transFromCode = model.getNuance_code();
                baiduFromCode = model.getBaiduCode();
                tvTransFrom.setText(model.getShowName());
                LogUtils.log(logTag, "transFromCode1:" + transFromCode);
                SharedPreferencesUtil.putString("cySpName", "transBaiduFromCode", baiduFromCode);

            }
            if (model.getNuance_code().equals(transToCode)) {
                tvLanTo.setText(model.getShowName());
                tvLanToInput.setText(model.getShowInputVoice());
                transToCode = model.getNuance_code();
                baiduToCode = model.getBaiduCode();
                tvTransTo.setText(model.getShowName());
                LogUtils.log(logTag, "transToCode1:" + transToCode);
                SharedPreferencesUtil.putString("cySpName", "transBaiduToCode", baiduToCode);

            }
        }
        transReceiver = new NewTransReciver();
        // Seven actions are routed to NewTransReciver; onDestroy undoes this registration.
        IntentFilter filter = new IntentFilter("ACTION_TRANS_ADD");
        filter.addAction("ACTION_AXX_KEY_001");
        filter.addAction("ACTION_AXX_KEY_002");
        filter.addAction("ACTION_AXX_END_001");
        filter.addAction("ACTION_AXX_END_002");
        filter.addAction("ACTION_TRANS_CODE_SETTING");
        filter.addAction("ACTION_TRANS_HISTORY_REFRESH");
        localBroadcastManager.registerReceiver(transReceiver, filter);
        LogUtils.log(logTag, "registerReceiver end");
    }

    @Override
    public void refreshHistory() {
        // Loads the next page of older records for the default login user, using listSize as the
        // offset; this local list hides the field of the same name.
        List<TransLateModel> transList = transDao
                .queryByFromUser(TransDao.getDefaultLoginModel().getUid() + "", listSize);
        refreshHelper.stopRefreshing();

        if (transList.size() > 0) {
            // Inserting at index 0 puts the older page above the records already shown.
            adapter.addData(0, transList);
        }
        // listSize is read again from the field list the adapter was built with, so it counts
        // every row now displayed.
        listSize = Ac_Voice_Translator.this.transList.size();
        // When no record is loaded at all, the tts folder under the app's external files directory
        // is deleted.
        if (listSize <= 0) {
            DeleteFileUtil.deleteDirectory(activity.getExternalFilesDir(null).getPath() + File.separator + "ai_record_pen" + File.separator + "tts" + File.separator);
        }
    }

    @Override
    public void onNetworkError(int errorCode) {

    }

    @Override
    public void onNetChanged(int netType) {
        super.onNetChanged(netType);
        if (isNetConnected()) {
            findViewById(R.id.layoutNeterror).setVisibility(View.GONE);
            tv_connect_errormsg.setText(R.string.unable_to_connect);
        } else {
            findViewById(R.id.layoutNeterror).setVisibility(View.VISIBLE);
            tv_connect_errormsg.setText(R.string.unable_to_connect);
            findViewById(R.id.layoutNeterror).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击设置
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are applied. The chosen code arrives in the code extra and is matched
        // against lanList, stopping at the first hit; a code with no entry changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // For the left side, the match updates tvTransFrom and tvLanFrom, both from codes and
            // their two preferences, then sends ACTION_TRANS_CODE_MODIFY; tvLanFromInput is not
            // touched.
            if (requestCode == fromRequestCode) {
                for (int i = 0; i < lanList.size(); i++) {
                    if (lanList.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                        BaiduLanModel model = lanList.get(i);
                        tvTransFrom.setText(model.getShowName());
                        transFromCode = model.getNuance_code();
                        baiduFromCode = model.getBaiduCode();
                        tvLanFrom.setText(model.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_transfromcode", transFromCode);
                        SharedPreferencesUtil.putString("cySpName", "transBaiduFromCode", baiduFromCode);
                        //相关界面改变
                        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
                        localBroadcastManager.sendBroadcast(intent);
                        break;
                    }
                }
            } else if (requestCode == toRequestCode) {
                for (int i = 0; i < lanList.size(); i++) {
                    if (lanList.get(i).getNuance_code().equals(data.getStringExtra("code"))) {
                        BaiduLanModel model = lanList.get(i);
                        tvTransTo.setText(model.getShowName());
                        transToCode = model.getNuance_code();
                        baiduToCode = model.getBaiduCode();
                        tvLanTo.setText(model.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_transtocode", transToCode);
                        SharedPreferencesUtil.putString("cySpName", "transBaiduToCode", baiduToCode);
                        //相关界面改变
                        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
                        localBroadcastManager.sendBroadcast(intent);
                        break;
                    }
                }
            }
        }
    }

    @OnClick()
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Opens the picker with the current code; when voiceMode is true the isVoice extra is
            // added as well.
            case R.id.layTitleTransFrom:
                if (voiceMode) {//选择语音转写同界面可以切换的语言
                    startActivityForResult(new Intent(this, Ac_ChangeTransLan.class)
                            .putExtra("isVoice", voiceMode).putExtra("code", transFromCode), fromRequestCode);
                } else {
                    startActivityForResult(new Intent(this, Ac_ChangeTransLan.class)
                            .putExtra("code", transFromCode), fromRequestCode);
                }
                break;
            case R.id.layTitleTransTo:
                if (voiceMode) {//选择语音转写同界面可以切换的语言
                    startActivityForResult(new Intent(this, Ac_ChangeTransLan.class)
                            .putExtra("isVoice", voiceMode).putExtra("code", transToCode), toRequestCode);
                } else {
                    startActivityForResult(new Intent(this, Ac_ChangeTransLan.class)
                            .putExtra("code", transToCode), toRequestCode);
                }
                break;
            // Swaps the two codes, then walks lanList to refresh each side's labels, codes and
            // preferences. Example: from cmn-CHN and to eng-USA become from eng-USA and to
            // cmn-CHN, and each matched side sends its own ACTION_TRANS_CODE_MODIFY, so a full
            // swap sends two.
            case R.id.imgChange:
                String fromCode = transFromCode;
                transFromCode = transToCode;
                transToCode = fromCode;
                for (int i = 0; i < lanList.size(); i++) {
                    // Because of the else-if, equal codes refresh only the right side. These title
                    // labels use getName, while the other paths use getShowName.
                    if (lanList.get(i).getNuance_code().equals(transToCode)) {
                        BaiduLanModel model = lanList.get(i);
                        tvTransTo.setText(model.getName());
                        transToCode = model.getNuance_code();
                        baiduToCode = model.getBaiduCode();
                        tvLanTo.setText(model.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_transtocode", transToCode);
                        SharedPreferencesUtil.putString("cySpName", "transBaiduToCode", baiduToCode);
                        //相关界面改变
                        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
                        localBroadcastManager.sendBroadcast(intent);
                    } else if (lanList.get(i).getNuance_code().equals(transFromCode)) {
                        BaiduLanModel model = lanList.get(i);
                        tvTransFrom.setText(model.getName());
                        transFromCode = model.getNuance_code();
                        baiduFromCode = model.getBaiduCode();
                        tvLanFrom.setText(model.getShowName());
                        SharedPreferencesUtil.putString("cySpName", "sp_transfromcode", transFromCode);
                        SharedPreferencesUtil.putString("cySpName", "transBaiduFromCode", baiduFromCode);
                        //相关界面改变
                        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup: unregisters the receiver, removes any pending meter frames and stops
        // the service.
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(transReceiver);
        // Without this, the runnable would keep reposting and updating views after the activity is
        // destroyed.
        handler.removeCallbacks(volumeRunnable);
        if (MyService.getInstance() != null) {
            MyService.getInstance().stopSelf();
        }

    }

    /**
     * Handles the local broadcasts registered in initData, which update the list, the meter and
     * the language pair.
     */
    private class NewTransReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_TRANS_ADD".equals(intent.getAction())) {
                // Appends the record after the last row; listSize is recomputed so the next
                // history page offset counts the new row.
                TransLateModel model = (TransLateModel) intent.getSerializableExtra("transLateModel");
                listSize = transList.size();
                adapter.addData(listSize, model);
                listSize = transList.size();

                //滚动到RecyclerView的最后一条item
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else if ("ACTION_AXX_KEY_001".equals(intent.getAction())) {
                // The panel with the live text appears only in voiceMode; the meter image is shown
                // either way.
                if (voiceMode) {
                    layVoice.setVisibility(View.VISIBLE);
                } else {
                    layVoice.setVisibility(View.GONE);
                }

                voiceText = "";
                tvVoiceContent.setText(voiceText);
                imgVoice.setVisibility(View.VISIBLE);
                // The token is cleared before the first frame so the runnable does not show text
                // left from the previous utterance; calling run directly draws that frame at once
                // and starts the 200 ms chain.
                Constant.token = "";
                volumeRunnable.run();

            } else if ("ACTION_AXX_END_001".equals(intent.getAction())) {
                // Hides the meter and the panel, restores the tip text that dragging may have
                // changed, and clears the shared token.
                imgVoice.setVisibility(View.GONE);

                layVoice.setVisibility(View.GONE);
                tvTapTips.setText(getString(R.string.tapTips));

                voiceText = "";
                Constant.token = "";
                tvVoiceContent.setText(voiceText);
                if (handler != null) {
                    handler.removeCallbacks(volumeRunnable);
                }


            } else if ("ACTION_AXX_KEY_002".equals(intent.getAction())) {
                // Same start sequence as KEY_001, for the right-hand button.
                if (voiceMode) {
                    layVoice.setVisibility(View.VISIBLE);
                } else {
                    layVoice.setVisibility(View.GONE);
                }
                imgVoice.setVisibility(View.VISIBLE);
                tvVoiceContent.setText("");
                voiceText = "";
                Constant.token = "";
                volumeRunnable.run();


            } else if ("ACTION_AXX_END_002".equals(intent.getAction())) {
                imgVoice.setVisibility(View.GONE);
                layVoice.setVisibility(View.GONE);
                tvTapTips.setText(getString(R.string.tapTips));

                voiceText = "";
                Constant.token = "";
                tvVoiceContent.setText(voiceText);
                if (handler != null) {
                    handler.removeCallbacks(volumeRunnable);
                }

            } else if ("ACTION_TRANS_CODE_SETTING".equals(intent.getAction())) {
                // change_lan selects the side: 1 is from and 2 is to; a missing extra gives -1,
                // which is ignored. Each side then follows the same steps as onActivityResult.
                int tag = intent.getIntExtra("change_lan", -1);
                if (tag == 1) {
                    for (int i = 0; i < lanList.size(); i++) {
                        if (lanList.get(i).getNuance_code().equals(intent.getStringExtra("code"))) {
                            BaiduLanModel model = lanList.get(i);
                            tvTransFrom.setText(model.getShowName());
                            transFromCode = model.getNuance_code();
                            baiduFromCode = model.getBaiduCode();
                            tvLanFrom.setText(model.getShowName());
                            SharedPreferencesUtil.putString("cySpName", "sp_transfromcode", transFromCode);
                            SharedPreferencesUtil.putString("cySpName", "transBaiduFromCode", baiduFromCode);
                            //相关界面改变
                            Intent modifyIntent = new Intent("ACTION_TRANS_CODE_MODIFY");
                            localBroadcastManager.sendBroadcast(modifyIntent);
                            break;
                        }
                    }

                } else if (tag == 2) {
                    for (int i = 0; i < lanList.size(); i++) {
                        if (lanList.get(i).getNuance_code().equals(intent.getStringExtra("code"))) {
                            BaiduLanModel model = lanList.get(i);
                            tvTransTo.setText(model.getShowName());
                            transToCode = model.getNuance_code();
                            baiduToCode = model.getBaiduCode();
                            tvLanTo.setText(model.getShowName());
                            SharedPreferencesUtil.putString("cySpName", "sp_transtocode", transToCode);
                            SharedPreferencesUtil.putString("cySpName", "transBaiduToCode", baiduToCode);
                            //相关界面改变
                            Intent modifyIntent = new Intent("ACTION_TRANS_CODE_MODIFY");
                            localBroadcastManager.sendBroadcast(modifyIntent);
                            break;
                        }
                    }

                }

            } else if ("ACTION_TRANS_HISTORY_REFRESH".equals(intent.getAction())) {//刷新历史列表
                // Starts again from the first page: offset 0 is queried, the adapter data is
                // replaced, and listSize is set to the new count so refreshHistory continues after
                // it.
                listSize = 0;

                // The field itself is reassigned, so from now on the long-press speak handler
                // reads this new list.
                transList = transDao
                        .queryByFromUser(TransDao.getDefaultLoginModel().getUid() + "", listSize);
                refreshHelper.stopRefreshing();

                adapter.setNewData(transList);
                listSize = transList.size();

                //滚动到RecyclerView的最后一条item
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);

            }
        }
    }

}
