/*
 * Runs the e-card flows under Robolectric against PassServer and ReplacementServer. It covers
 * opening a card, the forced first recharge, recharge and ride records, the QR code and its
 * refresh, a pushed fare, a failed page load and face accounts. The helpers build on each other:
 * openCard logs in, picks a company and opens the card; fundedPurse takes the purse started by
 * ScanCodeActivity and pays 10 through payTen; qrShown returns the scan screen once the QR bitmap
 * is set. Results of started activities are handed back by hand with receiveResult, and
 * asynchronous work is awaited by polling with Screens.waitFor.
 */
package cn.com.syrabex.tripbus.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.common.utils.PreferencesUtils;
import cn.com.syrabex.common.widget.YMPickerDialog;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.BillInfo;
import cn.com.syrabex.tripbus.bean.RechargeBillInfo;
import cn.com.syrabex.tripbus.model.FaceModel;
import cn.com.syrabex.tripbus.model.UserExtendsResponse;
import cn.com.syrabex.tripbus.ui.card.home.ScanCodeActivity;
import cn.com.syrabex.tripbus.ui.card.home.ScanSuccessActivity;
import cn.com.syrabex.tripbus.ui.card.personal.FaceEntryActivity;
import cn.com.syrabex.tripbus.ui.card.personal.GetFaceActivity;
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity;
import cn.com.syrabex.tripbus.ui.card.personal.RechargeRecordActivity;
import cn.com.syrabex.tripbus.ui.card.personal.RideRecordActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PassServer;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /** Logs in, picks the company and opens the e-card in ScanCodeActivity (the button waits for the agreement). */
    private static ScanCodeActivity openCard(String company) {
        Screens.server();
        Screens.logIn("13800000011", "secret1");
        Screens.pickCompany(company);
        // The scan screen is built directly, with the mobile extra and an empty password extra.
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class,
                new Intent().putExtra("mobile", "13800000011").putExtra("password", "")).setup().get();
        View open = scan.findViewById(R.id.btn_open_card);
        // The open button starts disabled and is expected to be clickable once the agreement box
        // is checked.
        assertFalse(open.isEnabled());
        ((CheckBox) scan.findViewById(R.id.agree_protocol)).setChecked(true);
        open.performClick();
        // Waits until App reports is_open as true before handing the screen back.
        Screens.waitFor(() -> App.get("is_open", false));
        return scan;
    }

    private static String toast() {
        // Reads the latest toast's view as a TextView, so at least one toast must have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so the array keeps
        // the one intent the poll found.
        Screens.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Recharges 10 yuan with UnionPay, the stand-in answering result; the purse shows the balance on its next resume. */
    private static void payTen(ActivityController<MyPurseActivity> c, String result) {
        MyPurseActivity purse = c.get();
        BaseQuickAdapter<?, ?> grid = (BaseQuickAdapter<?, ?>) ((RecyclerView) purse.findViewById(R.id.moneyRecycler)).getAdapter();
        // Picks the first amount by calling the grid's item listener directly, with no view.
        grid.getOnItemClickListener().onItemClick(grid, null, 0);
        purse.findViewById(R.id.recharge).performClick();
        Screens.popup().getContentView().findViewById(R.id.sure_pay).performClick();
        // UPPayAssistEx.nextResult picks the answer the pay screen gives; it is set before
        // Screens.next brings up PayActivity.
        UPPayAssistEx.nextResult = result;
        PayActivity pay = Screens.next(purse, PayActivity.class);
        // Delivers PayActivity's result code and intent to the purse as its activity result, since
        // nothing does this on its own here.
        shadowOf(purse).receiveResult(new Intent(purse, PayActivity.class), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** The purse ScanCodeActivity forces after opening, funded with 10 yuan paid and confirmed by the platform. */
    private static ActivityController<MyPurseActivity> fundedPurse(ScanCodeActivity scan) {
        // The purse is built from the intent the scan screen started, so it gets the same extras.
        ActivityController<MyPurseActivity> c = Robolectric.buildActivity(MyPurseActivity.class, nextIntent(scan)).setup();
        payTen(c, "success");
        // The last trade number for the stored card id (0 when none is stored) must be confirmed
        // for the balance to rise.
        assertTrue(PassServer.confirmPayment(PassServer.lastTn(App.get("ecard_id", 0L))));
        // The pause and resume give the purse the resume it needs; 10 yuan is expected as 10.00,
        // with two decimals.
        c.pause().resume();
        Screens.waitFor(() -> ((TextView) c.get().findViewById(R.id.wallet_balance)).getText().toString().equals("10.00"));
        return c;
    }

    @Test
    public void openingACardForcesAFirstRechargeAndCancellingItCloses() {
        ScanCodeActivity scan = openCard("邓州市公交公司");
        MyPurseActivity purse = Screens.next(scan, MyPurseActivity.class);
        // The purse opens with a dialog already showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the purse result is what makes the scan screen finish.
        shadowOf(scan).receiveResult(new Intent(scan, MyPurseActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aRechargeRaisesTheBalanceOnlyWhenPaidAndIsListed() {
        ScanCodeActivity scan = openCard("邓州市公交公司");
        ActivityController<MyPurseActivity> c = Robolectric.buildActivity(MyPurseActivity.class, nextIntent(scan)).setup();
        MyPurseActivity purse = c.get();
        purse.findViewById(R.id.recharge).performClick();
        // Clicking recharge before an amount is chosen only raises this toast.
        assertEquals("请选择充值金额！", toast());
        payTen(c, "cancel");
        assertEquals("用户取消了支付", toast());
        // An unknown trade number is refused by PassServer.
        assertFalse(PassServer.confirmPayment("no-such-tn"));
        payTen(c, "success");
        // A paid recharge sets RESULT_OK on the purse.
        Screens.waitFor(() -> shadowOf(purse).getResultCode() == Activity.RESULT_OK);
        assertTrue(PassServer.confirmPayment(PassServer.lastTn(App.get("ecard_id", 0L))));
        c.pause().resume();
        Screens.waitFor(() -> ((TextView) purse.findViewById(R.id.wallet_balance)).getText().toString().equals("10.00"));

        purse.findViewById(R.id.getOnRecord).performClick();
        RechargeRecordActivity records = Screens.next(purse, RechargeRecordActivity.class);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) records.findViewById(R.id.rechargeRecycler)).getAdapter();
        // Three entries: the month's header, then the two recharges.
        Screens.waitFor(() -> list.getData().size() == 3);
        // The header's total is 10.00, so the cancelled attempt adds nothing to it.
        assertEquals("消费：10.00", ((RechargeBillInfo) list.getData().get(0)).income);
        List<String> states = list.getData().stream().skip(1).map(o -> ((RechargeBillInfo) o).rechargeResponse.getStatus()).collect(Collectors.toList());
        assertEquals(List.of("1", "3"), states);

        RecyclerView rv = records.findViewById(R.id.rechargeRecycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // A real measure, layout and draw give the header row its bounds, so the touch below lands
        // on it.
        rv.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // x lies half a pixel right of the header amount, at y 0.5 inside the first row, which is
        // where a tap opens the month picker.
        float x = rv.getChildAt(0).findViewById(R.id.header_amount).getRight() + 0.5f;
        long t = SystemClock.uptimeMillis();
        // A down and up pair 50 ms apart forms a tap that goes through the list's touch handling
        // rather than through performClick.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0.5f, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 0.5f, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof YMPickerDialog && picker.isShowing());
        LocalDate before = LocalDate.now().minusMonths(1);
        // DatePicker months are zero-based, hence getMonthValue() - 1; the day is fixed at 1.
        picker.updateDate(before.getYear(), before.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing last month leaves a single row, whose header time is the first seven characters
        // of LocalDate.toString, that is year and month.
        Screens.waitFor(() -> list.getData().size() == 1
                && before.toString().substring(0, 7).equals(((RechargeBillInfo) list.getData().get(0)).billHeaderTime));
    }

    /** The card of company opened, funded and back from the purse, with its QR code shown. */
    private static ScanCodeActivity qrShown(String company) {
        ScanCodeActivity scan = openCard(company);
        fundedPurse(scan);
        // Returns RESULT_OK from the purse to the scan screen, after which the QR bitmap is
        // expected.
        shadowOf(scan).receiveResult(new Intent(scan, MyPurseActivity.class), Activity.RESULT_OK, null);
        // The QR view may not exist yet, so both its presence and its drawable type are polled.
        Screens.waitFor(() -> scan.findViewById(R.id.qr_code) != null
                && ((ImageView) scan.findViewById(R.id.qr_code)).getDrawable() instanceof BitmapDrawable);
        return scan;
    }

    @Test
    public void theQrCodeShowsAfterTheFirstRechargeAndAFareOpensTheSuccessScreen() {
        ScanCodeActivity scan = qrShown("邓州市公交公司");
        // The account id comes from the user_info JSON in preferences, parsed as
        // UserExtendsResponse.
        String account = String.valueOf(JsonUtils.parse((String) PreferencesUtils.get(scan, "user_info", ""), UserExtendsResponse.class).getId());
        // The fare push is sent only once the socket for that account is open.
        Screens.waitFor(() -> PassServer.socketOpen(account));
        assertTrue(PassServer.pushFare("13800000011", 2.0, "6路"));
        ScanSuccessActivity success = Screens.next(scan, ScanSuccessActivity.class);
        // A fare of 2.0 shows as -2.00.
        assertEquals("-2.00", ((TextView) success.findViewById(R.id.amount)).getText().toString());

        success.findViewById(R.id.ride_record).performClick();
        RideRecordActivity rides = Screens.next(success, RideRecordActivity.class);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) rides.findViewById(R.id.rideRecycler)).getAdapter();
        Screens.waitFor(() -> list.getData().size() == 2);
        assertEquals("消费：2.00", ((BillInfo) list.getData().get(0)).income);
        assertEquals("6路", ((BillInfo) list.getData().get(1)).getFaceConsumption().getLineNo());
    }

    @Test
    public void theQrCodeKeepsRefreshingAfterThePayWayIsChosen() {
        ScanCodeActivity scan = qrShown("郑州公交集团");
        scan.findViewById(R.id.account_change).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // a refresh falls due while choosing
        // The toast count sits in an array so the lambdas read its current value after it is reset
        // below.
        int[] shown = {ShadowToast.shownToastCount()};
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Screens.waitFor(() -> ShadowToast.shownToastCount() > shown[0]); // refreshed when chosen
        shown[0] = ShadowToast.shownToastCount();
        // 61 s spans three 20 s periods, so at least one more refresh toast must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Screens.waitFor(() -> ShadowToast.shownToastCount() > shown[0]); // and every 20 s again
    }

    @Test
    public void rideRecordsKeepTheirFirstPageWhenTheNextPageFails() {
        fundedPurse(openCard("郑州公交集团"));
        // 21 fares of 0.1 are more than one page of 20, leaving one fare for the next page.
        for (int i = 0; i < 21; i++) PassServer.pushFare("13800000011", 0.1, "6路");
        RideRecordActivity rides = Robolectric.buildActivity(RideRecordActivity.class, new Intent().putExtra("type", "00,01,02")).setup().get();
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) rides.findViewById(R.id.rideRecycler)).getAdapter();
        Screens.waitFor(() -> list.getData().size() == 21); // the month's header and a page of 20
        // With the server stopped, the load-more request fails; the waiting dialog closing marks
        // the end of that attempt.
        ReplacementServer.start().stop();
        try {
            rides.onLoadMoreRequested();
            Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The failed page adds nothing, and the first page stays: 1 header + 20 rows = 21.
            assertEquals(21, list.getData().size());
        } finally {
            ReplacementServer.start();
        }
        rides.onLoadMoreRequested();
        // With the server back, the same request brings the 21st fare: 21 + 1 = 22.
        Screens.waitFor(() -> list.getData().size() == 22);
    }

    @Test
    public void withoutBalanceTheQrCodeGivesWayToTheRechargePanel() {
        ScanCodeActivity scan = openCard("信阳公交");
        View panel = scan.findViewById(R.id.noBalanceView);
        // This company's card has no balance, so the panel takes the place of the QR code.
        Screens.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("该账户余额不足", ((TextView) scan.findViewById(R.id.tv_desc_error)).getText().toString());
        View recharge = scan.findViewById(R.id.go_to_recharge);
        assertEquals(View.VISIBLE, recharge.getVisibility());
        recharge.performClick();
        // Recharge is refused for this company with a toast.
        assertEquals("对不起，该公交公司暂未支持充值！", toast());
    }

    /** Adds a face through GetFaceActivity with a camera picture; FaceEntryActivity reloads its list. */
    private static void addFace(FaceEntryActivity faces) {
        faces.findViewById(R.id.add_face).performClick();
        GetFaceActivity get = Screens.next(faces, GetFaceActivity.class);
        get.findViewById(R.id.take_photo).performClick();
        // Take-photo must start ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextIntent(get).getAction());
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The camera is answered with a 64x64 bitmap in the "data" extra, the thumbnail form that
        // ACTION_IMAGE_CAPTURE returns.
        shadowOf(get).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Screens.waitFor(get::isFinishing);
        // GetFaceActivity's own result code is passed on, which is what makes FaceEntryActivity
        // reload.
        shadowOf(faces).receiveResult(new Intent(faces, GetFaceActivity.class), shadowOf(get).getResultCode(), null);
    }

    private static View item(RecyclerView rv, int position, int id) {
        // measure(0, 0) uses UNSPECIFIED specs; the layout that follows binds the rows, so the
        // holder at the given position exists.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aFaceAccountIsAddedOpenedClosedAndRemoved() {
        fundedPurse(openCard("郑州公交集团"));
        FaceEntryActivity faces = Robolectric.buildActivity(FaceEntryActivity.class).setup().get();
        RecyclerView rv = faces.findViewById(R.id.gallery_recycler);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Adding is only tried after the add button becomes enabled.
        Screens.waitFor(() -> faces.findViewById(R.id.add_face).isEnabled());
        addFace(faces);
        Screens.waitFor(() -> list.getData().size() == 1);
        addFace(faces);
        Screens.waitFor(() -> list.getData().size() == 2);

        item(rv, 1, R.id.item_handle_face).performClick();
        // face_switch turns to "1" after opening and back to "0" after closing.
        Screens.waitFor(() -> "1".equals(((FaceModel) list.getItem(1)).getFace_switch()));
        assertEquals("打开成功！", toast());
        item(rv, 1, R.id.item_sub_delete).performClick();
        // Deleting is refused while the face is switched on.
        assertEquals("请先关闭人脸功能，再删除！", toast());
        item(rv, 1, R.id.item_handle_face).performClick();
        Screens.waitFor(() -> "0".equals(((FaceModel) list.getItem(1)).getFace_switch()));
        item(rv, 1, R.id.item_sub_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> list.getData().size() == 1);
        assertEquals("删除成功！", toast());
    }
}
