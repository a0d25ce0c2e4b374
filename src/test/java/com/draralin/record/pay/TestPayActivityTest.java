/*
 * Checks the developer pay screen without going through login. The test adds a backend user, sets
 * it as MyApp.currentUser by hand, and builds TestPayActivity. It clicks both pay buttons, then
 * waits for one order request per payment endpoint from this user. It also waits for the screen's
 * log line reporting the WeChat hand-off. Paid time is added only where PaymentSide.recordPurchase
 * is called, and it is not called here, so the user's time stays at zero.
 */
package com.draralin.record.pay;

import static com.draralin.record.AppRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.model.UserVo;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The developer pay screen: each button orders a test amount of "0.01"; the order is taken and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TestPayActivityTest {

    /**
     * Resets butterknife's static click flag, which an earlier test's click may have left off, so
     * performClick reaches the buttons' handlers.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @Test
    public void bothButtonsRequestAnOrder() throws Exception {
        // Requests below are filtered by this user's id, so requests other users sent to the same
        // backend don't count.
        BackendServer backend = AppRun.backend();
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        long userId = backend.addUser("dev");
        UserVo user = new UserVo();
        user.setUserId(userId);
        // Only the user id is set, and that id is what the order requests carry.
        MyApp.currentUser = user;
        TestPayActivity screen = Robolectric.buildActivity(TestPayActivity.class).setup().get();

        screen.findViewById(R.id.btnWXPay).performClick();
        screen.findViewById(R.id.btnALiPay).performClick();
        // The requests are sent after the clicks return, so the test waits until exactly one
        // request from this user is on each endpoint.
        waitFor(() -> mine(backend.requests("recharge/weixin"), userId).size() == 1
                && mine(backend.requests("recharge/alipay"), userId).size() == 1);
        assertEquals("0.01", mine(backend.requests("recharge/weixin"), userId).get(0).get("productId"));
        // the order was taken: the screen hands it to WeChat (not installed here, so it is refused)
        waitFor(() -> ShadowLog.getLogsForTag("TestPayActivity").stream().anyMatch(l -> l.msg.endsWith("false")));
        // Without a recorded purchase the backend keeps enableTimeLong at 0, so taking an order
        // grants no time.
        assertEquals(0L, ((Number) backend.user(userId).get("enableTimeLong")).longValue());
    }

    /**
     * Keeps, in their order, the requests whose "userId" parameter equals the id's decimal string;
     * for example, id 12 matches "12" only.
     */
    private static List<Map<String, String>> mine(List<Map<String, String>> requests, long userId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) if (("" + userId).equals(r.get("userId"))) list.add(r);
        return list;
    }
}
