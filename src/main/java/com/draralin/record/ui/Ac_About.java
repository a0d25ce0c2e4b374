package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.XUtils;
import com.xuexiang.xutil.app.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @描述: 关于，
 */
public  class Ac_About extends BaseActivity {
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_about;
    }

    @Override
    public void initView() {

    }

    @BindView(R.id.version)
    TextView mVersionTextView;
    @BindView(R.id.copyright)
    TextView mCopyrightTextView;



    @Override
    public void initData() {
        initViews();
    }

    /**
     * Needs mVersionTextView and mCopyrightTextView to be bound already, or the setText calls fail
     * on null fields.
     */
    protected void  initViews(){
        initToolbar(new ToolBarOptions(getString(R.string.text_about_us)));
        // The label resource gets "：%s" appended, so the app version name fills the placeholder
        // right after the full-width colon.
        mVersionTextView.setText(String.format(getString(R.string.about_item_version_name) + "：%s", AppUtils.getAppVersionName()));
        // The four-digit current year is the only format argument given to the about_copyright
        // resource.
        String year = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date());
        mCopyrightTextView.setText(String.format(getResources().getString(R.string.about_copyright), year));
    }

    /**
     * All five ids share this handler, and the switch tells them apart by view id.
     */
    @OnClick({R.id.tv_about_item_update,R.id.tv_about_item_wiki,R.id.tvProxy,R.id.tvPrivice,R.id.tv_about_item_homepage})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_about_item_update:
                XUtils.checkUpdate(activity,true);
                break;
            case R.id.tv_about_item_wiki:
                // When no language is stored the default is "en_US", which leads to the English
                // URL.
                String language = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                String url = SystemConfigConstant.WIKI_URL_ZH;
                // zh_CN picks the Chinese wiki and ja_JP the Japanese one. Any other value,
                // including the en_US default, picks English.
                if ("zh_CN".equals(language)) {
                    url = SystemConfigConstant.WIKI_URL_ZH;
                } else if ("ja_JP".equals(language)) {
                    url = SystemConfigConstant.WIKI_URL_JA;
                } else {
                    url = SystemConfigConstant.WIKI_URL_EN;
                }
                // Adds the current time so each open loads a distinct URL and no cached copy is
                // reused. "page" becomes "page?currentTimeMillis=<now>" and "page?a=1" becomes
                // "page?a=1&currentTimeMillis=<now>".
                if (url.contains("?")) {
                    url += "&currentTimeMillis=" + System.currentTimeMillis();
                } else {
                    url += "?currentTimeMillis=" + System.currentTimeMillis();
                }
                startActivity(new Intent(activity, Ac_WebView.class).putExtra("url", url).putExtra("title", getStringById(R.string.about_item_wiki)));
                break;
            case R.id.tvProxy:
                // Reuses the language variable declared in the wiki case, since all cases of a
                // switch share one scope. This page has only Chinese and English versions, so
                // ja_JP gets English.
                language = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                String url2 = SystemConfigConstant.USER_AGREEMENT_URL_EN;
                if ("zh_CN".equals(language)) {
                    url2 = SystemConfigConstant.USER_AGREEMENT_URL_ZH;
                }
                startActivity(new Intent(activity, Ac_WebView.class).putExtra("url", url2).putExtra("title", getStringById(R.string.text_user_agreement)));
                break;
            case R.id.tvPrivice:
                language = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                String url3 = SystemConfigConstant.PRIVACY_POLICY_URL_EN;
                if ("zh_CN".equals(language)) {
                    url3 = SystemConfigConstant.PRIVACY_POLICY_URL_ZH;
                }
                startActivity(new Intent(activity, Ac_WebView.class).putExtra("url", url3).putExtra("title", getStringById(R.string.text_privacy_policy)));
                break;
            case R.id.tv_about_item_homepage:
                // The page title is the tapped entry's own text, so this id must belong to a
                // TextView or the cast throws.
                startActivity(new Intent(activity, Ac_WebView.class).putExtra("url", SystemConfigConstant.WEB_BASE_URL).putExtra("title", ((TextView) view).getText().toString()));
                break;
            default:
                break;
        }
    }
}
