/*
 * Starts the main screen for a newly added backend user and checks the loaded user, the
 * tab-to-page mapping and the record list page. The record test puts three records into the local
 * database, filters them with the search box, deletes one through the swipe menu's confirm
 * listener, and checks that the list and the database agree. One backend server is shared by the
 * class, and every test adds its own user.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.widget.IndexViewPager;
import com.draralin.record.widget.dialog.DialogSureFalse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its user, its tabs, and the record list tab. */
@RunWith(RobolectricTestRunner.class)
public class Ac_MainTest {

    /**
     * Resets Butterknife's static click flag so that tab clicks are not dropped after an earlier
     * test.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }
    static BackendServer backend;
    long userId;

    @BeforeClass
    public static void startBackend() {
        backend = AppRun.backend();
    }

    @Before
    public void setUp() {
        // Clearing the cached user makes the main screen fetch it again for the id stored below.
        MyApp.currentUser = null;
        userId = backend.addUser("erin");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
    }

    private Ac_Main startMain() throws Exception {
        return (Ac_Main) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), Ac_Main.class));
    }

    /**
     * Clicks, then idles the main looper, which runs the tab switch and re-enables debounced
     * clicks.
     */
    private static void click(Ac_Main main, int id) {
        main.findViewById(id).performClick();
        AppRun.idle();
    }

    @Test
    public void loadsTheUserAndSwitchesTabs() throws Exception {
        Ac_Main main = startMain();
        AppRun.waitFor(() -> MyApp.currentUser != null);
        assertEquals(userId, MyApp.currentUser.getUserId().longValue());
        // A new user starts with zero enable time.
        assertEquals(0L, MyApp.currentUser.getEnableTimeLong().longValue());

        IndexViewPager pager = main.findViewById(R.id.view_pager_home);
        assertEquals(0, pager.getCurrentItem());
        click(main, R.id.ll_tab_set);
        // The set tab shows page 2, the device tab page 1 and the home tab page 0.
        assertEquals(2, pager.getCurrentItem());
        click(main, R.id.ll_tab_device);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.ll_tab_home);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Builds a record whose voice path points to a file that does not exist, so listing it needs
     * no audio data.
     */
    private static RecordMessage record(String clientId, String name) {
        RecordMessage m = new RecordMessage(3, 3, "1", "", "", "", "text", true, true, "", "");
        m.setCliendId(clientId);
        m.setName(name);
        m.setVoicePath("/nonexistent/" + clientId + ".pcm");
        return m;
    }

    @Test
    public void recordListListsSearchesAndDeletes() throws Exception {
        // Records are written before the screen starts so that the list finds them when it first
        // loads.
        MessageReaderDbHelper db = new MessageReaderDbHelper(RuntimeEnvironment.getApplication());
        db.insertMessage(record("100", "Team meeting"));
        db.insertMessage(record("101", "Lecture"));
        db.insertMessage(record("102", "Weekly meeting"));

        Ac_Main main = startMain();
        Fg_RecordFileList list = (Fg_RecordFileList) main.fragments.get(0);
        // Page 0 is the record list; with three records its empty notice stays hidden.
        assertEquals(3, list.recordList.size());
        assertEquals(View.GONE, list.ll_no_record.getVisibility());

        list.search.setQuery("meeting", true);
        AppRun.idle();
        // "meeting" matches "Team meeting" and "Weekly meeting" but not "Lecture", which leaves 2.
        assertEquals(2, list.recordList.size());

        // the swipe menu's delete, confirmed in its dialog
        DeleteConfirmListener delete = new DeleteConfirmListener();
        delete.owner = list;
        delete.position = 0;
        delete.dialog = new DialogSureFalse(main);
        // The listener is given its list, position and dialog by hand and then clicked; position 0
        // in the filtered list is "102", since "100" is the record that remains.
        delete.onClick(null);
        assertEquals(1, list.recordList.size());
        assertEquals("100", list.recordList.get(0).getCliendId());

        list.search.setQuery("", true);
        AppRun.idle();
        // With the filter cleared, "100" and "101" remain, and the database query returns the same
        // 2, so the delete reached the database.
        assertEquals(2, list.recordList.size());
        assertEquals(2, db.queryMessagesByUser("1", 0).size());
    }
}
