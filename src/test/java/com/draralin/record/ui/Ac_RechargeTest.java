/*
 * Runs the recharge screen against AppRun's backend with no payment app able to finish a payment.
 * Before each test a user is added and set as MyApp.currentUser; start waits until the monthly
 * price and both packs have loaded. Each test then picks a product, chooses a channel in the
 * dialog, and checks the requests sent for that channel, the logs and toasts, and the user's
 * enableTimeLong, which stays 0 unless the backend already has a purchase on record. The requests
 * helper keeps only this user's requests, because the backend is shared with other tests.
 */
package com.draralin.record.ui;

import static com.draralin.record.AppRun.waitFor;
import static com.draralin.record.stub.PaymentSide.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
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

    /**
     * Resets Butterknife's static click flag so that product and channel clicks are not dropped.
     */
    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }
    BackendServer backend;
    long userId;
    /**
     * screen is null until start() builds it.
     */
    Ac_Recharge screen;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        // init runs after the preferences are set up, and tests that change
        // google_pay_refresh_user run it again so that the change takes effect.
        SystemConfigConstant.init();
        userId = backend.addUser("ann");
        SharedPreferencesUtil.putString("cySpName", "login_user_id", "" + userId);
        UserVo user = new UserVo();
        user.setUserId(userId);
        user.setUsername("ann");
        // The user is set directly, so the screen has a current user without waiting for a profile
        // load.
        MyApp.currentUser = user;
    }

    private void start() throws Exception {
        screen = Robolectric.buildActivity(Ac_Recharge.class).setup().get();
        TextView month = screen.findViewById(R.id.tv_month_price);
        GridView packs = screen.findViewById(R.id.gview_other);
        // The screen is ready when the monthly price shows "$6.99" and the pack grid holds 2
        // items; both come from asynchronous loads.
        waitFor(() -> "$6.99".equals(month.getText().toString()) && packs.getAdapter().getCount() == 2);
    }

    private List<Map<String, String>> requests(String path) {
        List<Map<String, String>> mine = new ArrayList<>();
        // Keeps a request only if its userId field matches this test's user, so requests left by
        // other users are ignored.
        for (Map<String, String> r : backend.requests(path)) if (("" + userId).equals(r.get("userId"))) mine.add(r);
        return mine;
    }

    /** Picks a channel in the channel dialog and confirms. */
    private void pay(int channelView) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(channelView).performClick();
        // btn_commit confirms the channel that was clicked just before it.
        dialog.findViewById(R.id.btn_commit).performClick();
    }

    private static boolean hasLog(String tag, String text) {
        // Returns true as soon as any message logged under the tag contains the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    private long enableTimeLong() {
        // The backend record gives this value as a generic Number, so it is converted to long
        // before comparing.
        return ((Number) backend.user(userId).get("enableTimeLong")).longValue();
    }

    @Test
    public void priceListsShown() throws Exception {
        start();
        // The yearly price is set in the same load that start() waits for, so it can be read
        // without another wait.
        assertEquals("$59.99", ((TextView) screen.findViewById(R.id.tv_year_price)).getText().toString());
        GridView packs = screen.findViewById(R.id.gview_other);
        // The grid row is built through the adapter, so its price is read without a layout pass.
        TextView firstPrice = packs.getAdapter().getView(0, null, packs).findViewById(R.id.tvPrice);
        assertEquals("$9.99", firstPrice.getText().toString());
    }

    @Test
    public void subscribingAgainIsRefused() throws Exception {
        // An existing monthly subscription should block another subscription.
        recordPurchase(backend, userId, "com.draralin.sub.month");
        start();
        screen.findViewById(R.id.ll_year_charge).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.text_recharge_subresult_desc), ShadowToast.getTextOfLatestToast());
        // The refusal is a toast only, and no payment channel dialog opens.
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
        // The Alipay order is created for the monthly subscription product.
        assertEquals("com.draralin.sub.month", requests("recharge/alipay").get(0).get("productId"));
        AppRun.idle();
        // No wallet app completes the payment, so the user gains no time.
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void wechatNeedsTheWeChatApp() throws Exception {
        start();
        // rlOk buys the pack selected in the grid.
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_wechat);
        // There is no request to wait for, so the test sleeps briefly to give background work time
        // to run before checking that none was sent.
        Thread.sleep(300);
        AppRun.idle();
        // Without the WeChat app installed, no WeChat order is requested.
        assertTrue(requests("recharge/weixin").isEmpty());
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void googlePlayWithoutStoreEndsUnpaid() throws Exception {
        // This preference, read again by init below, selects the Google Play flow.
        SharedPreferencesUtil.putString("cySpName", "google_pay_refresh_user", "1");
        SystemConfigConstant.init();
        UserVo before = MyApp.currentUser;
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_google);
        waitFor(() -> requests("recharge/google").size() == 1);
        waitFor(() -> !ShadowLog.getLogsForTag(GoogleBillHelper.TAG).isEmpty());
        AppRun.idle();
        // With no store, the outcome appears only in the GoogleBillHelper log: no toast, and the
        // user object is unchanged.
        assertNull(ShadowToast.getTextOfLatestToast());
        // assertSame checks that the user object is the same one, so no refresh replaced it.
        assertSame(before, MyApp.currentUser);
        assertEquals(0, enableTimeLong());
    }

    @Test
    public void googleRefreshBringsThePurchaseOnRecord() throws Exception {
        SharedPreferencesUtil.putString("cySpName", "google_pay_refresh_user", "1");
        SystemConfigConstant.init();
        // With a purchase already on record, refreshing through the Google flow is expected to
        // find it and report success.
        recordPurchase(backend, userId, "com.draralin.time.10h");
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_google);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.text_pay_success), ShadowToast.getTextOfLatestToast());
        // The 10-hour pack adds 36000 to the bought time, 10 × 3600, which reads as seconds.
        assertEquals(36000, MyApp.currentUser.getSumTimeLongBuy().longValue());
    }

    /** WeChat's public certificate, which the WeChat SDK checks the installed app against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void wechatOrderGoesToWeChatAndStaysUnpaid() throws Exception {
        // Installs a package under WeChat's package name with WECHAT_CERT as its signature, so the
        // SDK accepts it as the WeChat app.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        start();
        screen.findViewById(R.id.rlOk).performClick();
        pay(R.id.layout_pay_wechat);
        // With the app present, a WeChat order request is sent.
        waitFor(() -> requests("recharge/weixin").size() == 1);
        // the PayReq reaches the SDK, which finds no pay entry in the installed app: not paid
        waitFor(() -> hasLog("MicroMsg.SDK.WXApiImplV10", "sendReq, req type = 5") && hasLog("Ac_Recharge", "false"));
        AppRun.idle();
        // The payment never completes, so enableTimeLong stays 0.
        assertEquals(0, enableTimeLong());
    }
}
