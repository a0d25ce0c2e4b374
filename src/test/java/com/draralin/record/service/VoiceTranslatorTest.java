/*
 * Runs the translator screen with the MyService it starts, against local speech and recognition
 * servers whose addresses are written into the app's preferences. setUp marks the network as
 * connected Wi-Fi, registers two phrase translations, builds the screen, and starts MyService from
 * the same intent the screen recorded. say() holds a language button until the recognized sentence
 * appears on the screen. newItem() then waits until the translation is both saved through TransDao
 * and shown in the list. The tests check the saved side, text and language code, the history after
 * reopening, swapped languages, and replaying an item as speech.
 */
package com.draralin.record.service;

import static com.draralin.record.AppRun.waitAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.database.TransDao;
import com.draralin.record.model.TransLateModel;
import com.draralin.record.stub.MicrosoftSpeechServer;
import com.draralin.record.stub.SpeechServer;
import com.draralin.record.ui.Ac_Voice_Translator;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xutil.XUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The push-to-talk translator: the screen, the MyService it starts, the speech stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslatorTest {

    /**
     * Butterknife's debouncing listener keeps a static enabled flag that an earlier test's click
     * may have left false; this resets it before each test.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }
    private Application app;
    private SpeechServer speech;
    private MicrosoftSpeechServer recognizer;
    private ActivityController<Ac_Voice_Translator> screen;
    private ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The network is reported as connected Wi-Fi before the screen is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SharedPreferencesUtil.init(app);
        XUtil.init(app);
        speech = new SpeechServer();
        recognizer = new MicrosoftSpeechServer();
        SharedPreferencesUtil.putString("cySpName", "microsoft_translator_url", speech.translatorUrl());
        SharedPreferencesUtil.putString("cySpName", "microsoft_tts_url", speech.ttsUrl());
        // The speech and translation requests go to the local servers, with the literal "key" as
        // the key.
        SharedPreferencesUtil.putString("cySpName", "microsoft_key", "key");
        SharedPreferencesUtil.putString("cySpName", "microsoft_speech_host", recognizer.host());
        SystemConfigConstant.init();
        // Each phrase maps a text in a source language to its translation in a target language;
        // "你好" in "zh-Hans" becomes "Hello" in "en".
        speech.addPhrase("zh-Hans", "你好", "en", "Hello");
        speech.addPhrase("en", "Good morning", "zh-Hans", "早上好");

        screen = Robolectric.buildActivity(Ac_Voice_Translator.class).setup();
        // Robolectric only records the service start. The test checks it is MyService, then builds
        // MyService from the same intent, so the service gets the screen's extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        screen.destroy();
        service.destroy();
        speech.stop();
        recognizer.close();
    }

    /** Holds a language button until the screen shows the sentence the recognizer heard, then lets go. */
    private void say(int button, String sentence) {
        recognizer.hear(sentence);
        View view = screen.get().findViewById(button);
        // The down and up events share the down time t, and the up event comes 500 ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TextView shown = screen.get().findViewById(R.id.tvVoiceContent);
        // The button stays held until the screen shows what the recognizer heard.
        waitAdvancing(() -> sentence.equals(shown.getText().toString()));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the release handler before say returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<TransLateModel> history() {
        // The history saved for user "1".
        return new TransDao(app).queryByFromUser("1", 0);
    }

    /** Waits for one more saved item, shown on the screen, and returns it (the history is oldest first). */
    private TransLateModel newItem(int before) {
        // Both the database and the list must grow by one, so the returned item, at index before,
        // is the newest.
        waitAdvancing(() -> history().size() == before + 1 && shownItems() == before + 1);
        return history().get(before);
    }

    private int shownItems() {
        RecyclerView list = screen.get().findViewById(R.id.rlData);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void languageAIsTranslatedIntoBAndSaved() {
        // The history is counted first, so the assertions hold whatever items already exist.
        int before = history().size();
        say(R.id.ll_speak_languageA, "你好");

        TransLateModel item = newItem(before);
        assertEquals("你好", item.getContent());
        assertEquals("Hello", item.getTransContent());
        // With the default languages, button A takes Chinese, so the item is on the left and its
        // language is the target "eng-USA".
        assertTrue(item.isLeft());
        assertEquals("eng-USA", item.getLanguage());

        // opened again, the screen shows the history at once, and the prompt under each language
        screen.destroy();
        screen = Robolectric.buildActivity(Ac_Voice_Translator.class).setup();
        // The reopened screen lists the saved history right after setup, without waiting.
        assertEquals(before + 1, shownItems());
        assertEquals(app.getString(R.string.tapTips), ((TextView) screen.get().findViewById(R.id.tvLanFromInput)).getText().toString());
    }

    @Test
    public void languageBIsTranslatedIntoA() {
        int before = history().size();
        say(R.id.ll_speak_languageB, "Good morning");

        TransLateModel item = newItem(before);
        assertEquals("早上好", item.getTransContent());
        // Button B items are not on the left, and their language is the target of B's direction,
        // "cmn-CHN".
        assertFalse(item.isLeft());
        assertEquals("cmn-CHN", item.getLanguage());
    }

    @Test
    public void swappedLanguagesTranslateTheOtherWay() {
        // The screen's click handler, as its binding calls it: butterknife's debouncing listener
        // keeps a static "enabled" that a click left in an earlier test of the run may hold false.
        screen.get().onClick(screen.get().findViewById(R.id.imgChange));
        // After the swap the from and to codes are exchanged, so button A now listens for English.
        assertEquals("eng-USA", SharedPreferencesUtil.getString("cySpName", "sp_transfromcode"));
        assertEquals("cmn-CHN", SharedPreferencesUtil.getString("cySpName", "sp_transtocode"));

        int before = history().size();
        say(R.id.ll_speak_languageA, "Good morning");
        TransLateModel item = newItem(before);
        assertEquals("早上好", item.getTransContent());
        // The item stays on the left because it came from button A, even though the direction is
        // reversed.
        assertTrue(item.isLeft());
    }

    @Test
    public void tappingAHistoryItemSpeaksItAgain() {
        int before = history().size();
        say(R.id.ll_speak_languageA, "你好");
        newItem(before);
        // The new translation is spoken once; speech.spoken() records the SSML of each request.
        waitAdvancing(() -> speech.spoken().size() == 1);

        RecyclerView list = screen.get().findViewById(R.id.rlData);
        // The list is measured and laid out at 1080 by 1920, so view holders exist. Without
        // layout, findViewHolderForAdapterPosition would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(before).itemView.findViewById(R.id.layLeft).performClick();
        waitAdvancing(() -> speech.spoken().size() == 2);

        String ssml = speech.spoken().get(1);
        // The SSML holds the voice name and the translated text; it is also the failure message.
        assertTrue(ssml, ssml.contains("en-US-JennyNeural") && ssml.contains(">Hello<"));
    }
}
