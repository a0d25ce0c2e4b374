/*
 * Opens the feedback form from the main screen's third tab, as a signed-in user, before each test.
 * One test submits a chosen type and text and reads the last request the backend received on
 * feedback/save; the other checks when the submit button is enabled.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feedback form opened from the "mine" tab's help entry: sent through feedbackSaveUrl, or held while empty. */
@RunWith(RobolectricTestRunner.class)
public class Ac_FeedbackTest {
    /**
     * backend, userId and form are set again before each test by openFromMineTab, so no value
     * carries over between tests.
     */
    BackendServer backend;
    long userId;
    Ac_Feedback form;

    @Before
    public void openFromMineTab() throws Exception {
        butterknife.internal.Debounce.enableClicks();
        backend = AppRun.backend();
        MyApp.currentUser = null;
        userId = backend.addUser("gina");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), Ac_Main.class));
        // The form is opened only once the user has loaded, because the sent request includes that
        // user's id.
        AppRun.waitFor(() -> MyApp.currentUser != null);
        main.fragments.get(2).getView().findViewById(R.id.help_and_feedback_btn).performClick();
        form = (Ac_Feedback) AppRun.start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sendsTheChosenTypeAndText() throws Exception {
        // The chat option is expected to be sent as feedType "5".
        form.chat_rb.setChecked(true);
        // Spaces around the text are expected to be trimmed before sending.
        form.tv_content.setText(" The summary stops halfway ");
        form.btn_submit.performClick();
        // The form finishes once the backend answers, so the request is stored by the time the
        // test goes on.
        AppRun.waitFor(form::isFinishing);

        List<Map<String, String>> sent = backend.requests("feedback/save");
        // The backend can hold requests from other tests, so only the most recent one is checked.
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals("" + userId, last.get("userId"));
        assertEquals("5", last.get("feedType"));
        assertEquals("The summary stops halfway", last.get("content"));
        // The toast shows the backend's reply text, "success".
        assertEquals("success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitStaysOffWithoutTypeOrText() {
        View submit = form.btn_submit;
        assertFalse(submit.isEnabled());
        form.tv_content.setText("It hums");
        assertFalse(submit.isEnabled());
        form.other_rb.setChecked(true);
        assertTrue(submit.isEnabled());
        form.tv_content.setText("   ");
        assertFalse(submit.isEnabled());
    }
}
