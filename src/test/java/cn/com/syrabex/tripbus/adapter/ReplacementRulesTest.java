/*
 * Checks with Robolectric the rules that several list adapters and the search-history tables keep.
 * For CustomBusLIneAdapter it covers how the header, empty, data and load-more rows are ordered
 * and how clicks map to data positions. It also checks that CustomOrderAdapter takes a driver
 * click with no listener, and that CityListAdapter filtering keeps its leading rows. HiOpenHelper
 * tables are used for insert, select, update and delete through anko's DatabaseKt helpers.
 * listOnScreen hosts a RecyclerView in a started activity, and layout forces a measure and layout
 * between main-looper idles, so view holders exist and posted callbacks have run before each
 * assertion.
 */
package cn.com.syrabex.tripbus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.City;
import cn.com.syrabex.tripbus.bean.CustomLineInfo;
import cn.com.syrabex.tripbus.bean.CustomOrderInfo;
import cn.com.syrabex.tripbus.bean.SearchData;
import cn.com.syrabex.tripbus.db.HiOpenHelper;
import cn.com.syrabex.tripbus.manager.ContextExtensionsKt;
import cn.com.syrabex.tripbus.ui.trip.DeleteSearchHistory;
import cn.com.syrabex.tripbus.ui.trip.SearchDataRowParser;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.anko.db.DatabaseKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplacementRulesTest {

    /**
     * Idles the main looper before an exact 1080x4000 measure and layout, so posted adapter
     * changes apply first. It idles again afterwards, so callbacks posted while binding, such as a
     * load-more request, run before the caller asserts.
     */
    static void layout(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A vertical list filling a fresh activity's screen. */
    static RecyclerView listOnScreen() {
        // setup() takes the activity through create, start and resume, so the list it gets is in a
        // resumed activity.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        return rv;
    }

    @Test
    public void customBusLineAdapterKeepsHeaderEmptyLoadMoreAndClickRules() {
        RecyclerView rv = listOnScreen();
        CustomBusLIneAdapter adapter = new CustomBusLIneAdapter(R.layout.item_custom_bus_line);
        // Binds first, so the adapter is attached to rv before the header, empty view and
        // load-more listener are set against the same list.
        adapter.bindToRecyclerView(rv);
        TextView header = new TextView(rv.getContext());
        adapter.setHeaderView(header);
        adapter.setEmptyView(R.layout.layout_empty_view, rv);
        // One-element arrays and final lists let the lambdas record calls, since lambdas capture
        // only effectively final locals.
        final int[] loadRequests = {0};
        adapter.setOnLoadMoreListener(() -> loadRequests[0]++, rv);
        final List<Integer> itemClicks = new ArrayList<>();
        final List<Integer> childClicks = new ArrayList<>();
        final List<Integer> childIds = new ArrayList<>();
        adapter.setOnItemClickListener((a, v, position) -> itemClicks.add(position));
        adapter.setOnItemChildClickListener((a, v, position) -> { childClicks.add(position); childIds.add(v.getId()); });

        // empty data: header + the empty view, no load-more row
        layout(rv);
        // With no data the count is header plus empty view, 1 + 1 = 2. No load-more row exists
        // yet, so no request is made.
        assertEquals(2, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.HEADER_VIEW, adapter.getItemViewType(0));
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(1));
        assertSame(header, rv.findViewHolderForAdapterPosition(0).itemView);
        assertSame(rv, rv.findViewHolderForAdapterPosition(1).itemView.getParent());
        assertEquals(0, loadRequests[0]);

        // three rows: header + 3 data + load-more footer
        adapter.setNewData(new ArrayList<>(Arrays.asList(
                new CustomLineInfo("1", "L1", "一号线", "2", "A", "B"),
                new CustomLineInfo("0", "L2", "二号线", "3", "C", "D"),
                new CustomLineInfo("1", "L3", "三号线", "4", "E", "F"))));
        layout(rv);
        // Count is 1 header + 3 items + 1 load-more footer = 5, and the footer is the last
        // position, 4.
        assertEquals(1 + 3 + 1, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.LOADING_VIEW, adapter.getItemViewType(4));
        // getItem takes a data index, so index 1 is the second line, while its row sits at adapter
        // position 2 below the header.
        assertEquals("L2", adapter.getItem(1).getLineId());
        View row = rv.findViewHolderForAdapterPosition(2).itemView;
        // Row texts are the item's fields set inside fixed labels, for example the name 二号线 and
        // the price 3 as asserted here.
        assertEquals("线路：二号线", ((TextView) row.findViewById(R.id.item_custom_linename)).getText().toString());
        assertEquals("下行", ((TextView) row.findViewById(R.id.item_custom_upordown)).getText().toString());
        assertEquals("票价：3元", ((TextView) row.findViewById(R.id.item_custom_price)).getText().toString());

        // clicks give data positions (header left out)
        row.performClick();
        row.findViewById(R.id.item_custom_map).performClick();
        // Both listeners get position 1, which is adapter position 2 minus the one header. The
        // child listener also receives the clicked view, which is how the map id is recorded.
        assertEquals(Arrays.asList(1), itemClicks);
        assertEquals(Arrays.asList(1), childClicks);
        assertEquals(Arrays.asList(R.id.item_custom_map), childIds);
        assertEquals("L2", adapter.getData().get(childClicks.get(0)).getLineId());

        // the shown load-more row asks once; loadMoreComplete lets it ask again; loadMoreEnd stops it
        assertEquals(1, loadRequests[0]);
        layout(rv);
        // Another layout while a load is still pending makes no new request.
        assertEquals(1, loadRequests[0]);
        adapter.loadMoreComplete();
        layout(rv);
        // After loadMoreComplete the rebound footer asks again, raising the count to 2.
        assertEquals(2, loadRequests[0]);
        adapter.loadMoreEnd();
        layout(rv);
        assertEquals(2, loadRequests[0]);
        // loadMoreEnd keeps the footer row, so the count stays 5, but the footer shows the end
        // text and asks no more.
        assertEquals(5, adapter.getItemCount());
        assertEquals("没有更多数据了", ((TextView) rv.findViewHolderForAdapterPosition(4).itemView).getText().toString());

        // load-more off: header + data only; emptied again: header + empty view
        adapter.setEnableLoadMore(false);
        // Disabling load-more drops the footer at once, 5 - 1 = 4, with no layout needed.
        assertEquals(4, adapter.getItemCount());
        adapter.setNewData(new ArrayList<>());
        layout(rv);
        // An empty list brings back header plus empty view, 1 + 1 = 2, as at the start.
        assertEquals(2, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(1));
    }

    @Test
    public void customOrderAdapterSkipsTheDriverCallWithoutAPhoneListener() {
        RecyclerView rv = listOnScreen();
        CustomOrderAdapter adapter = new CustomOrderAdapter(R.layout.item_custom_myorder);
        adapter.bindToRecyclerView(rv);
        // The order is built from JSON, so only the fields given here are set and the rest keep
        // the defaults the parser leaves.
        adapter.setNewData(new ArrayList<>(Arrays.asList(JsonUtils.parse("{\"orderId\":\"O20261211001\",\"lineId\":\"CL01\","
                + "\"state\":\"2\",\"publishTime\":\"1797031200000\",\"ownerPhone\":\"13800000001\"}", CustomOrderInfo.class))));
        layout(rv);
        TextView driver = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_cmo_driver);
        // The driver line shows ownerPhone after a fixed label.
        assertEquals("司机联系方式：13800000001", driver.getText().toString());
        // No phone listener is set, so the test passes simply by this click returning without an
        // exception.
        driver.performClick();
    }

    @Test
    public void cityListFilterKeepsItsThreeHeadersAboveTheMatchingCity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CityListAdapter adapter = new CityListAdapter(activity, new ArrayList<>(Arrays.asList(new City("410100", "郑州市", "41"),
                new City("410200", "开封市", "41"))), "郑州市", "410100", new ArrayList<>());
        // Filtering is asynchronous, so the count is polled until it leaves the unfiltered 5,
        // which is three leading rows plus two cities.
        adapter.getFilter().filter("开封市");
        Screens.waitFor(() -> adapter.getCount() != 5);
        // After filtering, the three leading rows stay and one city matches: 3 + 1 = 4, which puts
        // the match at position 3.
        assertEquals(4, adapter.getCount());
        // getView with a null convertView inflates a new row into a throwaway parent.
        TextView name = adapter.getView(3, null, new FrameLayout(activity)).findViewById(R.id.item_name);
        assertEquals("开封市", name.getText().toString());
    }

    @Test
    public void searchHistoryRowIsInsertedSelectedUpdatedAndDeletedThroughHiOpenHelper() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HiOpenHelper database = ContextExtensionsKt.getDatabase(activity);
        // database.use runs the lambda on an open database and returns its result. insert returns
        // the new row id, which SQLite gives as -1 on failure, so a positive id means the row was
        // stored.
        long rowId = database.use(db -> DatabaseKt.insert(db, HiOpenHelper.TAB_LINE_SEARCH,
                new Pair<>("cid", "L7"), new Pair<>("type", "0"), new Pair<>("cname", "7路"), new Pair<>("lon", "113.6"),
                new Pair<>("lat", "34.7"), new Pair<>("time", "2024-01-02 03:04:05"), new Pair<>("city", "410100")));
        assertTrue(rowId > 0);

        // parseOpt returns the single parsed row, or null when the select matches nothing.
        SearchData found = database.use(db -> DatabaseKt.parseOpt(DatabaseKt.select(db, HiOpenHelper.TAB_LINE_SEARCH)
                .whereSimple("cid = ?", "L7"), new SearchDataRowParser()));
        // Equality with a SearchData built from the inserted values shows the parser reads each
        // stored column into its field, whatever the column order.
        assertEquals(new SearchData("0", "", "", "L7", "7路", "34.7", "113.6", "2024-01-02 03:04:05"), found);

        int updated = database.use(db -> {
            ContentValues values = new ContentValues();
            values.put("cname", "7路快线");
            // update returns the number of rows changed; only one row has cid L7, so the count is
            // 1.
            return db.update(HiOpenHelper.TAB_LINE_SEARCH, values, "cid = ?", new String[]{"L7"});
        });
        assertEquals(1, updated);
        // Selecting by city finds that same single row, now carrying the new name.
        List<SearchData> list = database.use(db -> DatabaseKt.parseList(DatabaseKt.select(db, HiOpenHelper.TAB_LINE_SEARCH)
                .whereSimple("city = ?", "410100"), new SearchDataRowParser()));
        assertEquals(1, list.size());
        assertEquals("7路快线", list.get(0).getLineName());

        // DeleteSearchHistory is passed straight to use and reports 1 row deleted, so the
        // following select finds nothing and parseOpt yields null.
        assertEquals(Integer.valueOf(1), database.use(new DeleteSearchHistory("L7")));
        assertNull(database.use(db -> DatabaseKt.parseOpt(DatabaseKt.select(db, HiOpenHelper.TAB_LINE_SEARCH)
                .whereSimple("cid = ?", "L7"), new SearchDataRowParser())));

        // cusLine: the INTEGER PRIMARY KEY id comes back as a Long, as CustomizationPresenter.saveData reads it
        database.use(db -> DatabaseKt.insert(db, HiOpenHelper.TAB_CUSlINE, new Pair<>("lid", "C1"), new Pair<>("name", "定制1"),
                new Pair<>("price", "5"), new Pair<>("upordown", "1"), new Pair<>("firstsite", "A"), new Pair<>("lastsite", "B"),
                new Pair<>("city", "410100")));
        // The explicit Function1 cast selects the parseOpt overload that takes a function of the
        // column map, so the raw id value is returned as stored.
        Object id = database.use(db -> DatabaseKt.parseOpt(DatabaseKt.select(db, HiOpenHelper.TAB_CUSlINE)
                .whereSimple("lid = ? and upordown = ?", "C1", "1"), (kotlin.jvm.functions.Function1<java.util.Map<String, ?>, Object>) row -> row.get("id")));
        assertTrue(id instanceof Long);
    }
}
