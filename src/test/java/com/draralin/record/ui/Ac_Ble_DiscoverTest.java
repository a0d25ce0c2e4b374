/*
 * Follows the pen pairing flow: the guide opens the discovery screen once Bluetooth is on, the
 * discovery screen shows a rescan panel when its timed scan finds nothing, and a picked pen is
 * saved and DeviceService is started. RxJava's computation scheduler is replaced by a
 * TestScheduler, so the scan timeout runs on virtual time the test advances by hand. Devices are
 * added by calling addDevice directly instead of through real Bluetooth callbacks.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.SharedPreferencesUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** B1: the guide opens discovery once Bluetooth is on; no pen answers, rescan, a pen picked is remembered and DeviceService started. */
@RunWith(RobolectricTestRunner.class)
public class Ac_Ble_DiscoverTest {

    /**
     * Resets Butterknife's static click flag so that the rescan click and the row click are not
     * dropped.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @After
    public void resetRx() {
        // The scheduler handler is global to RxJava, so it is reset after every test, including
        // failed ones, so that later tests get real schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void noPenFoundThenRescanThenPickAPen() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        final TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now returns this one clock, so timers on it
        // fire only when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Ac_RecordPenGuide guide = Robolectric.buildActivity(Ac_RecordPenGuide.class).setup().get();
        // The guide opens discovery only after a main-looper delay, so one second of looper time
        // is run before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent open = shadowOf(guide).getNextStartedActivity();
        assertEquals(Ac_Ble_Discover.class.getName(), open.getComponent().getClassName());

        // The discovery screen is built from the guide's own intent, so it gets whatever extras
        // the guide sent.
        Ac_Ble_Discover discover = Robolectric.buildActivity(Ac_Ble_Discover.class, open).setup().get();
        // Ten seconds of virtual time end the scan with no device found, which brings up the
        // rescan panel.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, discover.layRediscover.getVisibility());
        assertEquals(0, discover.layResult.getChildCount());

        discover.findViewById(com.draralin.record.R.id.rlRediscover).performClick();
        // A rescan hides the rescan panel and shows the searching panel again.
        assertEquals(View.GONE, discover.layRediscover.getVisibility());
        assertEquals(View.VISIBLE, discover.layDiscover.getVisibility());

        discover.addDevice("RecordPen", "AA:BB:CC:DD:EE:01");
        discover.addDevice("RecordPen", "AA:BB:CC:DD:EE:01");
        // The second report of the same address adds no row, so the list holds one entry per MAC
        // address.
        assertEquals(1, discover.layResult.getChildCount());
        discover.layResult.getChildAt(0).performClick();

        // The chosen address and name are saved under the preference keys read back here.
        assertEquals("AA:BB:CC:DD:EE:01", SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_EXTRA_MAC_ADDRESS", ""));
        assertEquals("RecordPen", SharedPreferencesUtil.getString("cySpName", "SP_BLE_RECORD_EXTRA_BLE_NAME", ""));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DeviceService.class.getName(), service.getComponent().getClassName());
        // After the pick the screen finishes itself, which returns the user to the guide.
        assertTrue(discover.isFinishing());
    }
}
