/*
 * Drives the app from its launcher activity by following each screen it opens, against a backend
 * started once for the class. One path has a stored login id and goes from Ac_InitStart straight
 * to Ac_Main. The other path has no stored id and goes through the user guide and the Flutter
 * login, where the Dart side's loginSuccess is played through dartCall. Each test adds its own
 * user to the backend and then waits for MyApp.currentUser, which fills in after the screen
 * appears.
 */
package com.draralin.record;

import static com.draralin.record.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.draralin.record.stub.BackendServer;
import com.draralin.record.ui.Ac_InitStart;
import com.draralin.record.ui.Ac_Main;
import com.draralin.record.ui.Ac_UserGuide;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.IndexViewPager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the backend stand-in, then the manifest's launcher with the manifest's
 * Application (MyApp), on to the main screen with its three tabs. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Butterknife's debouncing listener keeps a static enabled flag that a click in an earlier
     * test of the run may have left false; resetting it lets performClick below reach its handler.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }
    /**
     * Shared by both tests. Each test adds its own user, so the ids differ.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppRun.backend();
    }

    @Before
    public void setUp() {
        // The static user survives from earlier tests in the same run. Clearing it makes the waits
        // below wait for this test's load instead of passing on a leftover user.
        MyApp.currentUser = null;
    }

    @Test
    public void startWithStoredLoginReachesMain() throws Exception {
        long id = backend.addUser("ann");
        // The id is stored as its decimal string, the form the app reads under "login_user_id".
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + id);

        Activity launcher = AppRun.launch();
        assertTrue(launcher instanceof Ac_InitStart);
        Ac_Main main = follow(Ac_Main.class);

        IndexViewPager pager = main.findViewById(R.id.view_pager_home);
        // The home pager on the main screen holds three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // The user is filled in after Ac_Main is shown, so the test waits instead of asserting
        // straight after follow.
        AppRun.waitFor(() -> MyApp.currentUser != null);
        assertEquals(id, MyApp.currentUser.getUserId().longValue());
    }

    @Test
    public void startWithoutLoginGoesThroughGuideAndLogin() throws Exception {
        long id = backend.addUser("bob");

        AppRun.launch();
        Ac_UserGuide guide = follow(Ac_UserGuide.class);
        // through the guide's pages; the last one leads on to the Flutter login
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // The pager jumps straight to the last page without smooth scrolling. Idling the main
        // looper lets that page be laid out before its view is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppRun.idle();
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        FlutterActivity login = follow(FlutterActivity.class);
        // The login screen runs on the engine cached under "my_engine_id", so the dartCall below
        // reaches MyApp's handler and not RecordPlugin's.
        assertSame(FlutterEngineCache.getInstance().get("my_engine_id"), login.getFlutterEngine());

        // the Flutter login page's part: it signs in and tells the app
        AppRun.dartCall(login.getFlutterEngine(), "loginSuccess", Collections.singletonMap("userId", (int) id));
        follow(Ac_Main.class);
        // The id was sent as an Integer and is stored as its decimal string; for example 5 is
        // stored as "5".
        assertEquals("" + id, SharedPreferencesUtil.getString("cySpName", "login_user_id", ""));
        AppRun.waitFor(() -> MyApp.currentUser != null);
        // The nickname is the one given to addUser above, so the loaded user is this test's user.
        assertEquals("bob", MyApp.currentUser.getNickname());
    }
}
