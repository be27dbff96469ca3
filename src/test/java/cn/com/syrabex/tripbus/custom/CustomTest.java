/*
 * Tests the custom-bus flow against the stub server for a user logged in with the Zhengzhou
 * company and placed at a fixed GPS fix. home() opens the custom-bus home. book() searches a trip,
 * picks a shift and submits an order, which stops at the pay popup. pay() goes through the
 * UnionPay screen and returns the order detail. tab() and confirm() work the my-orders list. The
 * tests cover leaving an order unpaid and paying it later, cancelling and deleting, the bus marker
 * on the map, station spinners, and the seat, name and phone checks. Every test runs setUp first,
 * so the stub server, login, company and location are always in place.
 */
package cn.com.syrabex.tripbus.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.ui.customaddorder.CustomAddOrderActivity;
import cn.com.syrabex.tripbus.ui.customization.CustomizationActivity;
import cn.com.syrabex.tripbus.ui.customlines.CustomLinesActivity;
import cn.com.syrabex.tripbus.ui.custommap.CustomMapActivity;
import cn.com.syrabex.tripbus.ui.custommyorder.CustomMyOrderActivity;
import cn.com.syrabex.tripbus.ui.customorderdetail.CustomOrderDetailActivity;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    /**
     * Set by home() and still used after book(), for example to open my orders.
     */
    CustomizationActivity home;

    @Before
    public void setUp() {
        Screens.server();
        Screens.logIn("13800000014", "123456");
        Screens.pickCompany("郑州公交集团");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7466); // 郑州火车站, 900 m from the seeded bus CB01
        here.setLongitude(113.6581);
        Context app = RuntimeEnvironment.getApplication();
        // The shadow LocationManager returns this fix as the last known GPS location, which the
        // bus distance of 0.90 km is measured from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static BaseQuickAdapter<?, ?> list(Activity a, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    /** The view id (0: the row itself) of row pos, laid out. */
    static View row(Activity a, int rv, int pos, int id) {
        RecyclerView r = a.findViewById(rv);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        View v = r.findViewHolderForAdapterPosition(pos).itemView;
        return id == 0 ? v : v.findViewById(id);
    }

    /** The custom-bus home with its nearby lines shown. */
    CustomizationActivity home() {
        home = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
        // The home screen lists two nearby lines before any search.
        Screens.waitFor(() -> list(home, R.id.cus_recycler).getData().size() == 2);
        return home;
    }

    /** Searches 郑州火车站 → 会展中心, picks its first shift today and submits the order for 张三: the add-order screen. */
    CustomAddOrderActivity book() {
        home();
        ((EditText) home.findViewById(R.id.cus_start)).setText("郑州火车站");
        ((EditText) home.findViewById(R.id.cus_end)).setText("会展中心");
        // The search narrows the list to the one line between the two stations.
        home.findViewById(R.id.cus_search).performClick();
        Screens.waitFor(() -> list(home, R.id.cus_recycler).getData().size() == 1);
        // Tapping the line opens a popup that asks for the number of passengers; 2 is entered.
        row(home, R.id.cus_recycler, 0, 0).performClick();
        ((EditText) Screens.popup().getContentView().findViewById(R.id.cus_dialog_num)).setText("2");
        Screens.popup().getContentView().findViewById(R.id.cus_dialog_sure).performClick();
        CustomLinesActivity lines = Screens.next(home, CustomLinesActivity.class);
        // The lines screen shows two shifts; the first is taken.
        Screens.waitFor(() -> list(lines, R.id.baseRecycler).getData().size() == 2);
        row(lines, R.id.baseRecycler, 0, 0).performClick();
        CustomAddOrderActivity add = Screens.next(lines, CustomAddOrderActivity.class);
        // The stations are loaded asynchronously, so the test waits for the end spinner's items
        // before reading the total.
        Screens.waitFor(() -> ((MaterialSpinner) add.findViewById(R.id.custom_add_order_end)).getItems() != null);
        // The total is for the 2 passengers entered in the popup.
        assertEquals("￥30.00", text(add, R.id.custom_add_order_sum));
        ((EditText) add.findViewById(R.id.cus_add_oder_passengerName)).setText("张三");
        add.findViewById(R.id.custom_add_order_confirm).performClick();
        // Confirming creates the order, and the pay popup with its sure_pay button appears.
        Screens.waitFor(() -> Screens.popup().getContentView().findViewById(R.id.sure_pay) != null);
        return add;
    }

    /** Pays in the pay popup with UnionPay answering UPPayAssistEx.nextResult; the order detail that follows. */
    static CustomOrderDetailActivity pay(CustomAddOrderActivity add) {
        Screens.popup().getContentView().findViewById(R.id.sure_pay).performClick();
        Intent[] up = new Intent[1];
        // Assigning inside the condition keeps the intent of the UnionPay screen that was started.
        Screens.waitFor(() -> (up[0] = shadowOf(add).getNextStartedActivity()) != null);
        Activity payScreen = Robolectric.buildActivity(PayActivity.class, up[0]).setup().get();
        // The UnionPay screen's result code and intent are fed back to the add screen as its
        // activity result.
        shadowOf(add).receiveResult(up[0], shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        return Screens.next(add, CustomOrderDetailActivity.class);
    }

    static void tab(CustomMyOrderActivity orders, int i, int rows) {
        ((TabLayout) orders.findViewById(R.id.cmo_tabLayout)).getTabAt(i).select();
        Screens.waitFor(() -> list(orders, R.id.baseRecycler).getData().size() == rows);
    }

    static void confirm(Activity a, int pos, String toast) {
        row(a, R.id.baseRecycler, pos, R.id.item_cmo_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void bookLeaveUnpaidThenPayWithUnionPay() {
        CustomOrderDetailActivity detail = pay(book());
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        // An order whose payment was cancelled is shown as 待处理.
        Screens.waitFor(() -> text(detail, R.id.cod_finish_type).equals("待处理"));

        home.findViewById(R.id.cus_my_order).performClick();
        CustomMyOrderActivity orders = Screens.next(home, CustomMyOrderActivity.class);
        // Tab 0 holds the one unpaid order, and its row button offers cancelling.
        tab(orders, 0, 1);
        assertEquals("取消", ((TextView) row(orders, R.id.baseRecycler, 0, R.id.item_cmo_btn)).getText().toString());
        row(orders, R.id.baseRecycler, 0, 0).performClick();
        // Tapping an unpaid order reopens the add screen, where the confirm button now reads 确认支付.
        CustomAddOrderActivity again = Screens.next(orders, CustomAddOrderActivity.class);
        Screens.waitFor(() -> ((MaterialSpinner) again.findViewById(R.id.custom_add_order_end)).getItems() != null);
        assertEquals("确认支付", text(again, R.id.custom_add_order_confirm));
        again.findViewById(R.id.custom_add_order_confirm).performClick();
        Screens.waitFor(() -> Screens.popup().isShowing() && Screens.popup().getContentView().findViewById(R.id.sure_pay) != null);
        // Set before paying so the UnionPay screen reports success this time.
        UPPayAssistEx.nextResult = "success";
        CustomOrderDetailActivity paid = pay(again);
        Screens.waitFor(() -> text(paid, R.id.cod_finish_type).equals("待使用"));
        // 0.90 km is the 900 m between the GPS fix from setUp and the bus.
        Screens.waitFor(() -> text(paid, R.id.cod_tips).equals("车辆距离出发地还有0.90 千米，大约需要2分钟到达，请耐心等待"));
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(paid);
        ((TextView) paid.findViewById(R.id.cod_tips)).setText("");
        android.callActivityOnResume(paid); // back on the screen: the bus is followed again
        Screens.waitFor(() -> text(paid, R.id.cod_tips).startsWith("车辆距离出发地"));
        // The paid order moves to tab 1, where its button offers a refund.
        tab(orders, 1, 1);
        assertEquals("退款", ((TextView) row(orders, R.id.baseRecycler, 0, R.id.item_cmo_btn)).getText().toString());
        // Both detail screens are closed so nothing they started is left running after the test.
        Screens.close(detail, paid);
    }

    @Test
    public void orderTabsCancelAndDelete() {
        book();
        // Closing the pay popup leaves the order created but unpaid.
        Screens.popup().getContentView().findViewById(R.id.dialog_cancel).performClick();
        home.findViewById(R.id.cus_my_order).performClick();
        CustomMyOrderActivity orders = Screens.next(home, CustomMyOrderActivity.class);
        // The empty view is counted by getItemCount but not by getData, so 1 against 0 means the
        // first tab has no orders.
        Screens.waitFor(() -> list(orders, R.id.baseRecycler).getItemCount() == 1); // 待使用: the empty view
        assertEquals(0, list(orders, R.id.baseRecycler).getData().size());
        tab(orders, 0, 1);
        // Cancelling through the confirm dialog removes the order from tab 0.
        confirm(orders, 0, "取消订单成功");
        Screens.waitFor(() -> list(orders, R.id.baseRecycler).getData().isEmpty());
        // Tab 5 lists the cancelled order.
        tab(orders, 5, 1);
        assertEquals("已取消", ((TextView) row(orders, R.id.baseRecycler, 0, R.id.item_cmo_state)).getText().toString());
        // On a cancelled order the same row button deletes it.
        confirm(orders, 0, "删除订单成功");
        assertTrue(list(orders, R.id.baseRecycler).getData().isEmpty());
        // Tab 0 stays empty after the delete.
        tab(orders, 0, 0);
    }

    @Test
    public void mapShowsTheBusDistance() {
        home();
        // The first row's map button opens the map for that line.
        row(home, R.id.cus_recycler, 0, R.id.item_custom_map).performClick();
        CustomMapActivity map = Screens.next(home, CustomMapActivity.class);
        Marker[] bus = new Marker[1];
        // Markers appear after the bus position arrives, so the map's markers are polled until the
        // one titled with the bus plate shows up.
        Screens.waitFor(() -> {
            for (Marker m : ((MapView) map.findViewById(R.id.custom_map)).getMap().getMapScreenMarkers())
                if ("豫A·D0101".equals(m.getTitle())) bus[0] = m;
            return bus[0] != null;
        });
        // The snippet gives the same 0.90 km and 2 minutes as the order tips.
        assertEquals("距您：0.90 km,\n预计2 分钟", bus[0].getSnippet());
        Screens.close(map);
    }

    /** The add-order screen for a new order on lineId from startSite to endSite. */
    static CustomAddOrderActivity addOrder(String lineId, String startSite, String endSite) {
        return Robolectric.buildActivity(CustomAddOrderActivity.class, new Intent()
                .putExtra("lineId", lineId).putExtra("shiftId", "SH0101_20300101").putExtra("startSite", startSite)
                .putExtra("endSite", endSite).putExtra("price", "15.00").putExtra("busType", "7").putExtra("beginTime", 0L)
                .putExtra("orderId", "").putExtra("name", "").putExtra("phone", "13800000014").putExtra("num", 1)
                .putExtra("ownerId", "OW01")).setup().get();
    }

    @Test
    public void stationsWithoutCoordinatesOrNotOnTheLineLeaveTheOthersPickable() {
        // On CL03 the end station stays as passed in, 花洲书院.
        CustomAddOrderActivity add = addOrder("CL03", "邓州市政府", "花洲书院");
        MaterialSpinner end = add.findViewById(R.id.custom_add_order_end);
        Screens.waitFor(() -> end.getItems() != null);
        assertEquals("花洲书院", end.getText().toString());

        // 人民公园 is passed as the start of CL01.
        CustomAddOrderActivity unknownStart = addOrder("CL01", "人民公园", "会展中心");
        MaterialSpinner start = unknownStart.findViewById(R.id.custom_add_order_start);
        Screens.waitFor(() -> start.getItems() != null);
        start.expand();
        ((ListView) Screens.popup().getContentView()).performItemClick(null, 0, 0); // the list leaves out the shown station
        // The station picked from the list replaces 人民公园 as the start.
        assertEquals("二七广场", start.getText().toString());
    }

    @Test
    public void seatCountAndNameChecks() {
        CustomAddOrderActivity add = addOrder("CL01", "郑州火车站", "会展中心");
        // At 1 passenger, reducing is refused.
        add.findViewById(R.id.cus_add_order_reduce).performClick();
        assertEquals("最少1人哦", ShadowToast.getTextOfLatestToast());
        // Starting from 1, five clicks reach 6 and the sixth is refused with the seat toast, so
        // the count stays at 6.
        for (int i = 0; i < 6; i++) add.findViewById(R.id.cus_add_order_add).performClick();
        assertEquals("当前车辆座位数不足！", ShadowToast.getTextOfLatestToast());
        assertEquals("6", text(add, R.id.cus_add_order_num));
        // 6 passengers at 15.00 each give 90.00.
        assertEquals("￥90.00", text(add, R.id.custom_add_order_sum));
        ((EditText) add.findViewById(R.id.cus_add_oder_passengerName)).setText("  ");
        add.findViewById(R.id.custom_add_order_confirm).performClick();
        assertEquals("请输入乘客姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.cus_add_oder_passengerName)).setText("张三");
        ((EditText) add.findViewById(R.id.cus_add_oder_phone)).setText("12345");
        add.findViewById(R.id.custom_add_order_confirm).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
    }
}
