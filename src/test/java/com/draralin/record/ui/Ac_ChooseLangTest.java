/*
 * Picks Japanese from the app language list opened from the main screen's third tab, then delivers
 * the restart intent back to the same Ac_Main. The picker stores the choice under defaultLanguage
 * and userLanguage and sets SP_IS_APP_RESTART; the main screen then applies the locale and
 * finishes. The tick helper reads a row's check mark and is also used by Ac_ChangeTransLanTest.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.utils.SharedPreferencesUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app language chosen from the "mine" tab: stored, then applied by the main screen it restarts through. */
@RunWith(RobolectricTestRunner.class)
public class Ac_ChooseLangTest {

    /**
     * Resets Butterknife's static click flag so that the language rows and the tab entry respond.
     */
    @Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @After
    public void restoreLocale() {
        // Applying Japanese can change the JVM's default locale, so it is set back to US after
        // each test to keep later tests independent of this one.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void chosenLanguageIsStoredAndApplied() throws Exception {
        MyApp.currentUser = null;
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + AppRun.backend().addUser("hana"));
        // en_US is stored as the current language, so its row should be the one ticked when the
        // list opens.
        SharedPreferencesUtil.putString("cySpName", "defaultLanguage", "en_US");
        // The controller is kept, not just the activity, so the restart intent can be sent to this
        // same instance with newIntent.
        ActivityController<Ac_Main> main = Robolectric.buildActivity(Ac_Main.class).setup();
        main.get().fragments.get(2).getView().findViewById(R.id.ll_set_switch_language).performClick();
        Ac_ChooseLang choose = (Ac_ChooseLang) AppRun.start(shadowOf(main.get()).getNextStartedActivity());

        RecyclerView list = choose.findViewById(R.id.rlData);
        assertEquals(View.VISIBLE, tick(list, 1)); // en_US, the current one
        assertEquals(View.INVISIBLE, tick(list, 2));
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // ja_JP
        assertEquals("ja_JP", SharedPreferencesUtil.getString("cySpName", "defaultLanguage", ""));
        assertEquals("ja_JP", SharedPreferencesUtil.getString("cySpName", "userLanguage", ""));
        // The restart flag tells the main screen that it was reopened after a language change.
        assertTrue(SharedPreferencesUtil.getBoolean("cySpName", "SP_IS_APP_RESTART", false));
        assertTrue(choose.isFinishing());

        // Sending the picker's started intent through newIntent acts out the singleTask launch,
        // which reuses the running Ac_Main.
        main.newIntent(shadowOf(choose).getNextStartedActivity()); // Ac_Main is singleTask
        // The first configured locale is checked, so Japanese must be placed ahead of any other
        // locale.
        assertEquals(Locale.JAPAN, main.get().getResources().getConfiguration().getLocales().get(0));
        // The main screen finishes itself after applying the language, so it restarts under the
        // new locale.
        assertTrue(main.get().isFinishing());
    }

    /**
     * Assumes each row is a ViewGroup whose second child is the check mark, and returns that
     * child's visibility.
     */
    static int tick(RecyclerView list, int position) {
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(1).getVisibility();
    }
}
