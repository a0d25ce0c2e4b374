/*
 * Each test sends one method call through AppRun.dartCall to a fresh FlutterEngine and checks the
 * reply against what is stored in the "cySpName" preferences. Some tests also check what the call
 * writes back to that store. No launcher or MyApp handler takes part.
 */
package com.draralin.record;

import static com.draralin.record.AppRun.dartCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.draralin.record.utils.SharedPreferencesUtil;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Dart side's calls on the channel "com.talktrack.record/RecordPlugin", through the app's handlers. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelTest {
    Application app;
    /** An engine of its own carries the generated plugin, RecordPlugin, as its channel's handler. */
    FlutterEngine pluginEngine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preference store is initialized before the engine is built, so the writes in each
        // test have a store to go to.
        SharedPreferencesUtil.init(app);
        pluginEngine = new FlutterEngine(app);
    }

    @Test
    public void getLanguageCode() {
        // With nothing stored the plugin answers "en_US". After "zh_CN" is written under
        // "defaultLanguage", the same call returns that value.
        assertEquals("en_US", dartCall(pluginEngine, "getLanguageCode", null));
        SharedPreferencesUtil.putString("cySpName", "defaultLanguage", "zh_CN");
        assertEquals("zh_CN", dartCall(pluginEngine, "getLanguageCode", null));
    }

    @Test
    public void getUserId() {
        // Without a stored login the plugin answers an empty String. MyApp's handler answers null
        // in the same case and an Integer instead of a String.
        assertEquals("", dartCall(pluginEngine, "getUserId", null));
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "42");
        assertEquals("42", dartCall(pluginEngine, "getUserId", null));
    }

    @Test
    public void loginSuccess() {
        // The userId argument arrives as the String "7". The reply is null, and the id is written
        // under "login_user_id".
        assertNull(dartCall(pluginEngine, "loginSuccess", Collections.singletonMap("userId", "7")));
        assertEquals("7", SharedPreferencesUtil.getString("cySpName", "login_user_id", ""));
        // assertSame checks identity: a method the handler doesn't know is reported by dartCall as
        // the AppRun.NOT_IMPLEMENTED object itself.
        assertSame(AppRun.NOT_IMPLEMENTED, dartCall(pluginEngine, "noSuchMethod", null));
    }
}
