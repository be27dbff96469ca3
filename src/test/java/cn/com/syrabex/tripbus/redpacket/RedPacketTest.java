/*
 * Robolectric tests for the shake-for-coupon screen and for where a won coupon goes next. setUp
 * starts Screens.server, logs in, picks a company and adds an accelerometer to the shadow
 * SensorManager. Each test then feeds accelerometer events to RedPacketActivity through jolt and
 * reads the popup or toast that answers. A won coupon is followed into CouponListActivity, or into
 * MyPurseActivity, where recharge amounts are compared with and without it and a UnionPay or
 * WeChat payment result clears it. Because x persists across jolts, each event differs from the
 * previous one.
 */
package cn.com.syrabex.tripbus.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.common.utils.PreferencesUtils;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.CouponBean;
import cn.com.syrabex.tripbus.bean.ECard;
import cn.com.syrabex.tripbus.http.DataUtils;
import cn.com.syrabex.tripbus.http.PassCallback;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.model.UserExtendsResponse;
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity;
import cn.com.syrabex.tripbus.ui.redpacket.CouponListActivity;
import cn.com.syrabex.tripbus.ui.redpacket.RedPacketActivity;
import cn.com.syrabex.tripbus.ui.redpacket.RuleCouponActivity;
import cn.com.syrabex.tripbus.wxapi.WXPayEntryActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.HiMoreServer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Shadow of the application's SensorManager, set in setUp; jolt posts events through it to
     * every listener registered for accel.
     */
    ShadowSensorManager sensors;
    /**
     * Added to the manager in setUp, so a registration for TYPE_ACCELEROMETER made by a screen
     * built later finds this sensor.
     */
    Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Last x-axis value sent. It starts at 0 and jolt flips it, so the sequence is 0, 30, 0, 30
     * and consecutive events always differ by 30 on x.
     */
    float x;

    @Before
    public void setUp() {
        Screens.server();
        App.APP_STATUS = 1;
        Screens.logIn("13800000017", "pass1234");
        Screens.pickCompany("郑州公交集团");
        // The sensor is added only after login and company choice, and each test builds its
        // activity after setUp returns, so the accelerometer is present before any screen looks
        // for it.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accel);
    }

    /**
     * Toast text that shake treats as a refusal; the retry button of a missed popup also ends in
     * this toast.
     */
    static final String REFUSED = "今天已经摇过了，明天再来吧！";

    /** Shakes the phone and waits for the answer: the popup's view, or null when the server refuses a second draw that day. */
    View shake(RedPacketActivity a) {
        Screens.sleep(60); // it reads the sensor at most every 50 ms
        // Clearing toasts first means showedToast(REFUSED) can only match a toast raised by this
        // shake, not one left from an earlier call.
        ShadowToast.reset();
        // Kept by reference; a different popup object afterwards is how the answer is recognised,
        // since a reopened popup of the same kind may show the same layout.
        Object before = Screens.popup();
        jolt();
        // Stops at whichever comes first, a new popup or the refusal toast.
        Screens.waitFor(() -> Screens.popup() != before || ShadowToast.showedToast(REFUSED));
        // Null only when the popup object is unchanged, which after the wait means the refusal
        // toast appeared.
        return Screens.popup() != before ? Screens.popup().getContentView() : null;
    }

    /** One shake past the threshold, and the second the screen waits before it asks. */
    void jolt() {
        // 30 - x toggles the value: from 0 it gives 30, from 30 it gives 0.
        x = 30 - x;
        // The timestamp is the same on every event; only the x value changes between jolts.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{x, 0, 0}).setTimestamp(1).build());
        // idleFor advances the paused main looper's clock instead of sleeping, so tasks posted
        // with delays of up to one second run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView present under v.
     */
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @SuppressWarnings("unchecked")
    static List<CouponBean> coupons(Activity list) {
        RecyclerView rv = list.findViewById(R.id.baseRecycler);
        // One-element array so the lambda can store the list it reads, since a lambda cannot
        // assign a local variable.
        List<CouponBean>[] data = new List[1];
        // Returns only once the adapter's data is non-empty, so callers can take get(0); the list
        // returned is the adapter's own data object.
        Screens.waitFor(() -> !(data[0] = ((BaseQuickAdapter<CouponBean, ?>) rv.getAdapter()).getData()).isEmpty());
        return data[0];
    }

    @Test
    public void aShakeWinsACouponListedAsUnusedAndASecondShakeThatDayIsRefused() {
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        View won = shake(a);
        assertEquals("5", text(won, R.id.tv_price_coupon));
        assertEquals("满20元减", text(won, R.id.tv_limit_use));
        won.findViewById(R.id.iv_close).performClick();
        // The server clock has not moved, so this second shake falls on the same day and shake
        // returns null.
        assertEquals(null, shake(a));
        Screens.tapGuarded(a.findViewById(R.id.tv_copoun));
        CouponBean c = coupons(Screens.next(a, CouponListActivity.class)).get(0);
        assertEquals("充值满20减5元券", c.getName());
        // State "0" is the value the list gives this freshly won coupon.
        assertEquals("0", c.getState());
    }

    @Test
    public void onceThePacketsAreGoneAShakeMissesAndItsButtonShakesAgain() {
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        // Advancing the server clock by 86,400,000 ms, which is 24 hours, after each win puts
        // every shake on a new day, so the daily limit never refuses one of the four.
        for (int day = 0; day < 4; day++) { // the activity's four packets, one a day
            shake(a).findViewById(R.id.iv_close).performClick();
            HiMoreServer.advanceClock(86_400_000L);
        }
        // The fifth shake, on the fifth day, finds no packet left and gets the miss layout instead
        // of a coupon.
        View missed = shake(a);
        // The miss message is the second child of the popup's root view.
        assertEquals("很遗憾，本次没有摇中", ((TextView) ((ViewGroup) missed).getChildAt(1)).getText().toString());
        assertEquals("再摇一次", text(missed, R.id.tv_use_packget));
        // The retry button shakes again on the same day, so it ends in the refusal toast rather
        // than a popup.
        missed.findViewById(R.id.tv_use_packget).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(REFUSED));
    }

    @Test
    public void eachShakeLoggedOutAsksForTheLogin() {
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        // Login state is cleared after the screen is built, so the screen opened logged in but
        // each shake happens logged out.
        LoginManager.Companion.getInstance(a).clearLoginState();
        // Two rounds show that dismissing the dialog with its negative button does not stop the
        // next shake from asking again.
        for (int i = 0; i < 2; i++) {
            Screens.sleep(60);
            Dialog before = ShadowDialog.getLatestDialog();
            jolt();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // A new dialog each round, compared by reference with the previous latest one.
            assertTrue(ask != before && ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }

    @Test
    public void theRulesScreenShowsTheActivitysRule() {
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        Screens.tapGuarded(a.findViewById(R.id.tv_rule));
        RuleCouponActivity r = Screens.next(a, RuleCouponActivity.class);
        // Waits on the rule text's opening, which arrives from the server after the screen opens.
        Screens.waitFor(() -> text(r.getWindow().getDecorView(), R.id.tv_rule_remark).startsWith("活动期间每位用户每天可摇一次"));
        assertEquals("2025-01-01 ~ 2099-12-31", text(r.getWindow().getDecorView(), R.id.tv_rule_time));
    }

    /** Picks an amount in the purse, taps recharge and returns the amount the pay popup asks for. */
    static String pay(MyPurseActivity p, int position) {
        RecyclerView rv = p.findViewById(R.id.moneyRecycler);
        // Measure and layout give the list a size so it binds view holders; before that
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        p.findViewById(R.id.recharge).performClick();
        // The amount comes from the pay popup that recharge opens, so it reflects any coupon
        // selected in the purse.
        return text(Screens.popup().getContentView(), R.id.dialog_money);
    }

    /** Shakes a coupon and opens the purse with it. */
    MyPurseActivity purseWithCoupon() {
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        // The win popup's use button opens the purse with the won coupon selected.
        shake(a).findViewById(R.id.tv_use_packget).performClick();
        MyPurseActivity p = Screens.next(a, MyPurseActivity.class);
        Screens.waitFor(() -> "满20减5".contentEquals(((TextView) p.findViewById(R.id.tv_select_coupon_price)).getText()));
        return p;
    }

    @Test
    public void aCouponLowersARechargeAboveItsThresholdOnlyAndIsThenUsed() {
        // The user id is parsed from the JSON kept under user_info, and an e-card is added for it
        // before the purse opens; onError fails the test.
        String info = (String) PreferencesUtils.get(RuntimeEnvironment.getApplication(), "user_info", "");
        ECard[] card = new ECard[1];
        DataUtils.INSTANCE.addCard(JsonUtils.parse(info, UserExtendsResponse.class).getId(), new PassCallback<ECard>() {
            @Override public void onSuccess(ECard data, String code, String msg) { card[0] = data; }
            @Override public void onError(String msg) { throw new AssertionError(msg); }
        });
        Screens.waitFor(() -> card[0] != null);
        MyPurseActivity p = purseWithCoupon();
        TextView coupon = p.findViewById(R.id.tv_select_coupon_price);
        // Position 0's amount lies below the coupon's 20 threshold and stays unchanged; position
        // 2's amount is above it and shows lowered.
        assertEquals("10.0元", pay(p, 0));
        // Closed before picking another amount so pay reads the popup opened by the next tap.
        Screens.popup().dismiss();
        assertEquals("45.0元", pay(p, 2));
        // Preset so the UnionPay flow reports success.
        UPPayAssistEx.nextResult = "success";
        Screens.popup().getContentView().findViewById(R.id.sure_pay).performClick();
        ShadowActivity.IntentForResult req[] = new ShadowActivity.IntentForResult[1];
        // Waits for the startActivityForResult the confirmed payment issues.
        Screens.waitFor(() -> (req[0] = shadowOf(p).getNextStartedActivityForResult()) != null);
        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, req[0].intent).setup().get();
        // Builds that payment screen from the same intent and hands its result back to the purse,
        // as when the user returns from paying.
        shadowOf(p).receiveResult(req[0].intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        // An emptied coupon label shows the purse dropped the coupon after payment.
        Screens.waitFor(() -> coupon.getText().length() == 0);
        // Takes one pending started intent off the purse's queue before the coupon list is opened.
        shadowOf(p).getNextStartedActivity();
        p.findViewById(R.id.ll_select_coupon).performClick();
        CouponListActivity list = Screens.next(p, CouponListActivity.class);
        ((TabLayout) list.findViewById(R.id.title_tabLayout)).getTabAt(1).select();
        // Tab 1 lists the coupon with state "1", after it was "0" before payment.
        assertEquals("1", coupons(list).get(0).getState());
    }

    @Test
    public void aWeChatPaymentUsesTheCoupon() {
        MyPurseActivity p = purseWithCoupon();
        TextView coupon = p.findViewById(R.id.tv_select_coupon_price);
        assertEquals("45.0元", pay(p, 2));
        // The popup is closed without confirming; the payment result is delivered below straight
        // to WXPayEntryActivity.
        Screens.popup().dismiss();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // onResp is called directly on a freshly built entry activity with ERR_OK.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        Screens.waitFor(() -> coupon.getText().length() == 0);
    }
}
