/*
 * Lets the user pick the app's interface language from eleven fixed locale codes and restarts the
 * main screen with it. initScreen runs initData first, which reads the stored default language and
 * sets the title, and then initView, which builds the list, marks the stored entry and attaches
 * the adapter. A long press saves the chosen code as both user and default language, sets a
 * restart flag in preferences, starts Ac_Main with a "restart" extra and closes this screen. The
 * layout is the one the translation-language screen uses, so the same view ids bind.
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
import com.draralin.record.adapter.ChooseLanAdapter;
import com.draralin.record.base.listener.CustomItemClickListener;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.LanguageModel;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言设置界面
 */
public class Ac_ChooseLang extends BaseActivity {

    @BindView(R.id.rlData)
    RecyclerView rlData;
    @BindView(R.id.tvLanguage)
    TextView tvLanguage;
    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Filled by readDefaultLanguage before initView compares it with each entry's name.
     */
    private String languageCode;//记录所选语言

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

    /**
     * Created with the activity and only appended to by initView; the row order is the order
     * entries are added below.
     */
    private List<LanguageModel> languageModels = new ArrayList<LanguageModel>();
    private ChooseLanAdapter adapter;

    @Override
    public void initView() {
        // Each entry's name holds a locale code such as zh_CN rather than a display name; the
        // adapter receives these codes as they are.
        LanguageModel languageModel = new LanguageModel();
        languageModel.setLanguageName("zh_CN");
        languageModel.setSelected(false);
        languageModels.add(languageModel);

        LanguageModel languageModel1 = new LanguageModel();
        languageModel1.setLanguageName("en_US");
        languageModel1.setSelected(false);
        languageModels.add(languageModel1);

        LanguageModel languageModel2 = new LanguageModel();
        languageModel2.setLanguageName("ja_JP");
        languageModel2.setSelected(false);
        languageModels.add(languageModel2);

        LanguageModel languageModel3 = new LanguageModel();
        languageModel3.setLanguageName("th_TH");
        languageModel3.setSelected(false);
        languageModels.add(languageModel3);

        LanguageModel languageModel4 = new LanguageModel();
        languageModel4.setLanguageName("ko_KR");
        languageModel4.setSelected(false);
        languageModels.add(languageModel4);

        LanguageModel languageModel5 = new LanguageModel();
        languageModel5.setLanguageName("fr_FR");
        languageModel5.setSelected(false);
        languageModels.add(languageModel5);

        LanguageModel languageModel6 = new LanguageModel();
        languageModel6.setLanguageName("ru_RU");
        languageModel6.setSelected(false);
        languageModels.add(languageModel6);

        LanguageModel languageModel7 = new LanguageModel();
        languageModel7.setLanguageName("es_ES");
        languageModel7.setSelected(false);
        languageModels.add(languageModel7);

        LanguageModel languageModel8 = new LanguageModel();
        languageModel8.setLanguageName("ar_SA");
        languageModel8.setSelected(false);
        languageModels.add(languageModel8);

        LanguageModel languageModel9 = new LanguageModel();
        languageModel9.setLanguageName("de_DE");
        languageModel9.setSelected(false);
        languageModels.add(languageModel9);

        LanguageModel languageModel10 = new LanguageModel();
        languageModel10.setLanguageName("pt_PT");
        languageModel10.setSelected(false);
        languageModels.add(languageModel10);

        // The comparison is exact, so a stored code outside these eleven, or in another case such
        // as zh_cn, leaves no row marked.
        if (!TextUtils.isEmpty(languageCode)) {
            for (int i = 0; i < languageModels.size(); i++) {
                if (languageModels.get(i).getLanguageName().equals(languageCode)) {
                    languageModels.get(i).setSelected(true);
                }
            }
        }

        adapter = new ChooseLanAdapter(languageModels, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int p) {

            }

            @Override
            public void onItemLongClick(View v, int p) {
                // Both preference keys receive the same code, and the restart flag is written
                // before Ac_Main starts so it can be read there.
                SharedPreferencesUtil.putString("cySpName", "userLanguage", languageModels.get(p).getLanguageName());
                SharedPreferencesUtil.putString("cySpName", "defaultLanguage", languageModels.get(p).getLanguageName());
                SharedPreferencesUtil.putBoolean("cySpName", "SP_IS_APP_RESTART", true);
                // Starting Ac_Main with "restart" set to true and finishing here leaves this
                // screen off the back stack.
                startActivity(new Intent(activity, Ac_Main.class)
                        .putExtra("restart", true));
                finish();
            }
        });
        rlData.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlData.setAdapter(adapter);
    }

    @Override
    public void initData() {
        readDefaultLanguage();
    }

    /** initView marks the stored language, so initData reads it first. */
    @Override
    protected void initScreen() {
        initData();
        initView();
    }

    public void readDefaultLanguage() {
        // Without a stored value the default is zh_CN, so a first visit marks the first row.
        languageCode = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "zh_CN");
        tv_title.setText(getString(R.string.language));
    }
}
