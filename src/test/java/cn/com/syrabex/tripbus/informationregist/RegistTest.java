/*
 * Tests real-name registration and ride registration against the stub server, with PHONE logged in
 * before each test. registerRealName fills the real-name form and checks its refusals before
 * confirming it, and the ride tests build on it. openRideRegistration adds location permission and
 * a fixed GPS fix, so the ride form fills in the nearest line. Rides are then checked in their
 * record detail and in the ride list, where getting off is done by touch events dispatched to the
 * list. A bus QR code changes the line to that bus's own line.
 */
package cn.com.syrabex.tripbus.informationregist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.RideRecordBean;
import cn.com.syrabex.tripbus.bean.RideRecordResponse;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.model.RealNameResponse;
import cn.com.syrabex.tripbus.ui.informationregist.AddByBusInfoActivity;
import cn.com.syrabex.tripbus.ui.informationregist.RealNameRegistActivity;
import cn.com.syrabex.tripbus.ui.informationregist.RideRecordDetailInfoActivity;
import cn.com.syrabex.tripbus.ui.informationregist.RideRecordInfoActivity;
import cn.com.syrabex.tripbus.ui.informationregist.RideSucessActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
    /**
     * ID is a valid ID-card number; changing its last character to 1 makes it invalid.
     */
    private static final String PHONE = "13800000041", ID = "11010519491231002X";

    @Before
    public void logIn() {
        Screens.server();
        Screens.logIn(PHONE, "123456");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void submitAndExpect(android.app.Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        // Idling the main looper runs the work the click posted, so the toast is there before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The real-name form as a user fills it (region: the picker's first entry from province.json), refused until complete and valid. */
    private static RealNameRegistActivity registerRealName() {
        RealNameRegistActivity a = Robolectric.buildActivity(RealNameRegistActivity.class,
                new Intent().putExtra("phoneNum", PHONE).putExtra("sex", "1")).setup().get();
        type(a, R.id.addOrder_name, "张三");
        type(a, R.id.addOrder_idcard, ID);
        // Without an address the form is incomplete, and this is reported before the ID is
        // checked.
        submitAndExpect(a, R.id.addOrder_submit, "请填写完整信息");
        type(a, R.id.addOrder_address, "大同路1号");
        // Once complete, a wrong ID number is refused with its own message.
        type(a, R.id.addOrder_idcard, "110105194912310021");
        submitAndExpect(a, R.id.addOrder_submit, "请输入正确的身份证号！");
        type(a, R.id.addOrder_idcard, ID);
        a.findViewById(R.id.addOrder_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void aRegisteredRealNameIsStored() {
        RealNameRegistActivity a = registerRealName();
        RealNameResponse real = LoginManager.Companion.getInstance(a).getRealUser();
        assertEquals("张三", real.getName());
        assertEquals(ID, real.getIdCard());
        assertEquals("河南省/郑州市/中原区", real.getProvince() + "/" + real.getCity() + "/" + real.getCounty());
    }

    @Test
    public void theRealNameFormSendsACodeToTheNumberTypedIn() {
        RealNameRegistActivity a = Robolectric.buildActivity(RealNameRegistActivity.class,
                new Intent().putExtra("phoneNum", PHONE).putExtra("sex", "1")).setup().get();
        type(a, R.id.addOrder_phone, "13800000042");
        // Called directly; the code goes to the number typed into the form, not to the phoneNum
        // extra.
        a.onBeforeCode();
        Screens.waitFor(() -> ShadowToast.showedToast("验证码发送成功！"));
    }

    /**
     * Taps the get-off button of a row with a down and an up event dispatched to the RecyclerView,
     * so the touch reaches the button through the list. The rows must already be laid out, as
     * getOffButton does.
     */
    private static void tapGetOff(RideRecordInfoActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rideRecycler);
        View button = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_btn_up_down_bus);
        int[] at = new int[2], rvAt = new int[2];
        button.getLocationInWindow(at);
        rv.getLocationInWindow(rvAt);
        // The point is one pixel inside the button's top-left corner, in the list's own
        // coordinates, which is why the list's window offset is subtracted.
        float x = at[0] - rvAt[0] + 1, y = at[1] - rvAt[1] + 1;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share down time t, and the up follows 50 ms later, which makes one tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static TextView getOffButton(RideRecordInfoActivity a) {
        RecyclerView rv = a.findViewById(R.id.rideRecycler);
        // Waits for two entries in the adapter's data, then lays the list out so the second
        // entry's row exists and its button can be read.
        Screens.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_btn_up_down_bus);
    }

    /** Ride registration at 火车站 for a user with a real name, once it has filled in the nearest line's stops. */
    private static AddByBusInfoActivity openRideRegistration() {
        registerRealName();
        // Location permission and a last known fix are needed for the form to find the nearest
        // line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7466);
        here.setLongitude(113.6581);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AddByBusInfoActivity a = Robolectric.buildActivity(AddByBusInfoActivity.class).setup().get();
        // The end stop is filled once the nearest line's stops have loaded, so it marks the form
        // as ready.
        Screens.waitFor(() -> !text(a, R.id.add_order_end_site).isEmpty());
        return a;
    }

    @Test
    public void aRegisteredRideIsListedInItsMonthAndGettingOffClosesIt() {
        AddByBusInfoActivity a = openRideRegistration();
        // The nearest line and start stop come from the GPS fix; the name and ID come from the
        // stored real name.
        assertEquals("1路-上行", text(a, R.id.add_bus_line));
        assertEquals("火车站", text(a, R.id.add_order_start_site));
        assertEquals("张三", text(a, R.id.addOrder_name_ride));
        assertEquals(ID, text(a, R.id.addOrder_idcard_ride));
        type(a, R.id.addOrder_name, "豫A10001");
        type(a, R.id.addOrder_idcard_ride, "110105194912310021");
        type(a, R.id.add_ride_tiwen, "40.5");
        // With a wrong ID and a fever reading, the ID is reported first.
        submitAndExpect(a, R.id.addinfo_submit, "请输入正确的身份证号！");
        type(a, R.id.addOrder_idcard_ride, ID);
        // 40.5 is refused as a temperature.
        submitAndExpect(a, R.id.addinfo_submit, "请输入正确体温");
        type(a, R.id.add_ride_tiwen, "36.5度");
        // Text after the number is refused too.
        submitAndExpect(a, R.id.addinfo_submit, "请输入正确体温");
        type(a, R.id.add_ride_tiwen, "36.5");
        a.findViewById(R.id.addinfo_submit).performClick();
        // A valid ride opens the success screen, which leads to the record detail.
        RideSucessActivity ok = Screens.next(a, RideSucessActivity.class);
        ok.findViewById(R.id.ride_record_btn).performClick();
        RideRecordDetailInfoActivity detail = Screens.next(ok, RideRecordDetailInfoActivity.class);
        Screens.waitFor(() -> text(detail, R.id.ride_record_plate_num).equals("豫A10001"));
        assertEquals("36.5", text(detail, R.id.ride_record_tiwen_content));
        assertEquals("火车站", text(detail, R.id.start_site));

        RideRecordInfoActivity records = Robolectric.buildActivity(RideRecordInfoActivity.class).setup().get();
        TextView getOff = getOffButton(records);
        // An open ride offers 下车.
        assertEquals("下车", getOff.getText().toString());
        tapGetOff(records, 1);
        // The same button changes to 已下车 after the tap.
        Screens.waitFor(() -> "已下车".equals(getOff.getText().toString()));
        // A newly built list still shows 已下车 and the button disabled, so the get-off was stored on
        // the server.
        TextView closed = getOffButton(Robolectric.buildActivity(RideRecordInfoActivity.class).setup().get());
        assertEquals("已下车", closed.getText().toString());
        assertFalse(closed.isEnabled());
    }

    @Test
    public void aBusScannedWithoutKnownNearbyLinesFillsInItsLine() {
        AddByBusInfoActivity a = Robolectric.buildActivity(AddByBusInfoActivity.class).setup().get(); // no location yet
        a.findViewById(R.id.plate_num).performClick();
        // Clicking the plate field starts the scanner; its started intent is answered with a
        // scanned URL holding a bus id.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_string", "https://bus.example/GGCX/bus?busId=BUS2001"));
        // The bus's plate and start stop are filled in even though no nearby lines were found.
        Screens.waitFor(() -> "豫A20001".equals(text(a, R.id.addOrder_name)));
        Screens.waitFor(() -> "二七广场".equals(text(a, R.id.add_order_start_site)));
    }

    @Test
    public void aBusScannedByItsCodeIsRegisteredOnItsLine() {
        AddByBusInfoActivity a = openRideRegistration();
        // The nearby lines from the GPS fix are offered, and 3路-上行 is among them.
        assertTrue(((MaterialSpinner) a.findViewById(R.id.add_bus_line)).getItems().contains("3路-上行"));
        a.findViewById(R.id.plate_num).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_string", "https://bus-portal.example/GGCX/point?pointNo=P1001"));
        // A scanned stop code is refused with this toast.
        assertEquals("二维码异常", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.plate_num).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_string", "https://bus.example/GGCX/bus?busId=BUS2001"));
        // Scanning the bus moves the form to that bus's line and stop.
        Screens.waitFor(() -> "二七广场".equals(text(a, R.id.add_order_start_site)));
        assertEquals("豫A20001", text(a, R.id.addOrder_name));
        type(a, R.id.add_ride_tiwen, "36.5");
        a.findViewById(R.id.addinfo_submit).performClick();
        Screens.next(a, RideSucessActivity.class);
        RecyclerView rv = Robolectric.buildActivity(RideRecordInfoActivity.class).setup().get().findViewById(R.id.rideRecycler);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        Screens.waitFor(() -> list.getData().size() == 2);
        // The ride just registered is the second entry in the list's data.
        RideRecordResponse ride = ((RideRecordBean) list.getData().get(1)).getRideRecord();
        // It is stored on the scanned bus's line, 2路, and not on a nearby line from the spinner.
        assertEquals("2路/L2", ride.getLineName() + "/" + ride.getLineId());
    }
}
