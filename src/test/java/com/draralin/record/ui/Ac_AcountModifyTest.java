/*
 * Drives the profile editor the way a user reaches it, from the main screen's third tab, against
 * the backend and OSS servers provided by AppRun. The first test saves a trimmed nickname and a
 * picked picture, then checks the backend user record, the uploaded object and its size,
 * MyApp.currentUser and the tab's name label. The second test stops OSS so the upload fails, and
 * checks that the form stays open and the backend nickname is unchanged. pickPicture answers the
 * picker the screen launches with a real 64×48 PNG file. Each test destroys DeviceService in
 * finally, because that service supplies the OSS client the upload uses.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.service.DeviceService;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.stub.OssServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The profile opened from the "mine" tab: a new nickname and a picture uploaded to OSS go through updateUserUrl and back to the tab. */
@RunWith(RobolectricTestRunner.class)
public class Ac_AcountModifyTest {

    /**
     * Resets Butterknife's static click flag before each test so that an earlier click cannot
     * block this test's clicks.
     */
    @Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @Test
    public void newNicknameAndPictureReachTheBackendAndTheMineTab() throws Exception {
        BackendServer backend = AppRun.backend();
        OssServer oss = AppRun.oss();
        // DeviceService is created here because the upload reaches OSS through
        // DeviceService.getInstance2().getOssService(); the wait below holds the test until that
        // client exists.
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            AppRun.waitFor(() -> DeviceService.getInstance2().getOssService() != null);
            // Clearing the cached user makes Ac_Main load it again from the backend using the
            // login_user_id stored below.
            MyApp.currentUser = null;
            long userId = backend.addUser("frank");
            SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
            Ac_Main main = (Ac_Main) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), Ac_Main.class));
            // The user arrives asynchronously, and the profile screen later fills its nickname
            // field from it, so clicks before this point would see no user.
            AppRun.waitFor(() -> MyApp.currentUser != null);
            main.findViewById(R.id.ll_tab_set).performClick();
            AppRun.idle(); // butterknife's debounce lets clicks through again
            // Index 2 of the main screen's fragment list is the page the set tab selects, the same
            // index the pager shows in Ac_MainTest.
            Fg_Set mine = (Fg_Set) main.fragments.get(2);

            mine.getView().findViewById(R.id.tvNickName).performClick();
            Ac_AcountModify modify = (Ac_AcountModify) AppRun.start(shadowOf(main).getNextStartedActivity());
            // The field is prefilled with the name given to addUser.
            assertEquals("frank", modify.etNickName.getText().toString());
            // The surrounding spaces are meant to be trimmed; the backend is expected to store
            // "Frank B".
            modify.etNickName.setText(" Frank B ");
            pickPicture(modify);
            modify.findViewById(R.id.tvOk).performClick();
            // The screen finishes only after the backend call returns, so isFinishing marks the
            // end of the save.
            AppRun.waitFor(modify::isFinishing);
            AppRun.idle(); // the local broadcast ACTION_USER_INFO_MODIFY

            assertEquals("Frank B", backend.user(userId).get("nickname"));
            String avatar = (String) backend.user(userId).get("avatar");
            // The avatar address is expected under the OSS base URL, then
            // record/recordpen/<userId>/image/, for example .../record/recordpen/7/image/... for
            // user 7.
            assertTrue(avatar, avatar.startsWith(oss.url() + "/record/recordpen/" + userId + "/image/"));
            // The object key is the URL path with the leading "/record/" bucket segment removed;
            // the test waits until the object appears before downloading it.
            AppRun.waitFor(() -> oss.object("record", Uri.parse(avatar).getPath().substring("/record/".length())) != null);
            BufferedImage image = ImageIO.read(new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().byteStream());
            // The picture keeps the 64×48 size written in pickPicture, so no scaling is expected
            // on the way up.
            assertEquals(64, image.getWidth());
            assertEquals(48, image.getHeight());
            assertEquals("Frank B", MyApp.currentUser.getNickname());
            // The third tab's label must show the new name, which reaches it through the broadcast
            // idled above.
            assertEquals("Frank B", ((TextView) mine.getView().findViewById(R.id.tv_userName)).getText().toString());
        } finally {
            // finally always destroys the service and stops OSS, so a failed assertion does not
            // leave them running for later tests.
            deviceService.destroy();
            oss.stop();
        }
    }

    /** A picture whose upload fails sends nothing: a toast, the screen stays open. */
    @Test
    public void aFailedPictureUploadChangesNothing() throws Exception {
        BackendServer backend = AppRun.backend();
        // With OSS stopped before DeviceService builds its client, the picture upload cannot
        // succeed.
        AppRun.oss().stop();
        ServiceController<DeviceService> deviceService = Robolectric.buildService(DeviceService.class).create();
        try {
            AppRun.waitFor(() -> DeviceService.getInstance2().getOssService() != null);
            MyApp.currentUser = null;
            long userId = backend.addUser("frank");
            SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
            Ac_AcountModify modify = (Ac_AcountModify) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), Ac_AcountModify.class));
            modify.etNickName.setText("Frank B");
            pickPicture(modify);
            modify.findViewById(R.id.tvOk).performClick();
            // The toast is the only visible sign of the failure; waiting on it means the upload
            // attempt has completed.
            AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertFalse(modify.isFinishing());
            // The backend still holds the nickname from addUser, so a failed upload also blocks
            // the nickname change.
            assertEquals("frank", backend.user(userId).get("nickname"));
        } finally {
            deviceService.destroy();
        }
    }

    /**
     * Clicks the portrait, takes the activity-for-result intent that click started, and answers it
     * with RESULT_OK and a file Uri, as a picker app would.
     */
    private static void pickPicture(Ac_AcountModify modify) throws Exception {
        modify.findViewById(R.id.iv_portrait).performClick();
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        // The file is a real PNG in the app's files directory, so the screen can decode it and
        // read its size.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Lets the main looper run the screen's handling of the returned picture before the caller
        // continues.
        AppRun.idle();
    }
}
