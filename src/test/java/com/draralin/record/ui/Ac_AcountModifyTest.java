package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile opened from the "mine" tab: a new nickname goes through updateUserUrl and back to the tab. */
@RunWith(RobolectricTestRunner.class)
public class Ac_AcountModifyTest {

    @Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @Test
    public void newNicknameReachesTheBackendAndTheMineTab() throws Exception {
        BackendServer backend = AppRun.backend();
        MyApp.currentUser = null;
        long userId = backend.addUser("frank");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), Ac_Main.class));
        AppRun.waitFor(() -> MyApp.currentUser != null);
        main.findViewById(R.id.ll_tab_set).performClick();
        AppRun.idle(); // butterknife's debounce lets clicks through again
        Fg_Set mine = (Fg_Set) main.fragments.get(2);

        mine.getView().findViewById(R.id.tvNickName).performClick();
        Ac_AcountModify modify = (Ac_AcountModify) AppRun.start(shadowOf(main).getNextStartedActivity());
        assertEquals("frank", modify.etNickName.getText().toString());
        modify.etNickName.setText(" Frank B ");
        modify.findViewById(R.id.tvOk).performClick();
        AppRun.waitFor(modify::isFinishing);
        AppRun.idle(); // the local broadcast ACTION_USER_INFO_MODIFY

        assertEquals("Frank B", backend.user(userId).get("nickname"));
        assertEquals("static/images/user_header_1.png", backend.user(userId).get("avatar"));
        assertEquals("Frank B", MyApp.currentUser.getNickname());
        assertEquals("Frank B", ((TextView) mine.getView().findViewById(R.id.tv_userName)).getText().toString());
    }
}
