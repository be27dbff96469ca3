/*
 * Robolectric tests for the vehicle rental form and the order tabs it leads to. fill builds
 * RentCarActivity and fills it the way a user does: pickers are answered through receiveResult,
 * the start time through its dialog's positive button, and the text fields are set directly.
 * submit sends the form and moves to MyOrderActivity. tab reads an order tab, a ViewPager fragment
 * found by its pager tag, and pull refreshes one. HiMoreServer.handleOrder changes an order on the
 * server, so a tab shows the change only after it is pulled and reloaded.
 */
package cn.com.syrabex.tripbus.rent;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.Order;
import cn.com.syrabex.tripbus.ui.center.order.MyOrderActivity;
import cn.com.syrabex.tripbus.ui.rent.RentCarActivity;
import cn.com.syrabex.tripbus.ui.rent.SelectLocationActivity;
import cn.com.syrabex.tripbus.ui.rent.SelectModelActivity;

import com.amap.api.maps2d.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HiMoreServer;

@RunWith(RobolectricTestRunner.class)
public class RentCarTest {

    @Before
    public void logIn() {
        Screens.server();
        // Every test starts the server and logs in afresh before building any screen.
        Screens.logIn("13800000031", "123456");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickPlace(RentCarActivity a, int field, String title, LatLng at) {
        // Taps the field, checks that it started SelectLocationActivity, then returns RESULT_OK
        // with the place name under city_name and the LatLng under extra_title.
        a.findViewById(field).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().putExtra("city_name", title).putExtra("extra_title", at));
    }

    /** The form filled as a user does: places from the map picker's answer, the vehicle from SelectModelActivity, a start time. */
    private static RentCarActivity fill(String contact, String phone) {
        RentCarActivity a = Robolectric.buildActivity(RentCarActivity.class).setup().get();
        pickPlace(a, R.id.rent_origin, "火车站附近", new LatLng(34.7466, 113.6581));
        pickPlace(a, R.id.rent_destination, "人民公园附近", new LatLng(34.7526, 113.6821));
        a.findViewById(R.id.rent_type).performClick();
        Intent pickModel = shadowOf(a).getNextStartedActivity();
        // The model screen is built from the intent the form started, so it runs with the extras
        // the form passed.
        SelectModelActivity model = Robolectric.buildActivity(SelectModelActivity.class, pickModel).setup().get();
        RecyclerView rv = model.findViewById(R.id.modelRecycler);
        // Waits for the three models to load before laying out, or no holder would exist at
        // position 1.
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // Position 1 is the model whose name the read-only check later expects in rent_type.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The model screen's own result intent goes back to the form unchanged.
        shadowOf(a).receiveResult(pickModel, RESULT_OK, shadowOf(model).getResultIntent());
        a.findViewById(R.id.rent_start_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by confirming the time dialog, so the start time is set
        // before the text fields.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) a.findViewById(R.id.rent_contact)).setText(contact);
        ((TextView) a.findViewById(R.id.rent_phone)).setText(phone);
        ((TextView) a.findViewById(R.id.rent_people)).setText("12");
        return a;
    }

    /**
     * state is the pager page index and count the exact number of orders expected there.
     */
    private static RecyclerView tab(MyOrderActivity orders, int state, int count) {
        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(state);
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>; the fragment exists only once setCurrentItem has made the page.
        Screens.waitFor(() -> orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + state) != null);
        RecyclerView rv = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + state).getView().findViewById(R.id.baseRecycler);
        // Layout runs inside each poll so holders exist for the rows just loaded; the wait ends
        // only on exactly count rows, so count 0 checks an emptied tab.
        Screens.waitFor(() -> { rv.measure(0, 0); rv.layout(0, 0, 1080, 1920); return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == count; });
        return rv;
    }

    /** Pulls a loaded tab down to refresh it, as after the company changed an order. */
    private static void pull(MyOrderActivity orders, int state) {
        ((SwipeRefreshLayout.OnRefreshListener) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + state)).onRefresh();
    }

    private static MyOrderActivity submit() {
        RentCarActivity a = fill("王五", "13900000001");
        // Counted before the click so the wait passes only on a toast raised by this submit.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.rent_submit).performClick();
        Screens.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        return Screens.next(a, MyOrderActivity.class);
    }

    @Test
    public void aSubmittedRentalIsPendingAndOpensReadOnly() {
        MyOrderActivity orders = submit();
        // Page 0 holds the new order, whose action reads as a cancel button.
        View item = tab(orders, 0, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("王五", text(item, R.id.item_link_man));
        assertEquals("起点：火车站附近", text(item, R.id.item_starting));
        assertEquals("取消订单", text(item, R.id.item_handle));
        item.performClick();
        // Opening an order reuses RentCarActivity as a read-only view of it, filled from the
        // server.
        RentCarActivity look = Screens.next(orders, RentCarActivity.class);
        Screens.waitFor(() -> text(look.getWindow().getDecorView(), R.id.rent_contact).equals("王五"));
        assertEquals("人民公园附近", text(look.getWindow().getDecorView(), R.id.rent_destination));
        assertEquals("中型客车(19座)", text(look.getWindow().getDecorView(), R.id.rent_type));
        assertEquals("12", text(look.getWindow().getDecorView(), R.id.rent_people));
        // The phone field is disabled and submit hidden in this mode.
        assertFalse(look.findViewById(R.id.rent_phone).isEnabled());
        assertEquals(View.GONE, look.findViewById(R.id.rent_submit).getVisibility());
    }

    @Test
    public void cancelAndDeleteMoveTheOrderBetweenTabs() {
        MyOrderActivity orders = submit();
        // On a pending order item_handle cancels it.
        tab(orders, 0, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_handle).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("取消成功！"));
        // The cancelled order leaves page 0 and appears on page 2, where its action becomes
        // delete.
        tab(orders, 0, 0);
        View cancelled = tab(orders, 2, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("删除订单", text(cancelled, R.id.item_handle));
        cancelled.findViewById(R.id.item_handle).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("删除成功！"));
        tab(orders, 2, 0);
        // After deletion page 2 is empty and the order is listed on page 4.
        tab(orders, 4, 1);
    }

    @Test
    public void theCompanyAcceptsThenCompletesTheOrder() {
        MyOrderActivity orders = submit();
        // The order id is read from the adapter item so the server can be told which order to
        // move.
        String id = ((Order) ((BaseQuickAdapter<?, ?>) tab(orders, 0, 1).getAdapter()).getItem(0)).getOrderId();
        // The first handleOrder moves the order out of page 0 into page 1 once both pages are
        // refreshed.
        HiMoreServer.handleOrder(id);
        pull(orders, 0);
        tab(orders, 0, 0);
        pull(orders, 1);
        tab(orders, 1, 1);
        // The second call moves it from page 1 to page 3, where its action button is invisible.
        HiMoreServer.handleOrder(id);
        pull(orders, 1);
        tab(orders, 1, 0);
        assertEquals(View.INVISIBLE, tab(orders, 3, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_handle).getVisibility());
    }

    private static String submitToast(RentCarActivity a) {
        a.findViewById(R.id.rent_submit).performClick();
        // Idles instead of waiting, so these checks run on the main thread, and returns whatever
        // toast is latest after the click.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blankContactOrBadPhoneIsRefused() {
        // A blank contact gets the incomplete-form toast.
        RentCarActivity a = fill("", "13900000001");
        assertEquals("请填写完整信息", submitToast(a));
        ((TextView) a.findViewById(R.id.rent_contact)).setText("王五");
        ((TextView) a.findViewById(R.id.rent_phone)).setText("1390000");
        // A seven-digit phone number gets the phone-format toast.
        assertEquals("请输入正确的手机号码！", submitToast(a));
        // Neither refusal starts a screen or finishes the form.
        assertTrue(shadowOf(a).getNextStartedActivity() == null && !a.isFinishing());
    }
}
