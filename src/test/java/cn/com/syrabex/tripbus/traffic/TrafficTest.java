/*
 * Robolectric tests for the news lists and the article page. open starts an activity with a city
 * code under city_name and waits until it has a fragment; list lays that first fragment's
 * RecyclerView out at 480 by 800, scrolled to its start or end, so the rows needed are bound. The
 * tests cover paging through to the list's end row, opening an article in WebActivity and fetching
 * its page over OkHttp, and the empty view for a city with no articles.
 */
package cn.com.syrabex.tripbus.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.common.api.SSLSocketClient;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.InfoData;
import cn.com.syrabex.tripbus.ui.service.TravelServiceActivity;
import cn.com.syrabex.tripbus.ui.traffic.TrafficInfoActivity;
import cn.com.syrabex.tripbus.ui.traffic.WebActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    @Before
    public void setUp() {
        Screens.server();
        App.APP_STATUS = 1;
    }

    static <T extends FragmentActivity> T open(Class<T> type, String city) {
        T a = Robolectric.buildActivity(type, new Intent().putExtra("city_name", city)).setup().get();
        // Waits for a fragment because list reads getFragments().get(0).
        Screens.waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        return a;
    }

    /** The first tab's list, laid out again (scrolled to its end or start) each time it is read. */
    static RecyclerView list(FragmentActivity a, boolean end) {
        RecyclerView rv = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.baseRecycler);
        // Math.max keeps the target at 0 when the adapter is empty; scrolling to the last position
        // makes the following layout bind that row.
        rv.scrollToPosition(end ? Math.max(0, rv.getAdapter().getItemCount() - 1) : 0);
        // Exact 480 by 800 specs fix the list's size, so only rows in that window are bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    static String lastRowText(RecyclerView rv) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        // Gives "" when the last row is unbound or not a TextView, so a wait on it keeps polling
        // instead of failing.
        return h != null && h.itemView instanceof TextView ? ((TextView) h.itemView).getText().toString() : "";
    }

    @Test
    public void theNewsListLoadsTwoPagesAndStopsAtTheLast() {
        TrafficInfoActivity a = open(TrafficInfoActivity.class, "410100");
        // Polls until the last row is the end-of-data footer shown after the final page.
        Screens.waitFor(() -> "没有更多数据了".equals(lastRowText(list(a, true))));
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) list(a, true).getAdapter();
        // 23 items in the adapter's data over the two pages; the footer row is not part of
        // getData.
        assertEquals(23, ad.getData().size());
    }

    @Test
    public void anArticleOpensInTheWebPageShowingIt() throws IOException {
        TrafficInfoActivity a = open(TrafficInfoActivity.class, "410100");
        // More than one item, so the list holds articles rather than a single placeholder row.
        Screens.waitFor(() -> list(a, false).getAdapter().getItemCount() > 1);
        RecyclerView rv = list(a, false);
        // The article is read before the click so its fields can be compared with the opened page.
        InfoData article = (InfoData) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getItem(0);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebActivity web = Screens.next(a, WebActivity.class);
        String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is the fixed page address followed by the article's infoUrl.
        assertEquals("https://webapp.example/GGCX/weixin/showHtml.ap?htmlPath=" + article.getInfoUrl(), page);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        // Fetches the same address and checks that its HTML holds the article's title and outline;
        // try-with-resources closes the response.
        try (Response shown = get(page)) {
            String html = shown.body().string();
            assertTrue(html.contains(article.getInfoTitle()) && html.contains(article.getInfoOutline()));
        }
        // An unknown htmlPath answers 404.
        try (Response none = get("https://webapp.example/GGCX/weixin/showHtml.ap?htmlPath=articles/none.html")) {
            assertEquals(404, none.code());
        }
    }

    /** What a browser gets for url (trusting the replacement as the app's clients do). */
    private static Response get(String url) throws IOException {
        // Runs the call synchronously; the caller must close the returned Response.
        return new OkHttpClient.Builder().sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier()).build().newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void aCityWithoutArticlesShowsTheEmptyView() {
        // A city code with no articles.
        TravelServiceActivity a = open(TravelServiceActivity.class, "999999");
        Screens.waitFor(() -> list(a, false).getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
        // The empty view is the adapter's only item.
        assertEquals(1, list(a, false).getAdapter().getItemCount());
    }
}
