/*
 * Starts the About screen under Robolectric and checks its title and version text, then that the
 * agreement row and the homepage row each start Ac_WebView with the expected "url" extra.
 * Preferences, XUtil and SystemConfigConstant are set up first, in that order, because the screen
 * reads the configured addresses when it starts.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xutil.XUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen on core.BaseActivity: its layout bound by Ac_About_ViewBinding, a click handled. */
@RunWith(RobolectricTestRunner.class)
public class Ac_AboutTest {

    /**
     * Runs before each test to reset Butterknife's static click flag, so a click from an earlier
     * test cannot leave this test's first click ignored.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @Test
    public void startsBindsAndOpensTheAgreementPage() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        XUtil.init(app);
        // The stored default language is zh_CN, so the agreement click is expected to carry the
        // Chinese agreement address checked below; it is written before
        // SystemConfigConstant.init() so that init sees it.
        SharedPreferencesUtil.putString("cySpName", "defaultLanguage", "zh_CN");
        SystemConfigConstant.init();

        Ac_About about = Robolectric.buildActivity(Ac_About.class).setup().get();
        assertEquals(about.getString(R.string.text_about_us), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        // Only the ending is compared, so any label in front of the version number passes.
        assertTrue(about.mVersionTextView.getText().toString().endsWith("1.0"));

        about.findViewById(R.id.tvProxy).performClick();
        // The debounce re-enables clicks from a task posted to the main looper, so the looper must
        // idle before the next click is accepted.
        shadowOf(Looper.getMainLooper()).idle(); // butterknife's debounce enables clicks again
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(Ac_WebView.class.getName(), next.getComponent().getClassName());
        assertEquals(SystemConfigConstant.USER_AGREEMENT_URL_ZH, next.getStringExtra("url"));

        about.findViewById(R.id.tv_about_item_homepage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intents in order, so this call returns the homepage
        // intent rather than the agreement intent taken above.
        assertEquals(SystemConfigConstant.WEB_BASE_URL, shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }
}
