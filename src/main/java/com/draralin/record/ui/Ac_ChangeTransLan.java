/*
 * Shows the translation languages parsed from a shared JSON string and returns the user's pick to
 * the calling activity. initScreen runs initData first, which reads the caller's extras (voice
 * flag, previous code, type), and then initView, which parses the JSON, drops unusable entries,
 * marks the previous choice and attaches the adapter. A long press on a row puts that row's codes
 * and name into a result Intent with RESULT_OK and closes the screen, while a plain tap does
 * nothing.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.adapter.ChangeTransLanAdapter;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.constant.LanguageConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.BaiduLanModel;
import com.draralin.record.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 切换翻译语言界面
 */
public class Ac_ChangeTransLan extends BaseActivity {

    @BindView(R.id.rlData)
    RecyclerView rlData;
    @BindView(R.id.tvLanguage)
    TextView tvLanguage;
    @BindView(R.id.tv_title)
    TextView tv_title;

    private ArrayList<BaiduLanModel> models;//支持的语言列表
    private ChangeTransLanAdapter adapter;
    /**
     * Set from the "isVoice" extra; when true the tvLanguage label gets the voice prompt and is
     * then hidden.
     */
    private boolean isVoice;
    private String languageCode;//记录所选语言
    /**
     * Holds -1 when the caller sent no "type" extra, so only the base filter in initView applies.
     */
    private int type;//为1时只保留有微软语言代码的语言

    @OnClick({R.id.layout_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_change_trans_lan;
    }

    @Override
    public void initView() {
        // The JSON is loaded only on first use; later openings reuse the cached string in
        // LanguageConstant.
        if (LanguageConstant.languageJson == null) {
            LanguageConstant.loadLanguages(this);
        }
        String languageJson = LanguageConstant.languageJson;
        Type type = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        models = new Gson().fromJson(languageJson, type);

        // Walks backwards so removing index i never shifts entries still to be checked: with five
        // entries, removing index 3 leaves 0 to 2 where they were. Entries without a Nuance code
        // or with del_flag "1" are always dropped, and with type 1 so are those without a
        // Microsoft code.
        for (int i = models.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(models.get(i).getNuance_code()) || "1".equals(models.get(i).getDel_flag())) {
                models.remove(i);
            } else if (this.type == 1 && TextUtils.isEmpty(models.get(i).getMicrosoft_code())) {
                models.remove(i);
            }
        }

        // Matching is by Nuance code, so any entry carrying the previous code is marked; with no
        // "code" extra nothing is marked.
        if (!TextUtils.isEmpty(languageCode)) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getNuance_code().equals(languageCode)) {
                    models.get(i).setSelected(true);
                }
            }
        }

        adapter = new ChangeTransLanAdapter(models, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int p) {

            }

            @Override
            public void onItemLongClick(View v, int p) {
                // The caller reads the choice back under the keys "code", "name", "baiduCode" and
                // "isKeda"; p indexes the filtered list.
                Intent intent = new Intent();
                intent.putExtra("code", models.get(p).getNuance_code());
                intent.putExtra("name", models.get(p).getShowName());
                intent.putExtra("baiduCode", models.get(p).getBaiduCode());
                intent.putExtra("isKeda", models.get(p).getKeda_canPalySound());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rlData.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlData.setAdapter(adapter);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /** initView marks (and filters) by the caller's extras, so initData reads them first. */
    @Override
    protected void initScreen() {
        initData();
        initView();
    }

    public void readIntentExtras() {
        isVoice = getIntent().getBooleanExtra("isVoice", false);//是否是语音翻译
        languageCode = getIntent().getStringExtra("code");//上次用户选择的语言
        // In voice mode the label text is still replaced before the view is hidden.
        if (isVoice) {
            tvLanguage.setText(getString(R.string.select_language_voice));
            tvLanguage.setVisibility(View.GONE);
        }
        type = getIntent().getIntExtra("type", -1);
        tv_title.setText(getString(R.string.language));
    }
}
