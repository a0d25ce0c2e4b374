/*
 * Shows the onboarding image pages, picking the Chinese or English set from the stored language.
 * Before the base guide activity initialises, it replaces its launch intent with one for a cached
 * Flutter engine.
 */
package com.draralin.record.ui;

import android.app.Activity;
import android.os.Bundle;

import com.draralin.record.constant.DataProvider;
import com.draralin.record.utils.LanguageUtil;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xui.widget.activity.BaseGuideActivity;

import io.flutter.embedding.android.FlutterActivity;

import java.util.List;

/**
 * 引导页面
 */
public class Ac_UserGuide extends BaseGuideActivity {

    @Override
    protected List<Object> getGuideResourceList() {
        // Only the exact value zh_CN selects the Chinese images; a missing preference defaults to
        // en_US, and any other code also gets the English set.
        String lang = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
        if ("zh_CN".equals(lang)) {
            return DataProvider.getChineseGuideImages();
        } else {
            return DataProvider.getEnglishGuideImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new LanguageUtil(this).applyLanguage();
        setFullScreen(true);
        // setIntent runs before super.onCreate, so getIntent() called during the base class's
        // onCreate already returns the Flutter intent for the cached engine id.
        setIntent(FlutterActivity
            .withCachedEngine("my_engine_id")
            .build(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends Activity> getSkipClass() {
        return null;
    }

}
