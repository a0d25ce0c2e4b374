package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.draralin.record.AppRun;
import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.model.UserVo;
import com.draralin.record.pay.google.GoogleBillHelper;
import com.draralin.record.stub.BackendServer;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The recharge screen on the backend stand-in; no store or wallet app answers, so nothing gets paid. */
@RunWith(RobolectricTestRunner.class)
public class Ac_RechargeTest {

    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }
    BackendServer backend;
    long userId;
    Ac_Recharge screen;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        SystemConfigConstant.init();
        userId = backend.addUser("ann");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        UserVo user = new UserVo();
        user.setUserId(userId);
        user.setUsername("ann");
        MyApp.currentUser = user;
    }

    private void start() throws Exception {
        screen = Robolectric.buildActivity(Ac_Recharge.class).setup().get();
        TextView month = screen.findViewById(R.id.tv_month_price);
        GridView packs = screen.findViewById(R.id.gview_other);
        waitFor(() -> "$6.99".equals(month.getText().toString()) && packs.getAdapter().getCount() == 2);
    }

    private List<Map<String, String>> requests(String path) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> r : backend.requests(path)) if (("" + userId).equals(r.get("userId"))) mine.add(r);
        return mine;
    }

    /** Picks a channel in the channel dialog and confirms. */
    private void pay(int channelView) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(channelView).performClick();
        dialog.findViewById(R.id.btn_commit).performClick();
    }

    private long enableTimeLong() {
        return ((Number) backend.user(userId).get("enableTimeLong")).longValue();
    }

    @Test
    public void priceListsShown() throws Exception {
        start();
        assertEquals("$59.99", ((TextView) screen.findViewById(R.id.tv_year_price)).getText().toString());
        GridView packs = screen.findViewById(R.id.gview_other);
        TextView firstPrice = packs.getAdapter().getView(0, null, packs).findViewById(R.id.tvPrice);
        assertEquals("$9.99", firstPrice.getText().toString());
    }

    @Test
    public void subscribingAgainIsRefused() throws Exception {
        backend.recordPurchase(userId, "com.draralin.sub.month");
        start();
        screen.findViewById(R.id.ll_year_charge).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.text_recharge_subresult_desc), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alipayOrderForSubscriptionStaysUnpaid() throws Exception {
        start();
        screen.findViewById(R.id.ll_month_charge).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_price);
        assertEquals("$6.99", price.getText().toString());
        pay(R.id.layout_pay_alipay);
        waitFor(() -> requests("recharge/alipay").size() == 1);
        assertEquals("com.draralin.sub.month", requests("recharge/alipay").get(0).get("productId"));
        AppRun.idle();
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void wechatNeedsTheWeChatApp() throws Exception {
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_wechat);
        Thread.sleep(300);
        AppRun.idle();
        assertTrue(requests("recharge/weixin").isEmpty());
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void googlePlayWithoutStoreEndsUnpaid() throws Exception {
        SharedPreferencesUtil.putString("cySpName", "google_pay_refresh_user", "1");
        SystemConfigConstant.init();
        UserVo before = MyApp.currentUser;
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_google);
        waitFor(() -> requests("recharge/google").size() == 1);
        waitFor(() -> !ShadowLog.getLogsForTag(GoogleBillHelper.TAG).isEmpty());
        AppRun.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(before, MyApp.currentUser);
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void googleRefreshBringsThePurchaseOnRecord() throws Exception {
        SharedPreferencesUtil.putString("cySpName", "google_pay_refresh_user", "1");
        SystemConfigConstant.init();
        backend.recordPurchase(userId, "com.draralin.time.10h");
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_google);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.text_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(36000, MyApp.currentUser.getTimeLongBuy().longValue());
    }
}
