/*
 * Opens the bill list twice for the same user: before any purchase it shows the empty notice, and
 * after recordPurchase a second screen lists the purchase with its product name and price. Each
 * step waits for the screen's asynchronous load before it checks views.
 */
package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitFor;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralin.record.AppRun;
import com.draralin.record.R;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bill list (rechargeHistoryUrl): its notice while empty, then a purchase the backend has on record. */
@RunWith(RobolectricTestRunner.class)
public class Ac_RechargeBillTest {

    @Test
    public void recordedRechargeIsListed() throws Exception {
        BackendServer backend = AppRun.backend();
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        long userId = backend.addUser("bob");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        Ac_RechargeBill empty = Robolectric.buildActivity(Ac_RechargeBill.class).setup().get();
        // The backend is shared with other tests, so the wait looks for a history request carrying
        // this user's id.
        waitFor(() -> backend.requests("recharge/history").stream().anyMatch(r -> ("" + userId).equals(r.get("userId"))));
        // The empty notice is set after the response arrives on the main thread, so the looper is
        // idled first.
        AppRun.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_record).getVisibility());

        recordPurchase(backend, userId, "com.draralin.time.10h");
        // A new screen is built because the first one loaded its list before the purchase was
        // recorded.
        Ac_RechargeBill screen = Robolectric.buildActivity(Ac_RechargeBill.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ll_container);
        waitFor(() -> rows.getChildCount() == 1);
        // The product id com.draralin.time.10h is shown as "10 hours" at "$9.99".
        assertEquals("10 hours", ((TextView) rows.getChildAt(0).findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("$9.99", ((TextView) rows.getChildAt(0).findViewById(R.id.tvShowPrice)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_record).getVisibility());
    }
}
