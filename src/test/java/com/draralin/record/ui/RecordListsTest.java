/*
 * Tests the stored-records list screen, the query that prunes pen-side records and the transfer
 * list under Robolectric. Each test writes records straight into MessageReaderDbHelper or posts
 * them to the backend, then reads back the rows that RecyclerView or LinearLayout shows. setUp
 * gives the preference and XUtil singletons the test application and opens a helper on it before
 * every test. The helpers fire what a gesture would reach: store writes a record with a real empty
 * audio file, names lays the list out to read its titles, and pullToRefresh and swipeMenu call the
 * refresh and menu listeners.
 */
package com.draralin.record.ui;

import static com.draralin.record.AppRun.idle;
import static com.draralin.record.AppRun.waitFor;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xutil.XUtil;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stored records' list (refresh, rename, delete, open) and the transfer list. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {
    private Application app;
    private MessageReaderDbHelper db;

    @Before
    public void setUp() {
        butterknife.internal.Debounce.enableClicks();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        XUtil.init(app);
        // The helper sits on the same application the screens run in, so records inserted here are
        // the ones the screens list.
        db = new MessageReaderDbHelper(app);
    }

    /** A record as the pen service stores it (user "1"), with its audio file. */
    private RecordMessage store(String clientId, String name, boolean cloud) throws Exception {
        // The empty file is created so that the delete check can later prove the screen removed it
        // from disk.
        File pcm = new File(app.getFilesDir(), clientId + ".pcm");
        pcm.createNewFile();
        RecordMessage m = new RecordMessage(2, 2, "1", "", "", "", "text of " + name, false, false, "", "");
        m.setCliendId(clientId);
        m.setName(name);
        m.setVoicePath(pcm.getPath());
        // Only records with the cloud flag set are listed: the one stored with false never shows.
        m.setCloud(cloud);
        db.insertMessage(m);
        return m;
    }

    /**
     * Returns the titles of the rows the list currently shows, in adapter order.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        // RecyclerView creates row views only during layout, so without these two calls
        // getChildCount stays 0. Only rows that fit in 1920 pixels are read.
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }

    /** The pull gesture's end: the layout calls its refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, skipping
        // touch simulation. If the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps the right-side swipe menu's item of a row (0 delete, 1 edit). */
    private static void swipeMenu(RecyclerView list, int row, int item) {
        SwipeMenuView menu = list.getChildAt(row).findViewById(R.id.swipe_right);
        // The click reaches the menu item without the swipe having opened it.
        menu.getChildAt(item).performClick();
        idle();
    }

    @Test
    public void storedRecordsRenameDeleteOpen() throws Exception {
        RecordMessage first = store("20261217100000", "meeting", true);
        store("20261217120000", "not uploaded", false);

        // setup() creates, starts and resumes the screen, so its first load has run before the
        // list is read.
        Ac_CloudRecordFileList screen = Robolectric.buildActivity(Ac_CloudRecordFileList.class).setup().get();
        assertEquals(List.of("meeting"), names(screen.recyclerView));
        // A record stored after the screen was built shows only once the refresh reloads the list.
        store("20261217110000", "lecture", true);
        pullToRefresh(screen.refreshLayout);
        // lecture, stored last and with the larger client id, is listed above meeting.
        assertEquals(List.of("lecture", "meeting"), names(screen.recyclerView));

        // Row 1 is now meeting, and menu item 1 opens the rename dialog.
        swipeMenu(screen.recyclerView, 1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etTip)).setText(" board meeting ");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        // The surrounding spaces typed into the dialog are gone from the saved name.
        assertEquals(List.of("lecture", "board meeting"), names(screen.recyclerView));

        swipeMenu(screen.recyclerView, 1, 0);
        // In this dialog tv_false is the button that goes ahead with the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_false).performClick();
        assertEquals(List.of("lecture"), names(screen.recyclerView));
        assertFalse(db.existsByClientId(first.getCliendId()));
        // Deleting removes both the database row and the record's audio file.
        assertFalse(new File(first.getVoicePath()).exists());

        ((ViewGroup) screen.recyclerView.getChildAt(0).findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        // After the delete, row 0 is lecture. Tapping its content starts Ac_RecordingDetails with
        // the whole record as the serializable extra.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ac_RecordingDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("20261217110000", ((RecordMessage) open.getSerializableExtra("recordMessage")).getCliendId());
    }

    /** The pen lists more files than one query's 20 ids: only the pen-side records it no longer has go. */
    @Test
    public void offlineRecordsThePenStillListsStay() {
        List<String> listed = new ArrayList<>();
        // Ids differ only in their last two digits, 10 to 34, so all 25 are distinct.
        for (int i = 0; i < 25; i++) {
            RecordMessage m = new RecordMessage(2, 1, "1", "", "", "", "", false, false, "", "");
            m.setCliendId("202612171000" + (10 + i));
            db.insertMessage(m);
            // The first 22 ids (10 to 31) stay listed and the last three (32 to 34) are left out.
            // The list is longer than 20, so the delete must cope with more ids than one batch.
            if (i < 22) {
                listed.add(m.getCliendId());
            }
        }
        db.deleteOfflineMessagesExcept(listed);
        // 25 inserted minus the three left out of the list gives 22.
        assertEquals(22, db.countOfflineNumber());
    }

    /** A transfer the backend has on record (as the pen service's file save makes it) is listed as done, and counted as used on the Me tab. */
    @Test
    public void transfersAreListed() throws Exception {
        BackendServer backend = AppRun.backend();
        long userId = backend.addUser("tina");
        // Screens that read login_user_id act as the user just added.
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        recordPurchase(backend, userId, "com.draralin.sub.month");
        recordPurchase(backend, userId, "com.draralin.time.10h");
        // The transfer is saved on the backend directly, with duration 75, rather than through a
        // screen.
        new OkHttpClient().newCall(new Request.Builder().url(UrlCenter.transferFileSaveUrl).post(new FormBody.Builder()
                .add("userId", "" + userId).add("clientId", "20261217100000").add("duration", "75").build()).build()).execute().close();

        Ac_RecordTransfer screen = Robolectric.buildActivity(Ac_RecordTransfer.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ll_container);
        // The rows load asynchronously, so the test waits for exactly one.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("20261217100000", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // 75 seconds are shown as 01:15, one minute and fifteen seconds.
        assertEquals("01:15", ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(screen.getString(R.string.text_record_transfer_status_2), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The empty-state view is hidden once a row exists.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_record).getVisibility());

        // the Me tab: minutes used of the subscription's 1320 (taken first) and of the 600 bought
        MyApp.currentUser = null;
        Ac_Main main = (Ac_Main) AppRun.start(new Intent(app, Ac_Main.class));
        // currentUser was cleared just above, so this waits for the main screen to load this
        // test's user again.
        waitFor(() -> MyApp.currentUser != null);
        main.findViewById(R.id.ll_tab_set).performClick();
        // Tapping ll_tab_set shows the fragment at index 2, whose view holds the usage counters.
        View me = main.fragments.get(2).getView();
        // The 75-second transfer counts as 1 minute against the subscription.
        waitFor(() -> "1/1320".equals(((TextView) me.findViewById(R.id.tvUseTimeLong)).getText().toString()));
        // The bought time shows 600 minutes, 10 hours, and none of it used.
        assertEquals("0/600", ((TextView) me.findViewById(R.id.tvBuyUseTimeLong)).getText().toString());
    }
}
