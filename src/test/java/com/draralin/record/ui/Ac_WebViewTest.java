/*
 * Opens the settings screen, clicks its wiki row and starts the intent that click produced as an
 * activity. The page must show the wiki string as its title and load SystemConfigConstant's wiki
 * address in its WebView.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.draralin.record.AppRun;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's wiki entry opens its page, under its title. */
@RunWith(RobolectricTestRunner.class)
public class Ac_WebViewTest {

    @Test
    public void settingsWikiEntryOpensThePage() throws Exception {
        // Butterknife's debounce flag is static, so it is reopened here in case an earlier test's
        // click left it closed.
        butterknife.internal.Debounce.enableClicks();
        Ac_UserSeting settings = Robolectric.buildActivity(Ac_UserSeting.class).setup().get();
        settings.findViewById(R.id.tv_about_item_wiki).performClick();

        Ac_WebView page = (Ac_WebView) AppRun.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(page.getString(R.string.about_item_wiki), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(SystemConfigConstant.ABOUT_WIKI_URL, shadowOf(page.webView).getLastLoadedUrl());
    }
}
