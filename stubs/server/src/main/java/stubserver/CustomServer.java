// Replaces the custom-bus (定制客运) server haixing.syrabex.com.cn/GGCX/ (CustomizationService): lines, shifts, seats, orders and their payment.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.*;
import okhttp3.mockwebserver.MockResponse;

public class CustomServer implements Service {
    static class Order {
        String orderId, lineId, lineName, upordown, contact, contactPhone, shiftId, publisher, passengerId, orgId, peopleNum, busType,
                origin, destination, totalPay, ownerId, ownerPhone, state = "0", publishTime, createTime;
        double startLon, startLat, endLon, endLat;
        transient String tn, prepayId;
    }

    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final long PAY_WINDOW = 5 * 60_000;

    static {
        Store.resetHooks.add(() -> { synchronized (CustomServer.class) { orders.clear(); } });
    }

    @Override
    public MockResponse handle(Req r) {
        synchronized (CustomServer.class) {
            switch (r.path) {
                case "app/getShifts.ap": return lines(r);
                case "app/getNearSites.ap": return nearLines(r);
                case "app/getShiftByLineId.ap": return shifts(r);
                case "app/getSitesByLineId.ap": return sites(r);
                case "app/createOrder.ap": case "app/updateOrderInfo.ap": return saveOrder(r);
                case "app/unionPay/appControls/union-app-pay-consume.ap": return unionTn(r);
                case "app/updateUnionPayState.ap": return unionState(r);
                case "app/wx/unifiedorder.ap": return wxOrder(r);
                case "app/updateSites.ap": return order(r.p("orderId")) == null ? Json.hiErr(1, "订单不存在") : Json.hiOk("true");
                case "app/getOrderBusListByPublisher.ap": return orderList(r);
                case "app/updateOrderBus.ap": return updateState(r);
                case "app/wx/wxPayRefund.ap": return refund(r);
                case "app/getOrderState.ap": {
                    Order o = order(r.p("orderId"));
                    return o == null ? Json.hiErr(1, "订单不存在") : Json.hiOk(o.state);
                }
                case "app/getBusGpsByShift.ap": {
                    Order o = order(r.p("orderId"));
                    return o == null ? Json.hiErr(1, "订单不存在") : busState(busOf(line(o.lineId, o.upordown), base(o.shiftId)), r);
                }
                case "app/getBusGpsByLineId.ap": return busState(busOf(line(r.p("lineId"), null), null), r);
                default: return null;
            }
        }
    }

    // ---- seed: lines (one direction each) with stops and shifts, buses

    static List<JsonObject> seedList(String key) {
        List<JsonObject> l = new ArrayList<>();
        JsonArray a = Store.get().seed.has(key) ? Store.get().seed.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject line(String lineId, String upordown) {
        for (JsonObject l : seedList("customLines"))
            if (s(l, "lineId").equals(lineId) && (upordown == null || upordown.isEmpty() || s(l, "upordown").equals(upordown))) return l;
        return null;
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static Map<String, Object> lineInfo(JsonObject l) {
        List<JsonObject> st = list(l, "stops");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("upordown", s(l, "upordown")); m.put("line_id", s(l, "lineId")); m.put("line_name", s(l, "lineName"));
        m.put("pay", s(l, "price")); m.put("first_site", s(st.get(0), "siteName")); m.put("last_site", s(st.get(st.size() - 1), "siteName"));
        return m;
    }

    static int stopIndex(JsonObject l, String name) {
        List<JsonObject> st = list(l, "stops");
        for (int i = 0; i < st.size(); i++) if (s(st.get(i), "siteName").equals(name)) return i;
        for (int i = 0; i < st.size(); i++) if (name != null && !name.isEmpty() && s(st.get(i), "siteName").contains(name)) return i;
        return -1;
    }

    /** Search: optional startSite / endSite (stop names, start before end), lineName or keyword (part of the line name), orgId. */
    MockResponse lines(Req r) {
        List<Object> out = new ArrayList<>();
        String start = p(r, "startSite", "start", "origin"), end = p(r, "endSite", "end", "destination");
        String name = p(r, "lineName", "keyword", "line_name"), org = p(r, "orgId", "orgCode");
        for (JsonObject l : seedList("customLines")) {
            int a = stopIndex(l, start), b = stopIndex(l, end);
            if (start != null && a < 0 || end != null && b < 0 || start != null && end != null && a >= b) continue;
            if (name != null && !s(l, "lineName").contains(name) || org != null && !s(l, "orgId").isEmpty() && !s(l, "orgId").equals(org)) continue;
            out.add(lineInfo(l));
        }
        return Json.hiOk(out);
    }

    MockResponse nearLines(Req r) {
        double lat = num(r.p("lat")), lon = num(r.p("lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Json.hiErr(1, "定位信息有误");
        List<Object> out = new ArrayList<>();
        for (JsonObject l : seedList("customLines"))
            for (JsonObject st : list(l, "stops"))
                if (meters(lat, lon, num(s(st, "lat")), num(s(st, "lon"))) <= 3000) { out.add(lineInfo(l)); break; }
        return Json.hiOk(out);
    }

    // ---- shifts: shiftId is the seed shift id plus the day, "SH0101_20240701"

    static String base(String shiftId) { return shiftId == null ? "" : shiftId.split("_")[0]; }

    static JsonObject shift(JsonObject l, String shiftId) {
        for (JsonObject sh : list(l, "shifts")) if (s(sh, "shiftId").equals(base(shiftId))) return sh;
        return null;
    }

    static long beginTime(JsonObject sh, String shiftId) {
        try {
            return new SimpleDateFormat("yyyyMMdd HH:mm").parse(shiftId.split("_")[1] + " " + s(sh, "time")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static int remain(JsonObject sh, String shiftId) {
        int taken = 0;
        for (Order o : orders.values())
            if (o.shiftId.equals(shiftId) && "1 2 5 6".contains(o.state)) taken += (int) num(o.peopleNum);
        return sh.get("seats").getAsInt() - taken;
    }

    static JsonObject busOf(JsonObject l, String shiftBase) {
        String busId = null;
        for (JsonObject sh : list(l, "shifts")) if (busId == null || s(sh, "shiftId").equals(shiftBase)) busId = s(sh, "busId");
        for (JsonObject b : seedList("customBuses"))
            if (s(b, "busId").equals(busId) || busId == null && l != null && s(b, "lineId").equals(s(l, "lineId"))) return b;
        return null;
    }

    /** Shifts of a line on the day of dateTime ("yyyy-MM-dd...", or epoch ms; today when absent); an error when none has num seats left. */
    MockResponse shifts(Req r) {
        JsonObject l = line(r.p("lineId"), r.p("upordown"));
        if (l == null) return Json.hiErr(1, "线路不存在");
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String dt = r.p("dateTime") == null ? "" : r.p("dateTime").trim();
        if (dt.matches("\\d{10,}")) day = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(dt)));
        else if (dt.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
            String[] d = dt.substring(0, 10).split("[- ]");
            day = String.format("%s%02d%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        }
        int num = Math.max(1, (int) num(r.p("num")));
        List<Object> out = new ArrayList<>();
        boolean enough = false;
        for (JsonObject sh : list(l, "shifts")) {
            String id = s(sh, "shiftId") + "_" + day;
            JsonObject bus = busOf(l, s(sh, "shiftId"));
            int left = remain(sh, id);
            enough |= left >= num;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shiftId", id); m.put("code_time", s(l, "lineId").substring(0, 4) + " " + s(sh, "time")); m.put("remainSites", String.valueOf(left));
            m.put("shiftName", s(sh, "shiftName")); m.put("shiftTime", s(sh, "hours")); m.put("busType", s(bus, "busType"));
            m.put("beginTime", beginTime(sh, id)); m.put("ownerId", s(bus, "ownerId"));
            out.add(m);
        }
        return enough ? Json.hiOk(out) : Json.hiErr(1, "该线路暂无余座");
    }

    MockResponse sites(Req r) {
        Order o = order(r.p("orderId"));
        JsonObject l = o != null ? line(o.lineId, o.upordown) : null;
        if (l == null) for (JsonObject c : seedList("customLines")) if (s(c, "lineId").equals(r.p("lineId")) && shift(c, r.p("shiftId")) != null) l = c;
        if (l == null) l = line(r.p("lineId"), null);
        if (l == null) return Json.hiErr(1, "线路不存在");
        List<Object> out = new ArrayList<>();
        List<JsonObject> st = list(l, "stops");
        for (int i = 0; i < st.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("siteId", s(st.get(i), "siteId")); m.put("siteName", s(st.get(i), "siteName"));
            m.put("inLon", s(st.get(i), "lon")); m.put("inLat", s(st.get(i), "lat")); m.put("siteOrder", String.valueOf(i + 1));
            out.add(m);
        }
        return Json.hiOk(out);
    }

    // ---- orders

    /** An order by id, an unpaid one closed ("7") once its five minutes to pay are over. */
    static Order order(String id) {
        Order o = id == null ? null : orders.get(id);
        if (o != null && o.state.equals("0") && System.currentTimeMillis() - Long.parseLong(o.createTime) > PAY_WINDOW) o.state = "7";
        return o;
    }

    /** createOrder.ap (a new order, state "0", data = orderId) and updateOrderInfo.ap (an unpaid order of the same passenger). */
    MockResponse saveOrder(Req r) {
        boolean create = r.path.equals("app/createOrder.ap");
        String pid = p(r, "publisher", "passengerId");
        if (pid == null || Store.get().userById(pid) == null) return Json.hiErr(1, "用户不存在，请重新登录");
        Order o = create ? new Order() : order(r.p("orderId"));
        if (o == null || !create && !pid.equals(o.publisher)) return Json.hiErr(1, "订单不存在");
        if (!o.state.equals("0")) return Json.hiErr(1, "订单已关闭，请重新下单");
        String shiftId = create ? r.p("shiftId") : o.shiftId;
        JsonObject l = null, sh = null;
        for (JsonObject c : seedList("customLines"))
            if (s(c, "lineId").equals(create ? r.p("lineId") : o.lineId) && shift(c, shiftId) != null) { l = c; sh = shift(c, shiftId); }
        if (l == null || shiftId.split("_").length < 2) return Json.hiErr(1, "班次不存在");
        String contact = p(r, "contact"), phone = p(r, "contactPhone");
        int n = (int) num(r.p("peopleNum")), a = stopIndex(l, p(r, "origin")), b = stopIndex(l, p(r, "destination"));
        if (contact == null || phone == null || !phone.matches("1\\d{10}")) return Json.hiErr(1, "请填写正确的乘客姓名和手机号码");
        if (a < 0 || b <= a) return Json.hiErr(1, "上下车站点有误");
        if (n < 1 || n > remain(sh, shiftId)) return Json.hiErr(1, "当前车辆座位数不足！");
        double total = num(s(l, "price")) * n;
        if (Math.abs(num(r.p("totalPay")) - total) > 0.005) return Json.hiErr(1, "订单金额有误");
        JsonObject bus = busOf(l, base(shiftId)), from = list(l, "stops").get(a), to = list(l, "stops").get(b);
        if (create) {
            o.orderId = UUID.randomUUID().toString().replace("-", "");
            o.createTime = String.valueOf(System.currentTimeMillis());
            o.publisher = o.passengerId = pid; o.shiftId = shiftId; o.lineId = s(l, "lineId"); o.upordown = s(l, "upordown");
            o.lineName = s(l, "lineName"); o.publishTime = String.valueOf(beginTime(sh, shiftId)); o.orgId = r.p("orgId") == null ? "" : r.p("orgId");
            o.busType = s(bus, "busType"); o.ownerId = s(bus, "ownerId"); o.ownerPhone = s(bus, "ownerPhone");
            orders.put(o.orderId, o);
        }
        o.contact = contact; o.contactPhone = phone; o.peopleNum = String.valueOf(n); o.totalPay = String.format(Locale.US, "%.2f", total);
        o.origin = s(from, "siteName"); o.startLat = num(s(from, "lat")); o.startLon = num(s(from, "lon"));
        o.destination = s(to, "siteName"); o.endLat = num(s(to, "lat")); o.endLon = num(s(to, "lon"));
        return Json.hiOk(create ? o.orderId : "true");
    }

    MockResponse unionTn(Req r) {
        Order o = order(p(r, "appOrderId", "orderId"));
        Map<String, Object> m = new LinkedHashMap<>();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        m.put("txnTime", time); m.put("txnType", "01"); m.put("txnSubType", "01"); m.put("currencyCode", "156"); m.put("version", "5.1.0");
        if (o == null || !o.publisher.equals(r.p("userId")) || !o.state.equals("0")) {
            m.put("respCode", "12"); m.put("respMsg", "订单不存在或已关闭[1200012]");
        } else if (Math.abs(num(r.p("txnAmt")) - num(o.totalPay)) > 0.005) {
            m.put("respCode", "11"); m.put("respMsg", "交易金额有误[1100011]");
        } else {
            // The tn is made here from the time and random digits. In UnionPay, a tn is issued by
            // its gateway.
            o.tn = time + String.format("%07d", new Random().nextInt(10_000_000));
            m.put("respCode", "00"); m.put("respMsg", "成功[0000000]"); m.put("tn", o.tn); m.put("orderId", o.orderId);
            m.put("txnAmt", String.valueOf(Math.round(num(o.totalPay) * 100)));
        }
        return Json.hiOk(m);
    }

    /** The app's report of the UnionPay result: "1" pays an order that was given a tn, "0" leaves it unpaid. Data "true"/"false". */
    MockResponse unionState(Req r) {
        Order o = order(r.p("unionPayOrderId"));
        if (o == null) for (Order k : orders.values()) if (r.p("unionPayOrderId") != null && r.p("unionPayOrderId").equals(k.tn)) o = order(k.orderId);
        if (o == null) return Json.hiErr(1, "订单不存在");
        if ("1".equals(r.p("state"))) {
            if (o.state.equals("0") && o.tn != null) o.state = "1";
            return Json.hiOk(String.valueOf(o.state.equals("1")));
        }
        return Json.hiOk(String.valueOf(o.state.equals("0")));
    }

    MockResponse wxOrder(Req r) {
        Order o = order(r.p("orderId"));
        if (o == null || !o.publisher.equals(r.p("passengerId")) || !o.state.equals("0")) return Json.hiErr(1, "订单不存在或已关闭");
        if (Math.abs(num(r.p("total_fee")) - num(o.totalPay)) > 0.005) return Json.hiErr(1, "支付金额有误");
        o.prepayId = "wx" + System.currentTimeMillis() + new Random().nextInt(1000);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("appid", "YOUR_WECHAT_APP_ID"); d.put("partnerid", "1900000109"); d.put("prepayid", o.prepayId);
        d.put("noncestr", Long.toHexString(new Random().nextLong())); d.put("timestamp", System.currentTimeMillis() / 1000);
        // paySign is only the hex hash code of the prepay id, not the MD5 or HMAC-SHA256 signature
        // over the sorted fields that WeChat Pay checks.
        d.put("paySign", Integer.toHexString(o.prepayId.hashCode()).toUpperCase());
        return Json.hiOk(d);
    }

    /** What the payment notify does (UnionPay tn or WeChat prepay id): the unpaid order is paid. */
    public static synchronized boolean confirmPayment(String tnOrPrepayId) {
        for (Order o : orders.values())
            if ((tnOrPrepayId.equals(o.tn) || tnOrPrepayId.equals(o.prepayId)) && order(o.orderId).state.equals("0")) { o.state = "1"; return true; }
        return false;
    }

    /** What the refund notify does: a refund in progress ("6") is done ("3"). */
    public static synchronized boolean finishRefund(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.state.equals("6")) return false;
        o.state = "3";
        return true;
    }

    MockResponse orderList(Req r) {
        String pid = r.p("publisher"), state = r.p("state"), org = r.p("orgId");
        if (pid == null || Store.get().userById(pid) == null) return Json.hiErr(1, "用户不存在，请重新登录");
        List<Order> l = new ArrayList<>();
        for (Order o : new ArrayList<>(orders.values())) {
            order(o.orderId);
            if (o.publisher.equals(pid) && (state == null || state.isEmpty() || state.equals(o.state))
                    && (org == null || org.isEmpty() || o.orgId.isEmpty() || org.equals(o.orgId))) l.add(0, o);
        }
        int rows = Math.max(1, (int) num(r.p("rows")) > 0 ? (int) num(r.p("rows")) : 20), page = Math.max(1, (int) num(r.p("page")));
        int from = Math.min(l.size(), (page - 1) * rows);
        return Json.hiOk(l.subList(from, Math.min(l.size(), from + rows)));
    }

    /** Cancel ("7", only an unpaid order) or delete ("4", a cancelled, finished or refunded one). */
    MockResponse updateState(Req r) {
        Order o = order(r.p("orderId"));
        if (o == null) return Json.hiErr(1, "订单不存在");
        String to = r.p("state");
        if (!("7".equals(to) && o.state.equals("0") || "4".equals(to) && "7 2 3".contains(o.state)))
            return Json.hiErr(1, "当前订单状态不能" + ("7".equals(to) ? "取消" : "删除"));
        o.state = to;
        return Json.hiOk("true");
    }

    MockResponse refund(Req r) {
        Order o = order(r.p("orderId"));
        if (o == null) return Json.hiErr(1, "订单不存在");
        if (!o.state.equals("1")) return Json.hiErr(1, "只有待使用的订单可以退款");
        o.state = "6";
        return Json.hiOk("true");
    }

    // ---- bus positions

    MockResponse busState(JsonObject bus, Req r) {
        if (bus == null) return Json.hiErr(1, "暂无车辆信息");
        double lat = num(s(bus, "lat")), lon = num(s(bus, "lon")), d = meters(lat, lon, num(r.p("lat")), num(r.p("lon")));
        if (Double.isNaN(d)) return Json.hiErr(1, "定位信息有误");
        JsonObject l = line(s(bus, "lineId"), null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("busLat", lat); m.put("busLon", lon); m.put("distance", Math.round(d)); m.put("time", Math.ceil(d / 500.0));
        m.put("runState", s(bus, "runState")); m.put("busPlate", s(bus, "busPlate")); m.put("busId", s(bus, "busId"));
        m.put("lineId", s(bus, "lineId")); m.put("lineName", s(l, "lineName"));
        return Json.hiOk(m);
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    static String p(Req r, String... keys) {
        for (String k : keys) if (r.p(k) != null && !r.p(k).trim().isEmpty()) return r.p(k).trim();
        return null;
    }
}
