/*
 * Robolectric tests for bus trip screens: line search with its history, stop search leading to
 * trip plans, nearby stops and line detail. locate grants fine location and sets the last known
 * GPS position before a screen is built. search types a keyword into PublicTravelActivity and
 * waits for the results adapter to hold rows. list lays a RecyclerView out at 1080 by 1920 before
 * returning its adapter, so view holders exist for the checks. Search history outlives the
 * activity, so a later PublicTravelActivity in the same test lists it.
 */
package cn.com.syrabex.tripbus.trip;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.adapter.ResultSearchAdapter;
import cn.com.syrabex.tripbus.bean.NearbySite;
import cn.com.syrabex.tripbus.bean.PlanLine;
import cn.com.syrabex.tripbus.bean.SearchData;
import cn.com.syrabex.tripbus.ui.trip.BusPlanFragment;
import cn.com.syrabex.tripbus.ui.trip.BusRouteActivity;
import cn.com.syrabex.tripbus.ui.trip.LineDetailMapActivity;
import cn.com.syrabex.tripbus.ui.trip.LineDetailNewActivity;
import cn.com.syrabex.tripbus.ui.trip.NearbyActivity;
import cn.com.syrabex.tripbus.ui.trip.PublicTravelActivity;

import com.amap.api.maps2d.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Before
    public void setUp() {
        Screens.server();
        App.APP_STATUS = 1;
    }

    /** The device's position, as the AMap location stand-in reads it. */
    private static void locate(double lat, double lon) {
        // The permission is granted before the location is set, so a screen checking it can read
        // the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Measures and lays out on every call, so rows loaded since the last call get holders.
     */
    private static BaseQuickAdapter<?, ?> list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PublicTravelActivity search(String keyword) {
        PublicTravelActivity a = Robolectric.buildActivity(PublicTravelActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_edit)).setText(keyword);
        a.findViewById(R.id.search_btn).performClick();
        View root = a.getWindow().getDecorView();
        // The same list shows other content before a search, so the check on ResultSearchAdapter
        // waits for results, not for whatever was there before.
        Screens.waitFor(() -> list(root, R.id.searchRecycler) instanceof ResultSearchAdapter && list(root, R.id.searchRecycler).getItemCount() > 0);
        return a;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the positive button before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchOpensLineKeepsHistoryAndClearEmptiesIt() {
        locate(34.7556, 113.6941);
        PublicTravelActivity a = search("1路");
        BaseQuickAdapter<?, ?> results = list(a.getWindow().getDecorView(), R.id.searchRecycler);
        assertEquals("1路", ((SearchData) results.getItem(0)).getLineName());
        // The item listener is invoked directly with a null view, standing in for a tap on row 0.
        results.getOnItemClickListener().onItemClick(results, null, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("L1", open.getStringExtra("id"));

        // A fresh screen with no search shows history, whose first row is the line just opened.
        PublicTravelActivity again = Robolectric.buildActivity(PublicTravelActivity.class).setup().get();
        BaseQuickAdapter<?, ?> history = list(again.getWindow().getDecorView(), R.id.searchRecycler);
        assertEquals("1路", ((SearchData) history.getItem(0)).getLineName());
        again.findViewById(R.id.clear_history).performClick();
        confirm();
        assertEquals(0, list(again.getWindow().getDecorView(), R.id.searchRecycler).getItemCount());
        // After clearing, the list is empty and the clear button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.clear_history).getVisibility());
    }

    @Test
    public void stopPlansATripWithItsDetail() {
        locate(34.7466, 113.6581);
        // Searching a stop name gives results whose first row, when clicked, plans a trip from the
        // current location.
        PublicTravelActivity a = search("紫荆山");
        BaseQuickAdapter<?, ?> results = list(a.getWindow().getDecorView(), R.id.searchRecycler);
        results.getOnItemClickListener().onItemClick(results, null, 0);
        // Idling lets the plan fragment be added before getFragments().get(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        BusPlanFragment bus = (BusPlanFragment) a.getSupportFragmentManager().getFragments().get(0);
        Screens.waitFor(() -> list(bus.requireView(), R.id.baseRecycler).getItemCount() > 0);
        BaseQuickAdapter<?, ?> plans = list(bus.requireView(), R.id.baseRecycler);
        assertEquals("1路", ((PlanLine) plans.getItem(0)).getLines().get(0).getLine_name());
        plans.getOnItemClickListener().onItemClick(plans, null, 0);
        BusRouteActivity route = Screens.next(a, BusRouteActivity.class);
        assertEquals("1路", text(route, R.id.item_linename));
        // The route screen shows the first plan's line and its three stops.
        assertEquals("3站", text(route, R.id.cb_num));
    }

    @Test
    public void nearbyListsCloseStopsNearestFirst() {
        // Placed near a stop, so the nearby list is non-empty.
        locate(34.7530, 113.6825);
        NearbyActivity a = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        Screens.waitFor(() -> list(root, R.id.siteRecycler).getItemCount() > 0);
        BaseQuickAdapter<?, ?> sites = list(root, R.id.siteRecycler);
        assertEquals("人民公园", ((NearbySite) sites.getItem(0)).getSite_name());
        for (int i = 0; i < sites.getItemCount(); i++) {
            NearbySite s = (NearbySite) sites.getItem(i);
            // Every stop is within 1500 and each is no nearer than the one before; row 0 has no
            // predecessor and skips that comparison.
            assertTrue(s.getDistance() <= 1500 && (i == 0 || s.getDistance() >= ((NearbySite) sites.getItem(i - 1)).getDistance()));
        }

        // A position far from every stop gets the no-stops toast instead of a list.
        locate(30.0, 110.0);
        NearbyActivity far = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        Screens.waitFor(() -> ShadowToast.showedToast("附近没有站点"));
        Screens.close(a, far);
    }

    /** What a line's screens are opened with: the passenger's place, the line and its direction. */
    static Intent line(String id, String title) {
        // position is passed as the string "1", not as a number.
        return new Intent().putExtra("location", new LatLng(34.7556, 113.6941)).putExtra("id", id).putExtra("title", title)
                .putExtra("position", "1");
    }

    @Test
    public void lineDetailShowsStopsAndBusesAndStoresAFavourite() {
        Screens.logIn("13800000013", "123456");
        LineDetailNewActivity a = Robolectric.buildActivity(LineDetailNewActivity.class, line("L1", "1路")).setup().get();
        View root = a.getWindow().getDecorView();
        // Waits for both the six stops and the first_sites text, since each can arrive on its own.
        Screens.waitFor(() -> list(root, R.id.lineRecycler).getItemCount() == 6 && !text(a, R.id.first_sites).isEmpty());
        assertEquals("火车站", text(a, R.id.startSite));
        assertEquals("东站", text(a, R.id.endSite));
        assertEquals("2站", text(a, R.id.first_sites));

        RecyclerView rv = a.findViewById(R.id.lineRecycler);
        // The star on row 3 asks for confirmation before storing the favourite.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_line_site).performClick();
        confirm();
        Screens.waitFor(() -> ShadowToast.showedToast("收藏成功！"));
        // Lays the list out again inside each poll so row 3 rebinds and its star shows the stored
        // state.
        Screens.waitFor(() -> {
            list(root, R.id.lineRecycler);
            ImageView star = rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_line_site);
            return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_line_collected;
        });
        Screens.close(a);
    }

    @Test
    public void lineDetailWithoutLocationCloses() {
        // No location extra is given, so the screen finishes during setup and shows the
        // no-coordinate toast.
        LineDetailNewActivity a = Robolectric.buildActivity(LineDetailNewActivity.class,
                new Intent().putExtra("id", "L1").putExtra("title", "1路").putExtra("flag", 1)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("对不起，没有获取到当前坐标！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineDetailOfALineWithoutStopsSaysItHasNoData() {
        Screens.logIn("13800000013", "123456");
        // Line L4 has no stops, so the screen shows the no-data toast and leaves startSite empty.
        LineDetailNewActivity a = Robolectric.buildActivity(LineDetailNewActivity.class, line("L4", "4路")).setup().get();
        Screens.waitFor(() -> ShadowToast.showedToast("亲，没有获取到数据！"));
        assertEquals("", text(a, R.id.startSite));
        Screens.close(a);
        // Reset so the next wait can only match the map screen's own no-data toast.
        ShadowToast.reset();
        LineDetailMapActivity map = Robolectric.buildActivity(LineDetailMapActivity.class, line("L4", "4路")).setup().get();
        Screens.waitFor(() -> ShadowToast.showedToast("亲，没有获取到数据！"));
        Screens.close(map);
    }
}
