/*
 * Tests the rules the two response callbacks use to sort responses, and the date, JSON, regex and
 * rounding helpers. Rec and PassRec subclass the callbacks and record each dispatch as a log line,
 * so every assertion compares one string. Some failure codes also start MainActivity again, which
 * assertRestartedMain checks on the application's started intents.
 */
package cn.com.syrabex.tripbus.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.syrabex.common.utils.Arith;
import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.common.utils.RegexUtils;
import cn.com.syrabex.common.utils.time.DateUtils;
import cn.com.syrabex.tripbus.bean.BaseResponseEntity;
import cn.com.syrabex.tripbus.ui.main.MainActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Records every dispatch as "ok:data" or "err:code:message". */
    static class Rec extends HICallback {
        final List<String> log = new ArrayList<>();
        @Override public void onSuccess(Call<String> call, String s) { log.add("ok:" + s); }
        @Override public void onError(Call<String> call, int code, String msg) { log.add("err:" + code + ":" + msg); }
        /**
         * Clears the log, passes the body as a successful Retrofit response with a null call, and
         * returns the first line recorded.
         */
        String feed(String body) { log.clear(); onResponse(null, Response.success(body)); return log.get(0); }
    }

    static class PassRec extends PassCallback<Object> {
        final List<String> log = new ArrayList<>();
        @Override public void onSuccess(Object data, String code, String msg) { log.add("ok:" + code + ":" + data + ":" + msg); }
        @Override public void onError(String msg) { log.add("err:" + msg); }
        String feed(String code, String msg, Object data) {
            // Builds the response entity from code, message and data and returns the first line
            // recorded.
            log.clear(); onResponse(new BaseResponseEntity<>(code, msg, data)); return log.get(0);
        }
    }

    /**
     * Public with no-argument construction so JsonUtils can fill it; a missing n stays 0.
     */
    public static class Item { String name; int n; }

    private static void assertRestartedMain() {
        // getNextStartedActivity removes the intent it returns, so each call checks a start that
        // has not been seen yet.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The restart carries a boolean extra "version_name" set to true.
        assertTrue(next.getBooleanExtra("version_name", false));
    }

    @Test
    public void hiCallbackDispatchesByCode() {
        Rec r = new Rec();
        // Code 0 is success. An object in data is passed on as JSON text and a string is passed on
        // without its quotes.
        assertEquals("ok:{\"a\":1}", r.feed("{\"code\":0,\"data\":{\"a\":1}}"));
        assertEquals("ok:hello", r.feed("{\"code\":0,\"data\":\"hello\"}"));
        // A body with no code is also treated as success.
        assertEquals("ok:x", r.feed("{\"data\":\"x\"}"));
        assertEquals("err:5:bad thing", r.feed("{\"code\":5,\"message\":\"bad thing\"}"));
        // A body that is not JSON gives error code 3, and an empty body gives code 4.
        assertTrue(r.feed("not json").startsWith("err:3:"));
        assertTrue(r.feed("").startsWith("err:4:"));
        r.log.clear();
        // A timeout gives code 2 with its own message.
        r.onFailure(null, new SocketTimeoutException());
        assertEquals("err:2:网络连接超时！", r.log.get(0));
        // None of the cases above restarts the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Code 110 is reported as an error and also restarts the main screen.
        assertEquals("err:110:expired", r.feed("{\"code\":110,\"message\":\"expired\"}"));
        assertRestartedMain();
    }

    @Test
    public void passCallbackDispatchesByCode() {
        PassRec p = new PassRec();
        // "00" is success and passes the data and message through.
        assertEquals("ok:00:D:fine", p.feed("00", "fine", "D"));
        assertEquals("err:wrong", p.feed("01", "wrong", null));
        // For "03" the server's message is replaced by a fixed one.
        assertEquals("err:该城市未开通服务：请重新选择城市", p.feed("03", "x", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // "02" is an error that restarts the main screen.
        assertEquals("err:expired", p.feed("02", "expired", null));
        assertRestartedMain();
        // A code with no rule of its own, such as "07", is treated as success.
        assertEquals("ok:07:E:other", p.feed("07", "other", "E"));
        p.log.clear();
        // An HTTP 401 reports an expired login and restarts the main screen.
        p.onFailure(new HttpException(Response.error(401, ResponseBody.create(null, ""))));
        assertEquals("err:登录过期，请重新登录", p.log.get(0));
        assertRestartedMain();
        p.log.clear();
        p.onFailure(new SocketTimeoutException());
        assertEquals("err:网络连接超时！", p.log.get(0));
    }

    @Test
    public void dateUtilsMonthBoundsW3cAndSameMonth() {
        // 2024 is a leap year, so February ends on the 29th. 2023 gives the 28th.
        assertEquals("2024-02-01T00:00:00Z", DateUtils.getFirstDayofMonth("2024-02-10T08:30:00Z"));
        assertEquals("2024-02-29T23:59:59Z", DateUtils.getLastDayOfMonth("2024-02-10T08:30:00Z"));
        // The month bounds accept W3C time, "yyyy-MM-dd HH:mm:ss", a plain date and a year-month.
        assertEquals("2023-02-28T23:59:59Z", DateUtils.getLastDayOfMonth("2023-02-10 08:30:00"));
        assertEquals("2023-12-31T23:59:59Z", DateUtils.getLastDayOfMonth("2023-12-05"));
        assertEquals("2023-04-30T23:59:59Z", DateUtils.getLastDayOfMonth("2023-04"));
        assertEquals("2024-02-10 08:30:00", DateUtils.getW3cTimeConvertString2Date("2024-02-10T08:30:00Z"));
        // Fractions of a second are dropped when W3C time is converted.
        assertEquals("2024-02-10 08:30:00", DateUtils.getW3cTimeConvertString2Date("2024-02-10T08:30:00.123Z"));
        assertEquals("2024-02-10", DateUtils.getW3cTimeConvertString2Date2("2024-02-10T23:59:59Z"));
        assertEquals("2024-02", DateUtils.formatYMTime("2024-02-10 08:30:00"));
        // getMonth counts from zero, so February gives 1.
        assertEquals(1, DateUtils.getMonth(DateUtils.string2Date("2024-02-10 08:30:00")));
        assertTrue(DateUtils.isSameMonth("2024-02-01 00:00:00", "2024-02-29 23:59:59"));
        // The last second of February and the first of March are in different months.
        assertFalse(DateUtils.isSameMonth("2024-02-29 23:59:59", "2024-03-01 00:00:00"));
        // The same month in different years is not the same month.
        assertFalse(DateUtils.isSameMonth("2023-02-10 00:00:00", "2024-02-10 00:00:00"));
    }

    @Test
    public void jsonRegexAndRounding() {
        Item it = JsonUtils.parse("{\"name\":\"a\",\"n\":3}", Item.class);
        assertEquals("a", it.name);
        assertEquals(3, it.n);
        // Malformed or empty JSON gives null for a single object.
        assertNull(JsonUtils.parse("{bad json", Item.class));
        assertNull(JsonUtils.parse("", Item.class));
        List<Item> list = JsonUtils.parseList("[{\"name\":\"a\"},{\"name\":\"b\",\"n\":2}]", Item.class);
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).name);
        // A field missing from one element keeps its default while the others are filled.
        assertEquals(2, list.get(1).n);
        assertEquals(1, JsonUtils.json2List("[{\"name\":\"c\"}]", Item.class).size());
        // The list parsers return an empty list, not null, for bad JSON or null input.
        assertTrue(JsonUtils.parseList("[oops", Item.class).isEmpty());
        assertTrue(JsonUtils.json2List(null, Item.class).isEmpty());

        // Accepted numbers have 11 digits, and a number starting with 12 is refused. 10 digits and
        // null are refused too.
        assertTrue(RegexUtils.checkMobile("13812345678"));
        assertFalse(RegexUtils.checkMobile("12812345678"));
        assertFalse(RegexUtils.checkMobile("1381234567"));
        assertFalse(RegexUtils.checkMobile(null));
        // The final X is accepted in either case. Changing only the last character to 1 is
        // refused, so the last character is checked.
        assertTrue(RegexUtils.checkCode("11010519491231002X"));
        assertTrue(RegexUtils.checkCode("11010519491231002x"));
        assertFalse(RegexUtils.checkCode("110105194912310021"));
        // Month 13 in the date part is refused, as are 16 digits and null.
        assertFalse(RegexUtils.checkCode("11010519491331002X"));
        assertFalse(RegexUtils.checkCode("1101051949123100"));
        assertFalse(RegexUtils.checkCode(null));

        // The nearest double to 2.675 lies just below it, so 2.68 shows that the rounding is
        // decimal half-up. Likewise 0.125 gives 0.13.
        assertEquals(2.68, Arith.round(2.675, 2), 0);
        assertEquals(0.13, Arith.round(0.125, 2), 0);
        assertEquals(1.0, Arith.round(1.004, 2), 0);
        // 10 * 0.99 is 9.899999999999999 as a double and rounds to 9.9.
        assertEquals(9.9, Arith.round(10 * 0.99, 2), 0);
        // A negative half rounds away from zero, so -1.45 gives -1.5.
        assertEquals(-1.5, Arith.round(-1.45, 1), 0);
    }
}
