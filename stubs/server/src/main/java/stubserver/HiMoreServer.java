// Replaces the Hi server's (bus-api.example/GGCX/) public transport (lines, live buses, nearby stops, plans, search, favourite stops), vehicle rental orders and red packets/coupons.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;

public final class HiMoreServer {
    static final double RADIUS = 1500; // metres: nearby stops, and the walk to or from a stop in a plan
    static final long STOP_MS = 120_000; // a bus drives from one stop to the next in two minutes
    static final long DAY = 86_400_000L;
    static final List<Map<String, Object>> favs = new ArrayList<>(), orders = new ArrayList<>(), coupons = new ArrayList<>(),
            misses = new ArrayList<>(), sheets = new ArrayList<>();
    static final Map<String, String> draws = new HashMap<>(); // user|activity|day -> packet id ("" = a miss)
    static final Map<String, Integer> handedOut = new HashMap<>(); // activity -> packets handed out
    static final Map<String, Map<String, Object>> drawn = new HashMap<>(); // packet id -> who drew it, when
    static long t0, offset;

    static {
        Store.resetHooks.add(HiMoreServer::reset);
        reset();
    }

    static synchronized void reset() {
        for (List<?> l : new List<?>[]{favs, orders, coupons, misses, sheets}) l.clear();
        draws.clear();
        handedOut.clear();
        drawn.clear();
        offset = 0;
        t0 = System.currentTimeMillis();
    }

    /** Test hook: moves this server's clock on by ms (the buses drive on; days pass for draws and coupon expiry). */
    public static synchronized void advanceClock(long ms) { offset += ms; }

    /** The rental company handles an order: a waiting order (0) is accepted (1), an accepted one completed (3). */
    public static synchronized void handleOrder(String orderId) {
        for (Map<String, Object> o : orders) {
            if (!o.get("orderId").equals(orderId)) continue;
            if ("0".equals(o.get("state"))) o.put("state", "1");
            else if ("1".equals(o.get("state"))) o.put("state", "3");
        }
    }

    static long now() { return System.currentTimeMillis() + offset; }

    public static synchronized MockResponse handle(Req r) {
        switch (r.path) {
            case "app/getLineAndSiteApp.ap": return lineDetail(r);
            case "app/getBusNextSiteForApp.ap": return lineBus(r);
            case "app/getWXNearSiteAndLineForApp.ap": return nearbySites(r);
            case "app/getNearLineList.ap": return nearbyLines(r);
            case "app/getSiteName.ap": return siteNames(r);
            case "app/getBusPlateByLineId.ap": return busPlates(r);
            case "app/getLineBusByBusId.ap": return busById(r);
            case "app/LinePlanning.ap": return plan(r);
            case "app/getInputForApp.ap": return search(r);
            case "app/_getPassengerSite.ap": return favList(r);
            case "app/_insertPassengerSite.ap": return favAdd(r);
            case "app/_removePassengerLine.ap": return favDel(r);
            case "app/getBusModel.ap": return dictionary(r);
            case "app/_addOrder.ap": return addOrder(r);
            case "app/_getOrderByPass.ap": return orderList(r);
            case "app/_updateState.ap": return orderState(r);
            case "app/_getOrderById.ap": return orderById(r);
            case "app/getactivityfinds.ap": return activityRule(r);
            case "app/getactivityfindpacket.ap": return draw(r);
            case "app/addoHipacket.ap": return saveWon(r);
            case "app/addpacketHong.ap": return saveMiss(r);
            case "app/getactivityfinduserid.ap": return couponList(r);
            case "app/updateActivitys.ap": return useCoupon(r);
            case "app/addHiCountsheet.ap": return countSheet(r);
            default: return null;
        }
    }

    // ---- seed access and small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String p(Req r, String k) { return r.p(k) == null ? "" : r.p(k).trim(); }

    static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (Exception e) { return Double.NaN; }
    }

    static double dbl(String v) { double d = num(v == null ? "" : v); return Double.isNaN(d) ? 0 : d; }

    static String fmt(long ms, String pattern) { return new SimpleDateFormat(pattern).format(ms); }

    static long parseDay(String d) {
        try { return new SimpleDateFormat("yyyy-MM-dd").parse(d).getTime(); } catch (Exception e) { return 0; }
    }

    /** The seed's lines ("lines", and this server's own "moreLines"), in the seed's format: up/down stop lists. */
    static List<JsonObject> lines() {
        List<JsonObject> l = new ArrayList<>();
        for (String k : new String[]{"lines", "moreLines"}) for (JsonElement e : arr(Store.get().seed, k)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject line(String id) {
        for (JsonObject l : lines()) if (s(l, "line_id").equals(id)) return l;
        return null;
    }

    static List<JsonObject> stops(JsonObject line, String dir) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(line, "2".equals(dir) ? "down" : "up")) l.add(e.getAsJsonObject());
        return l;
    }

    static Map<String, Object> site(JsonObject st, String dir) {
        return map("site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "site_order", st.get("site_order").getAsInt(),
                "site_lat", s(st, "site_lat"), "site_lon", s(st, "site_lon"), "upordown", dir,
                "is_virtual", s(st, "is_virtual").isEmpty() ? "0" : s(st, "is_virtual"));
    }

    /** Haversine distance in metres from (lat, lon) to a stop. */
    static double dist(double lat, double lon, JsonObject st) {
        double la2 = num(s(st, "site_lat")), lo2 = num(s(st, "site_lon"));
        double dLa = Math.toRadians(la2 - lat), dLo = Math.toRadians(lo2 - lon);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Store.User user(Req r, String key) { return Store.get().userById(r.p(key)); }

    static MockResponse relogin() { return Json.hiErr(110, "登录已失效，请重新登录"); }

    static <T> List<T> page(List<T> all, Req r) {
        int page = Math.max(1, (int) dbl(p(r, "page")));
        return new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * 20), Math.min(all.size(), page * 20)));
    }

    // ---- lines, stops and buses

    static MockResponse lineDetail(Req r) {
        JsonObject l = line(p(r, "line_id"));
        if (l == null) return Json.hiErr(1, "线路不存在");
        String dir = p(r, "upordown");
        if (dir.isEmpty()) { // by location: the direction in which the nearest stop leaves more of the line ahead
            double lat = num(p(r, "lat")), lon = num(p(r, "lon"));
            if (Double.isNaN(lat) || Double.isNaN(lon)) return Json.hiErr(1, "缺少位置参数");
            dir = ahead(l, "1", lat, lon) >= ahead(l, "2", lat, lon) ? "1" : "2";
        }
        List<Object> sites = new ArrayList<>();
        for (JsonObject st : stops(l, dir)) sites.add(site(st, dir));
        return Json.hiOk(Collections.singletonList(map("line_id", s(l, "line_id"), "line_name", s(l, "line_name"),
                "up_begin_time", s(l, "up_begin_time"), "up_edn_time", s(l, "up_edn_time"),
                "down_begin_time", s(l, "down_begin_time"), "down_edn_time", s(l, "down_edn_time"), "sites", sites)));
    }

    static int ahead(JsonObject l, String dir, double lat, double lon) {
        List<JsonObject> st = stops(l, dir);
        int best = 0;
        for (int i = 1; i < st.size(); i++) if (dist(lat, lon, st.get(i)) < dist(lat, lon, st.get(best))) best = i;
        return st.size() - best;
    }

    /** Where each bus of a line and direction is now: driving from its seeded stop on, STOP_MS a stop, round and round. */
    static List<Map<String, Object>> buses(String lineId, String dir) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : arr(Store.get().seed, "buses")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject l = line(s(b, "lineId"));
            if (l == null || (lineId != null && !s(b, "lineId").equals(lineId))) continue;
            String d = s(b, "upordown").equals("2") ? "2" : "1";
            if (dir != null && !d.equals(dir)) continue;
            List<JsonObject> st = stops(l, d);
            if (st.size() < 2) continue;
            long el = now() - t0 + (long) (Math.max(1, dbl(s(b, "siteOrder"))) - 1) * STOP_MS;
            int seg = (int) (el / STOP_MS % (st.size() - 1));
            double f = (el % STOP_MS) / (double) STOP_MS;
            JsonObject a = st.get(seg), next = st.get(seg + 1);
            double lat = num(s(a, "site_lat")) + (num(s(next, "site_lat")) - num(s(a, "site_lat"))) * f;
            double lon = num(s(a, "site_lon")) + (num(s(next, "site_lon")) - num(s(a, "site_lon"))) * f;
            out.add(map("site_id", s(next, "site_id"), "site_order", next.get("site_order").getAsInt(),
                    "time", String.valueOf(STOP_MS - el % STOP_MS), "lastst_lat", String.format("%.6f", lat),
                    "lastst_lon", String.format("%.6f", lon), "lastTime", fmt(now(), "yyyy-MM-dd HH:mm:ss"),
                    "plate", s(b, "busPlate"), "busPlate", s(b, "busPlate"), "busId", s(b, "busId"), "busLat", lat, "busLon", lon,
                    "distance", 0, "runState", "1", "lineId", s(l, "line_id"), "lineName", s(l, "line_name"), "upordown", d));
        }
        return out;
    }

    static MockResponse lineBus(Req r) {
        if (line(p(r, "line_id")) == null) return Json.hiErr(1, "线路不存在");
        return Json.hiOk(buses(p(r, "line_id"), "2".equals(p(r, "upordown")) ? "2" : "1"));
    }

    static MockResponse busPlates(Req r) {
        if (line(p(r, "lineId")) == null) return Json.hiErr(1, "线路不存在");
        return Json.hiOk(buses(p(r, "lineId"), null));
    }

    static MockResponse busById(Req r) {
        for (Map<String, Object> b : buses(null, null)) if (b.get("busId").equals(p(r, "busId"))) return Json.hiOk(b);
        return Json.hiErr(1, "未找到该车辆");
    }

    static MockResponse siteNames(Req r) {
        JsonObject l = line(p(r, "lineId"));
        if (l == null) return Json.hiErr(1, "线路不存在");
        List<Object> out = new ArrayList<>();
        for (JsonObject st : stops(l, p(r, "upordown")))
            out.add(map("siteId", s(st, "site_id"), "siteName", s(st, "site_name"), "sitelon", s(st, "site_lon"),
                    "sitelat", s(st, "site_lat"), "siteOrder", s(st, "site_order")));
        return Json.hiOk(out);
    }

    /** Stops within RADIUS, one entry per stop name and direction with the lines serving it there, nearest first. */
    static MockResponse nearbySites(Req r) {
        double lat = num(p(r, "lat")), lon = num(p(r, "lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Json.hiErr(1, "缺少位置参数");
        Map<String, Map<String, Object>> by = new LinkedHashMap<>();
        for (JsonObject l : lines())
            for (String dir : new String[]{"1", "2"})
                for (JsonObject st : stops(l, dir)) {
                    double d = dist(lat, lon, st);
                    if (d > RADIUS) continue;
                    String key = s(st, "site_name") + "|" + dir;
                    if (!by.containsKey(key)) by.put(key, map("site_id", s(st, "site_id"), "site_name", s(st, "site_name"),
                            "site_lat", s(st, "site_lat"), "site_lon", s(st, "site_lon"), "distance", Math.round(d),
                            "upordown", dir, "lines", new ArrayList<>()));
                    ((List<Object>) by.get(key).get("lines")).add(map("line_id", s(l, "line_id"), "line_name", s(l, "line_name"), "upordown", dir));
                }
        List<Map<String, Object>> out = new ArrayList<>(by.values());
        out.sort(Comparator.comparingLong(m -> (Long) m.get("distance")));
        return Json.hiOk(out);
    }

    /** Lines (per direction) with a stop within RADIUS, nearest first. */
    static MockResponse nearbyLines(Req r) {
        double lat = num(p(r, "lat")), lon = num(p(r, "lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Json.hiErr(1, "缺少位置参数");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject l : lines())
            for (String dir : new String[]{"1", "2"}) {
                List<JsonObject> st = stops(l, dir);
                double best = Double.MAX_VALUE;
                for (JsonObject x : st) best = Math.min(best, dist(lat, lon, x));
                if (best <= RADIUS) out.add(map("upordown", dir, "line_id", s(l, "line_id"), "line_name", s(l, "line_name"),
                        "pay", s(l, "pay"), "first_site", s(st.get(0), "site_name"), "last_site", s(st.get(st.size() - 1), "site_name"), "d", best));
            }
        out.sort(Comparator.comparingDouble(m -> (Double) m.get("d")));
        return Json.hiOk(out);
    }

    /** Plans: a line (and direction) serving a stop near the start and a later stop near the end, least walking first. */
    static MockResponse plan(Req r) {
        double la = num(p(r, "lat")), lo = num(p(r, "lon")), la2 = num(p(r, "destinationLat")), lo2 = num(p(r, "destinationLon"));
        if (Double.isNaN(la) || Double.isNaN(lo) || Double.isNaN(la2) || Double.isNaN(lo2)) return Json.hiErr(1, "缺少起点或终点");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject l : lines())
            for (String dir : new String[]{"1", "2"}) {
                List<JsonObject> st = stops(l, dir);
                int bi = -1, bj = -1;
                double best = Double.MAX_VALUE, w1 = 0, w2 = 0;
                for (int i = 0; i < st.size(); i++) {
                    double di = dist(la, lo, st.get(i));
                    if (di > RADIUS) continue;
                    for (int j = i + 1; j < st.size(); j++) {
                        double dj = dist(la2, lo2, st.get(j));
                        if (dj <= RADIUS && di + dj < best) { best = di + dj; bi = i; bj = j; w1 = di; w2 = dj; }
                    }
                }
                if (bi < 0) continue;
                List<Object> ride = new ArrayList<>();
                for (int k = bi; k <= bj; k++) ride.add(site(st.get(k), dir));
                out.add(map("walk", String.valueOf(Math.round(best)), "start_walk", String.valueOf(Math.round(w1)),
                        "end_walk", String.valueOf(Math.round(w2)), "lines", Collections.singletonList(map("line_id", s(l, "line_id"),
                                "line_name", s(l, "line_name"), "upordown", dir, "uprodown", dir)), "sites", Collections.singletonList(ride)));
            }
        out.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("walk"))));
        return Json.hiOk(out);
    }

    static boolean inCity(JsonObject l, Req r) {
        String c = p(r, "county").isEmpty() ? p(r, "city") : p(r, "county"), lc = s(l, "city");
        return !c.matches("\\d{4,}") || c.equals(lc) || lc.startsWith(c.substring(0, 4));
    }

    /** Lines (ser_type "0") whose name holds the keyword, then stops (ser_type "1", once per name). */
    static MockResponse search(Req r) {
        String kw = p(r, "site_name");
        List<Object> out = new ArrayList<>();
        if (kw.isEmpty()) return Json.hiOk(out);
        List<String> seen = new ArrayList<>();
        for (JsonObject l : lines()) {
            List<JsonObject> up = stops(l, "1");
            if (inCity(l, r) && !up.isEmpty() && (s(l, "line_name").contains(kw) || kw.equals(s(l, "line_name").replace("路", ""))))
                out.add(map("ser_type", "0", "site_id", "", "site_name", "", "line_id", s(l, "line_id"), "line_name", s(l, "line_name"),
                        "site_lat", s(up.get(0), "site_lat"), "site_lon", s(up.get(0), "site_lon"), "time", ""));
        }
        for (JsonObject l : lines())
            for (String dir : new String[]{"1", "2"})
                for (JsonObject st : stops(l, dir))
                    if (inCity(l, r) && s(st, "site_name").contains(kw) && !seen.contains(s(st, "site_name"))) {
                        seen.add(s(st, "site_name"));
                        out.add(map("ser_type", "1", "site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "line_id", "",
                                "line_name", "", "site_lat", s(st, "site_lat"), "site_lon", s(st, "site_lon"), "time", ""));
                    }
        return Json.hiOk(out);
    }

    // ---- favourite stops per passenger

    static MockResponse favList(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : favs)
            if (f.get("passengerId").equals(u.id) && (p(r, "lineId").isEmpty() || f.get("lineId").equals(p(r, "lineId")))
                    && (p(r, "upordown").isEmpty() || f.get("upordown").equals(p(r, "upordown")))) out.add(f);
        return Json.hiOk(out);
    }

    static MockResponse favAdd(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        JsonObject l = line(p(r, "lineId"));
        String dir = "2".equals(p(r, "upordown")) ? "2" : "1";
        JsonObject st = null;
        if (l != null) for (JsonObject x : stops(l, dir)) if (s(x, "site_id").equals(p(r, "siteId"))) st = x;
        if (st == null) return Json.hiErr(1, "站点不存在");
        for (Map<String, Object> f : favs)
            if (f.get("passengerId").equals(u.id) && f.get("lineId").equals(s(l, "line_id")) && f.get("siteId").equals(s(st, "site_id")))
                return Json.hiErr(1, "该站点已收藏");
        List<JsonObject> all = stops(l, dir);
        String plId = UUID.randomUUID().toString().replace("-", "");
        favs.add(map("plId", plId, "passengerId", u.id, "lineId", s(l, "line_id"), "lineName", s(l, "line_name"), "upordown", dir,
                "lastSiteName", s(all.get(all.size() - 1), "site_name"), "siteId", s(st, "site_id"), "siteName", s(st, "site_name"),
                "siteOrder", s(st, "site_order")));
        return Json.hiOk(plId);
    }

    static MockResponse favDel(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        for (Map<String, Object> f : favs)
            if (f.get("plId").equals(p(r, "plId")) && f.get("passengerId").equals(u.id)) { favs.remove(f); return Json.hiOk("删除成功"); }
        return Json.hiErr(1, "收藏不存在");
    }

    // ---- rental: dictionaries and orders per passenger

    static List<Map<String, Object>> dict(String typeId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : arr(Store.get().seed, "dictionaries")) {
            JsonObject t = e.getAsJsonObject();
            if (typeId != null && !s(t, "typeId").equals(typeId)) continue;
            for (JsonElement i : arr(t, "items")) {
                JsonObject d = i.getAsJsonObject();
                out.add(map("dictId", s(d, "dictId"), "dictName", s(d, "dictName"), "value", s(d, "value"),
                        "typeId", s(t, "typeId"), "typeName", s(t, "typeName"), "imgUrl", s(d, "imgUrl")));
            }
        }
        return out;
    }

    static String dictName(String value, String typeName) {
        for (Map<String, Object> d : dict(null)) if (d.get("value").equals(value) && d.get("typeName").equals(typeName)) return (String) d.get("dictName");
        return "";
    }

    static MockResponse dictionary(Req r) { return Json.hiOk(dict(p(r, "typeId"))); }

    /** "yyyy/MM/dd HH:mm" (what the app's Date(String) reads) from epoch ms or a yyyy-MM-dd / yyyy/MM/dd date-time; null when unreadable. */
    static String time(String v) {
        if (v.matches("\\d{10,}")) return fmt(Long.parseLong(v), "yyyy/MM/dd HH:mm");
        for (String pat : new String[]{"yyyy/MM/dd HH:mm", "yyyy/MM/dd"})
            try { return fmt(new SimpleDateFormat(pat).parse(v.replace('-', '/')).getTime(), "yyyy/MM/dd HH:mm"); } catch (Exception ignored) { }
        return null;
    }

    static MockResponse addOrder(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        String start = time(p(r, "startTime")), end = p(r, "endTime").isEmpty() ? null : time(p(r, "endTime")), people = p(r, "peopleNum");
        if (p(r, "contact").isEmpty()) return Json.hiErr(1, "请输入联系人");
        if (!p(r, "phone").matches("1\\d{10}")) return Json.hiErr(1, "请输入正确的手机号");
        if (p(r, "origin").isEmpty() || p(r, "destination").isEmpty()) return Json.hiErr(1, "请选择起点和终点");
        if (p(r, "busType").isEmpty()) return Json.hiErr(1, "请选择车型");
        if (start == null) return Json.hiErr(1, "请选择用车时间");
        if (end != null && end.compareTo(start) < 0) return Json.hiErr(1, "结束时间不能早于开始时间");
        if (!people.isEmpty() && !people.matches("[1-9]\\d*")) return Json.hiErr(1, "请输入正确的人数");
        String id = UUID.randomUUID().toString().replace("-", "");
        String typeName = p(r, "typeName").isEmpty() ? dictName(p(r, "busType"), "车型") : p(r, "typeName");
        String usingName = p(r, "usingName").isEmpty() ? dictName(p(r, "using"), "用途") : p(r, "usingName");
        orders.add(0, map("orderId", id, "passengerId", u.id, "busType", p(r, "busType"), "typeName", typeName,
                "publishTime", fmt(now(), "yyyy/MM/dd HH:mm:ss"), "using", p(r, "using"), "usingName", usingName,
                "origin", p(r, "origin"), "startLat", dbl(r.p("startLat")), "startLon", dbl(r.p("startLon")), "startTime", start,
                "destination", p(r, "destination"), "endLat", dbl(r.p("endLat")), "endLon", dbl(r.p("endLon")),
                "endTime", end == null ? start : end, "isBack", p(r, "isBack").isEmpty() ? "1" : p(r, "isBack"),
                "contact", p(r, "contact"), "phone", p(r, "phone"), "note", p(r, "note"), "state", "0",
                "peopleNum", people.isEmpty() ? "1" : people));
        return Json.hiOk(id);
    }

    static Map<String, Object> order(Req r, Store.User u) {
        for (Map<String, Object> o : orders) if (o.get("orderId").equals(p(r, "orderId")) && o.get("passengerId").equals(u.id)) return o;
        return null;
    }

    static MockResponse orderList(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders) if (o.get("passengerId").equals(u.id) && o.get("state").equals(p(r, "state"))) mine.add(o);
        return Json.hiOk(page(mine, r));
    }

    static MockResponse orderState(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        Map<String, Object> o = order(r, u);
        if (o == null) return Json.hiErr(1, "订单不存在");
        String to = p(r, "state"), from = (String) o.get("state");
        if (to.equals("2") && !from.equals("0")) return Json.hiErr(1, "只有待处理的订单可以取消");
        if (to.equals("4") && !from.equals("2") && !from.equals("3")) return Json.hiErr(1, "只有已取消或已完成的订单可以删除");
        if (!to.equals("2") && !to.equals("4")) return Json.hiErr(1, "不支持的操作");
        o.put("state", to);
        return Json.hiOk("操作成功");
    }

    static MockResponse orderById(Req r) {
        Store.User u = user(r, "passengerId");
        if (u == null) return relogin();
        Map<String, Object> o = order(r, u);
        return o == null ? Json.hiErr(1, "订单不存在") : Json.hiOk(o);
    }

    // ---- red packets and coupons

    /** The tenant's open discount activity now, or null. */
    static JsonObject activity(String tenant) {
        for (JsonElement e : arr(Store.get().seed, "activities")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "cityCode").equals(tenant) && a.has("open") && a.get("open").getAsBoolean()
                    && parseDay(s(a, "startTime")) <= now() && now() < parseDay(s(a, "endTime")) + DAY) return a;
        }
        return null;
    }

    static MockResponse activityRule(Req r) {
        JsonObject a = activity(p(r, "cityCode"));
        if (a == null) return Json.hiErr(1, "该城市暂未开通红包活动");
        return Json.hiOk(map("activityId", s(a, "activityId"), "name", s(a, "name"), "cityCode", s(a, "cityCode"),
                "remark", s(a, "remark"), "startTime", parseDay(s(a, "startTime")), "endTime", parseDay(s(a, "endTime"))));
    }

    /** One draw per user per day: the activity's next packet from its stock, a miss (updatestate 1) once it is empty. */
    static MockResponse draw(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        JsonObject a = activity(p(r, "cityCode"));
        if (a == null) return Json.hiErr(1, "该城市暂未开通红包活动");
        String aid = s(a, "activityId"), key = u.id + "|" + aid + "|" + fmt(now(), "yyyy-MM-dd");
        if (draws.containsKey(key)) return Json.hiErr(1, "今天已经摇过了，明天再来吧！");
        JsonArray stock = arr(a, "packets");
        int n = handedOut.containsKey(aid) ? handedOut.get(aid) : 0;
        Map<String, Object> b = map("citycode", p(r, "cityCode"), "activityid", aid, "createtime", String.valueOf(now()));
        if (n >= stock.size()) {
            draws.put(key, "");
            b.putAll(map("hipackid", "", "name", "", "nummoney", "", "type", 0, "updatestate", 1, "discountvalue", "",
                    "usedate", "0", "discountid", "", "money", ""));
            return Json.hiOk(b);
        }
        JsonObject pk = stock.get(n).getAsJsonObject();
        String id = s(pk, "hipackid");
        handedOut.put(aid, n + 1);
        draws.put(key, id);
        drawn.put(id, map("userId", u.id, "activity", a, "packet", pk, "cityCode", p(r, "cityCode"), "time", now()));
        b.putAll(map("hipackid", id, "name", s(pk, "name"), "nummoney", s(pk, "money"), "type", pk.get("type").getAsInt(),
                "updatestate", 0, "discountvalue", s(pk, "discountvalue"), "usedate", s(pk, "usedate"), "discountid", id, "money", s(pk, "money")));
        return Json.hiOk(b);
    }

    static Map<String, Object> coupon(String userId, String id) {
        for (Map<String, Object> c : coupons) if (c.get("userId").equals(userId) && c.get("discountid").equals(id)) return c;
        return null;
    }

    /** "0" unused, "1" used, "2" expired (unused past its last day). */
    static String state(Map<String, Object> c) {
        return "0".equals(c.get("state")) && fmt(now(), "yyyy-MM-dd").compareTo((String) c.get("usedate")) > 0 ? "2" : (String) c.get("state");
    }

    static MockResponse saveWon(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        Map<String, Object> d = drawn.get(p(r, "hipackid"));
        if (d == null || !d.get("userId").equals(u.id)) return Json.hiErr(1, "红包不存在");
        if (coupon(u.id, p(r, "hipackid")) != null) return Json.hiErr(1, "红包已领取");
        JsonObject pk = (JsonObject) d.get("packet");
        long last = (Long) d.get("time") + (long) dbl(s(pk, "usedate")) * DAY;
        coupons.add(map("discountid", s(pk, "hipackid"), "citycode", d.get("cityCode"), "name", s(pk, "name"), "num", s(pk, "money"),
                "state", "0", "type", String.valueOf(pk.get("type").getAsInt()), "usedate", fmt(last, "yyyy-MM-dd"),
                "discountvalue", s(pk, "discountvalue"), "activity_id", s((JsonObject) d.get("activity"), "activityId"), "userId", u.id));
        return Json.hiOk("保存成功");
    }

    static MockResponse saveMiss(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        misses.add(map("userId", u.id, "cityCode", p(r, "cityCode"), "activityId", p(r, "discountActivityId"), "createtime", p(r, "createtime")));
        return Json.hiOk("保存成功");
    }

    static MockResponse couponList(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        String want = p(r, "state").isEmpty() ? "0" : p(r, "state");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : coupons)
            if (c.get("userId").equals(u.id) && (p(r, "cityCode").isEmpty() || p(r, "cityCode").equals(c.get("citycode"))) && state(c).equals(want)) {
                Map<String, Object> m = new LinkedHashMap<>(c);
                m.put("state", want);
                out.add(m);
            }
        return Json.hiOk(out);
    }

    static MockResponse useCoupon(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        Map<String, Object> c = coupon(u.id, p(r, "hipackId"));
        if (c == null) return Json.hiErr(1, "优惠券不存在");
        if (state(c).equals("1")) return Json.hiErr(1, "优惠券已使用");
        if (state(c).equals("2")) return Json.hiErr(1, "优惠券已过期");
        if ("1".equals(c.get("type")) && dbl(r.p("chargeMoney")) < dbl((String) c.get("discountvalue")))
            return Json.hiErr(1, "未达到优惠券使用门槛");
        c.put("state", "1");
        c.put("useTime", now());
        c.put("payMoney", p(r, "payMoney"));
        c.put("chargeMoney", p(r, "chargeMoney"));
        return Json.hiOk("使用成功");
    }

    static MockResponse countSheet(Req r) {
        Store.User u = user(r, "userId");
        if (u == null) return Json.hiErr(1, "用户不存在");
        Map<String, Object> c = coupon(u.id, p(r, "hipackid"));
        if (c == null || !"1".equals(c.get("state"))) return Json.hiErr(1, "优惠券未使用");
        sheets.add(new LinkedHashMap<String, Object>(r.params));
        return Json.hiOk("保存成功");
    }
}
