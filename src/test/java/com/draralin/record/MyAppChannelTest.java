/*
 * Sends the same method calls through AppRun.dartCall to three engines and compares the replies
 * and side effects. Two engines are read from FlutterEngineCache under "my_engine_id" and
 * "/my/data". The third belongs to the Ac_InitStart activity that AppRun.launch starts in setUp.
 * The language code reads the same on all three engines, but the user id comes back as an Integer
 * from MyApp's engines and as a String from the launcher's. Other tests cover login, profile
 * saving and exit. Those tests depend on the backend and the stored login id, and some wait for
 * MyApp.currentUser to load.
 */
package com.draralin.record;

import static com.draralin.record.AppRun.dartCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.ui.Ac_InitStart;
import com.draralin.record.ui.Ac_Main;
import com.draralin.record.utils.SharedPreferencesUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Dart side's calls on the channel "com.talktrack.record/RecordPlugin", through MyApp's
 * handlers on its two cached engines and Ac_InitStart's on the launcher's engine (RecordPlugin's:
 * FlutterChannelTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppChannelTest {
    /**
     * Started once for the class. Each test that needs a user adds its own.
     */
    static BackendServer backend;
    Application app;
    FlutterEngine loginEngine;
    FlutterEngine dataEngine;
    FlutterEngine launcherEngine;

    @BeforeClass
    public static void startBackend() {
        backend = AppRun.backend();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyApp.currentUser = null;
        // Both cached engines are read before the launch. The loginSuccess test later checks that
        // the "my_engine_id" key was rebound.
        loginEngine = FlutterEngineCache.getInstance().get("my_engine_id");
        dataEngine = FlutterEngineCache.getInstance().get("/my/data");
        // launch returns the launcher activity, cast here to reach its engine.
        launcherEngine = ((Ac_InitStart) AppRun.launch()).getFlutterEngine();
        // Clears the activity starts recorded so far, so the record holds only activities that the
        // test's own calls start.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void getLanguageCode() {
        SharedPreferencesUtil.putString("cySpName", "defaultLanguage", "zh_CN");
        // All three handlers read the same stored code.
        for (FlutterEngine e : new FlutterEngine[]{loginEngine, dataEngine, launcherEngine}) {
            assertEquals("zh_CN", dartCall(e, "getLanguageCode", null));
        }
    }

    @Test
    public void getUserId() {
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "42");
        // assertEquals(42, ...) boxes 42 to an Integer. A String "42" or a Long would fail here,
        // while the launcher's handler is expected to answer the String.
        assertEquals(42, dartCall(loginEngine, "getUserId", null));
        assertEquals(42, dartCall(dataEngine, "getUserId", null));
        assertEquals("42", dartCall(launcherEngine, "getUserId", null));
    }

    @Test
    public void getUserIdOnMyAppsEngineAnswersNullWithoutLogin() {
        // With no stored id, MyApp's handler answers null, where RecordPlugin answers "".
        assertNull(dartCall(loginEngine, "getUserId", null));
    }

    @Test
    public void loginSuccess() throws Exception {
        // The launcher's handler takes the id as the String "8" and stores it.
        dartCall(launcherEngine, "loginSuccess", Collections.singletonMap("userId", "8"));
        assertEquals("8", SharedPreferencesUtil.getString("cySpName", "login_user_id", ""));

        // MyApp's handler also rebuilds both engines and opens the main screen
        assertNull(dartCall(loginEngine, "loginSuccess", Collections.singletonMap("userId", 9)));
        // The Integer 9 sent to MyApp's handler is stored as "9", replacing the "8" written above.
        assertEquals("9", SharedPreferencesUtil.getString("cySpName", "login_user_id", ""));
        // The cache now holds a different engine under the login key.
        assertNotSame(loginEngine, FlutterEngineCache.getInstance().get("my_engine_id"));
        // The main screen was started by the call as well.
        AppRun.follow(Ac_Main.class);
    }

    @Test
    public void savePlayerInfoUpdatesTheUserOnTheBackend() throws Exception {
        long id = backend.addUser("carol");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + id);
        // The main screen is started directly, and the test waits for the user to load so
        // savePlayerInfo has a user to update.
        AppRun.start(new Intent(app, Ac_Main.class));
        AppRun.waitFor(() -> MyApp.currentUser != null);

        Map<String, Object> info = new HashMap<>();
        info.put("avatar", "static/images/user_header_3.png");
        info.put("nickName", "Carol B");
        info.put("email", "c@example.org");
        info.put("passwd", "secret");
        // The reply is null at once. The backend update happens later, hence the wait on the
        // nickname.
        assertNull(dartCall(dataEngine, "savePlayerInfo", info));
        AppRun.waitFor(() -> "Carol B".equals(MyApp.currentUser.getNickname()));
        // The profile is sent with the key "nickName", but the backend record keeps it under
        // "nickname".
        assertEquals("Carol B", backend.user(id).get("nickname"));
        assertEquals("static/images/user_header_3.png", backend.user(id).get("avatar"));
        List<Map<String, String>> updates = backend.requests("user/update");
        // Requests accumulate on the shared backend, so the last "user/update" request is the one
        // this call sent.
        Map<String, String> sent = updates.get(updates.size() - 1);
        // Email and password are checked only in the request sent, not in the stored user.
        assertEquals("c@example.org", sent.get("email"));
        assertEquals("secret", sent.get("passwd"));
    }

    @Test
    public void notifyExitLogsOut() throws Exception {
        long id = backend.addUser("dan");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + id);
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        // Runs the services the main screen started, so DeviceService has an instance to check
        // after logout.
        AppRun.runStartedServices();
        AppRun.waitFor(() -> MyApp.currentUser != null);

        dartCall(loginEngine, "notifyExit", null);
        // The default "x" would come back if the key were gone. Getting "" shows the id was
        // overwritten with an empty string.
        assertEquals("", SharedPreferencesUtil.getString("cySpName", "login_user_id", "x"));
        assertNull(MyApp.currentUser);
        // Logging out finishes the main screen that was started above.
        assertTrue(main.isFinishing());
        // the service stopped itself; Robolectric only records that, Android then destroys it
        assertTrue(shadowOf(DeviceService.getInstance2()).isStoppedBySelf());
        DeviceService.getInstance2().onDestroy();
    }
}
