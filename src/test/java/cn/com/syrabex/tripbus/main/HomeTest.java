/*
 * Tests the home screen in Robolectric against the server from Screens.server(), starting each
 * test logged out. home() walks from StartActivity through the agreement popup to MainActivity;
 * other tests build MainActivity directly after changing login or company. Expected news, ticker
 * and banner texts come from Store's seed JSON for city 410100. Entry cells are found by their
 * visible text and judged by the next started activity or by the dialog or toast they leave.
 * loaded waits out the banner answer so it cannot land in a later test.
 */
package cn.com.syrabex.tripbus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.Constants;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.InfoData;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.ui.card.home.ScanCodeActivity;
import cn.com.syrabex.tripbus.ui.customization.CustomizationActivity;
import cn.com.syrabex.tripbus.ui.informationregist.RealNameRegistActivity;
import cn.com.syrabex.tripbus.ui.main.MainActivity;
import cn.com.syrabex.tripbus.ui.rent.RentCarActivity;
import cn.com.syrabex.tripbus.ui.service.TravelServiceActivity;
import cn.com.syrabex.tripbus.ui.start.StartActivity;
import cn.com.syrabex.tripbus.ui.tour.TourAttractionActivity;
import cn.com.syrabex.tripbus.ui.traffic.TrafficInfoActivity;
import cn.com.syrabex.tripbus.ui.traffic.WebActivity;
import cn.com.syrabex.tripbus.ui.trip.PublicTravelActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String PHONE = "13800000051", PASS = "pass1234";

    @Before
    public void loggedOut() {
        Screens.server();
        LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication()).clearLoginState();
    }

    /** From the start as Android starts the app, through the agreement, to the home screen. */
    private static MainActivity home() {
        StartActivity start = Screens.startToAgreement();
        Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
        return Screens.next(start, MainActivity.class);
    }

    /**
     * Collects infoTitle of seed entries under key whose city is 410100 and, when belong is not
     * null, whose belong matches; a null belong takes every entry for that city.
     */
    private static Set<String> seedTitles(String key, String belong) {
        Set<String> titles = new HashSet<>();
        for (JsonElement e : Store.get().seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("city").getAsString().equals("410100") && (belong == null || o.get("belong").getAsString().equals(belong)))
                titles.add(o.get("infoTitle").getAsString());
        }
        return titles;
    }

    /** Taps the entry-grid cell showing name and returns the screen it opened, or null. */
    private static String tap(Activity home, String name) {
        // find returns null when no cell shows the name, which makes this line throw rather than
        // return null.
        find(home.findViewById(R.id.content_trip), name).performClick();
        // Idles the main looper so work posted by the click has run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A null result means no screen was started, which the tests use to prove a gate stopped
        // the tap.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first search that returns the parent of the first TextView whose text equals the given
     * text, that parent being the view clicked as the cell; null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static String dialogMessage() {
        // Reads the standard message view of the latest dialog; it throws if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsTheChosenCitysWeatherBannerTickerAndNews() {
        Screens.logIn(PHONE, PASS);
        Screens.pickCompany("郑州公交集团");
        MainActivity home = home();
        BaseQuickAdapter<?, ?> news = (BaseQuickAdapter<?, ?>) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
        ViewGroup ticker = home.findViewById(R.id.simpleMarqueeView);
        ViewGroup banner = home.findViewById(R.id.banner);
        // Waits until news, ticker and banner have all filled.
        Screens.waitFor(() -> !news.getData().isEmpty() && ticker.getChildCount() > 0 && banner.getChildCount() > 0);
        Set<String> articles = seedTitles("articles", "6");
        // Every news item must be a seed article of that city with belong 6, the ticker must show
        // only lost-and-found titles, and the banner must have one child per seed banner of the
        // city.
        for (Object item : news.getData()) assertTrue(articles.contains(((InfoData) item).getInfoTitle()));
        Set<String> lost = seedTitles("lostFound", null);
        for (int i = 0; i < ticker.getChildCount(); i++)
            assertTrue(lost.contains(((TextView) ticker.getChildAt(i)).getText().toString()));
        assertEquals(seedTitles("banners", null).size(), banner.getChildCount());
        TextView weather = home.findViewById(R.id.currentWeather);
        Screens.waitFor(() -> weather.getVisibility() == View.VISIBLE);
        // City name and weather text are joined with a space to compare as one string.
        assertEquals("郑州市 晴12℃", ((TextView) home.findViewById(R.id.currentCity)).getText() + " " + weather.getText());
    }

    @Test
    public void loggedOutTheMenuEntriesOfTheUsersRecordsAskForLoginAndOpenNothing() {
        App.APP_STATUS = 1;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the four record entries must be handled, show the login question and start no
        // screen.
        for (int entry : new int[]{R.id.menu_order, R.id.menu_ride_record, R.id.menu_feedback, R.id.menu_feed_history}) {
            assertTrue(shadowOf(home).clickMenuItem(entry));
            assertEquals("亲，你还没有登录哦，现在去登录吗？", dialogMessage());
            assertEquals(null, shadowOf(home).getNextStartedActivity());
        }
        loaded(home);
    }

    @Test
    public void eachEntryShowsItsGateFirstThenOpensItsScreen() {
        // The gates are met one at a time: logged out gives the login question; logged in without
        // a company gives the pick-city toast; a company whose city lacks customized bus gives
        // that toast; only with 郑州公交集团 does every entry open its screen.
        MainActivity home = home();
        assertEquals(null, tap(home, home.getString(R.string.rent_a_car)));
        assertEquals("亲，你还没有登录哦，现在去登录吗？", dialogMessage());

        Screens.logIn(PHONE, PASS);
        // A new MainActivity is built after each change of login or company before tapping again.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, tap(home, home.getString(R.string.rent_a_car)));
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());

        Screens.pickCompany("邓州市公交公司");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, tap(home, home.getString(R.string.customized_bus)));
        assertEquals("该城市未开通定制客运功能，敬请期待！", ShadowToast.getTextOfLatestToast());

        Screens.pickCompany("郑州公交集团");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RentCarActivity.class.getName(), tap(home, home.getString(R.string.rent_a_car)));
        assertEquals(PublicTravelActivity.class.getName(), tap(home, home.getString(R.string.public_transportation)));
        assertEquals(TrafficInfoActivity.class.getName(), tap(home, home.getString(R.string.traffic_information)));
        assertEquals(TourAttractionActivity.class.getName(), tap(home, home.getString(R.string.tourist_spots)));
        assertEquals(TravelServiceActivity.class.getName(), tap(home, home.getString(R.string.travel_service)));
        assertEquals(CustomizationActivity.class.getName(), tap(home, home.getString(R.string.customized_bus)));
        // This cell is found by its literal text rather than a string resource.
        assertEquals(ScanCodeActivity.class.getName(), tap(home, "乘车码"));
        loaded(home);
    }

    /** Waits for the home screen's banner answer, so that it does not arrive in the next test. */
    private static void loaded(Activity home) {
        Screens.waitFor(() -> ((ViewGroup) home.findViewById(R.id.banner)).getChildCount() > 0);
    }

    @Test
    public void theCheckpointButtonRegistersAtABoundCheckpoint() {
        Screens.logIn(PHONE, PASS);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tapGuarded(home.findViewById(R.id.news_inllness));
        // Logged in but without a real-name record, the checkpoint button shows the registration
        // question.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("亲，你还没有进行实名登记，请实名登记", dialogMessage());

        // Registers the real name through its own screen, with phone and sex passed as extras, and
        // confirms the dialog shown after submitting; the screen finishing marks the end.
        RealNameRegistActivity r = Robolectric.buildActivity(RealNameRegistActivity.class,
                new Intent().putExtra("phoneNum", PHONE).putExtra("sex", "1")).setup().get();
        ((TextView) r.findViewById(R.id.addOrder_name)).setText("张三");
        ((TextView) r.findViewById(R.id.addOrder_idcard)).setText("11010519491231002X");
        ((TextView) r.findViewById(R.id.addOrder_address)).setText("大同路1号");
        r.findViewById(R.id.addOrder_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(r::isFinishing);

        // A last known GPS fix is set before the next MainActivity is built, and the looper is
        // idled after building it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.746);
        here.setLongitude(113.658);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tapGuarded(main.findViewById(R.id.news_inllness));
        // One-element array so the lambda can hand the started intent out of waitFor.
        Intent[] scan = new Intent[1];
        Screens.waitFor(() -> (scan[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Feeds the started screen a scan result whose result_string carries pointNo P1001, and
        // expects a WebActivity titled with the registration-success text.
        shadowOf(main).receiveResult(scan[0], Activity.RESULT_OK,
                new Intent().putExtra("result_string", "https://bus-portal.example/GGCX/point?pointNo=P1001"));
        WebActivity page = Screens.next(main, WebActivity.class);
        assertEquals("卡点登记成功", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void anExpiredLoginOnTheCardPlatformReturnsToMainLoggedOut() {
        Screens.logIn(PHONE, PASS);
        // Replaces the stored token with an expired Bearer value before picking a company.
        App.set(Constants.Companion.getID_TOKEN(), "Bearer expired");
        Screens.pickCompany("郑州公交集团");
        Intent[] next = new Intent[1];
        // Each call takes the next activity started from the application, so started intents
        // without a true version_name extra are passed over until one has it.
        Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getBooleanExtra("version_name", false));
        // MainActivity is built from that very intent; once its banner loads, the user must be
        // logged out and the login question shown.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        loaded(home);
        assertFalse(LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication()).isLogin());
        assertEquals("亲，你还没有登录哦，现在去登录吗？", dialogMessage());
    }
}
