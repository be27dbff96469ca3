// Replaces the Hi server bus-api.example/GGCX/ (HiService): accounts, cities, articles, lost & found, Q&A, feedback, versions, real names, checkpoints, ride registrations; other paths go to HiMoreServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import okhttp3.mockwebserver.MockResponse;
import stubserver.Store.User;

public class HiServer implements Service {
    static final Map<String, String[]> cardBinds = new HashMap<>(); // "passengerId|orgId" -> account, base64 password
    static final List<Map<String, Object>> lost = new ArrayList<>(), asks = new ArrayList<>(), feeds = new ArrayList<>(),
            pointRecords = new ArrayList<>(), rides = new ArrayList<>();
    static final Map<String, Map<String, Object>> realNames = new HashMap<>();
    static final Set<String> boundPoints = new HashSet<>();
    static final AtomicLong seq = new AtomicLong(1000);
    static final Random RND = new Random();

    static {
        Store.resetHooks.add(HiServer::reset);
        reset();
    }

    static synchronized void reset() {
        cardBinds.clear(); lost.clear(); asks.clear(); feeds.clear(); pointRecords.clear(); rides.clear();
        realNames.clear(); boundPoints.clear();
        seq.set(1000);
        for (JsonElement e : arr("lostFound")) {
            Map<String, Object> m = info(e.getAsJsonObject());
            m.put("city", str(e.getAsJsonObject(), "city"));
            lost.add(m);
        }
        for (JsonElement e : arr("problems")) {
            Map<String, Object> m = map(e);
            m.put("createTime", fmt(((Number) m.get("createTime")).longValue()));
            for (Object a : (List<?>) m.get("answers")) {
                @SuppressWarnings("unchecked") Map<String, Object> am = (Map<String, Object>) a;
                am.put("createTime", fmt(((Number) am.get("createTime")).longValue()));
            }
            asks.add(m);
        }
    }

    /** A checkpoint's manager fills in its information (the binding web page): scanCode.ap then answers it. */
    public static synchronized void bindCheckpoint(String pointNo) { boundPoints.add(pointNo); }

    /** The company's staff approve a user's question and answer it: it goes public and its detail lists the answer. */
    public static synchronized void answerQuestion(String askId, String answer) {
        Map<String, Object> a = find(asks, "askId", askId);
        JsonObject c = company(a.get("orgId").toString());
        a.put("state", "2");
        @SuppressWarnings("unchecked") List<Map<String, Object>> answers = (List<Map<String, Object>>) a.get("answers");
        answers.add(m("passengerId", "", "username", (c == null ? "" : str(c, "nickName")) + "客服", "answerContent", answer,
                "createTime", fmt(System.currentTimeMillis())));
    }

    /** The staff reply to a feedback: the history shows it as replied. */
    public static synchronized void replyFeedback(String quesId) { find(feeds, "quesId", quesId).put("sState", "1"); }

    @Override
    public MockResponse handle(Req r) {
        synchronized (HiServer.class) {
            switch (r.path) {
                case "app/findUrl.ap": return Json.hiOk(Store.get().seed.get("imageUrl").getAsString());
                case "app/sendCode.ap": return sendCode(r);
                case "app/fastLoginSaas.ap": return register(r);
                case "app/validPassSaas.ap": return login(r);
                case "app/resetPassword.ap": return resetPassword(r);
                case "app/cityMessageTmp.ap": return cities(r);
                case "app/updatePassengerCardAccountTmp.ap": return bindCard(r);
                case "app/getInfoListForApp.ap": return articles(r);
                case "app/getBannerList.ap": return banners(r);
                case "app/getListLostFound.ap": return lostList(r);
                case "app/_addLostFound.ap": return addLost(r);
                case "app/_closeLostFoundById.ap": return closeLost(r);
                case "app/getProblemList.ap": return Json.hiOk(page(asks, a -> "2".equals(a.get("state")) && org(a, r), "createTime", r));
                case "app/_getMyProblemList.ap": return myProblems(r);
                case "app/getProblemDetail.ap": return problemDetail(r);
                case "app/_saveProblem.ap": return saveProblem(r);
                case "app/_addQuestion.ap": return addFeed(r);
                case "app/_getQuesList.ap": return feedList(r);
                case "app/_getDataByQuesId.ap": return feedDetail(r);
                case "app/getVersionInfo.ap": return version(r);
                case "app/_realNameReg.ap": return realNameReg(r);
                case "app/getPassengerInfo.ap": return realNames.containsKey(r.p("passengerId"))
                        ? Json.hiOk(realNames.get(r.p("passengerId"))) : Json.hiErr(1, "您还没有进行实名登记");
                case "weixin/scanCode.ap": return scanCode(r);
                case "app/insertPointRecord.ap": return pointRecord(r);
                case "app/saveRidingRecord.ap": return saveRide(r);
                case "app/getRidingRecordList.ap": return rideList(r);
                case "app/getRidingRecordById.ap": return rideById(r);
                case "app/updateRidingRecordById.ap": return getOff(r);
                default:
                    try { return ReplacementServer.call("HiMoreServer", r); }
                    catch (Exception e) { throw new IllegalStateException(e); }
            }
        }
    }

    // ---- accounts

    static MockResponse sendCode(Req r) {
        String phone = s(r, "phoneNum"), type = s(r, "type");
        if (!phone.matches("1\\d{10}")) return Json.hiErr(1, "请输入正确的手机号码！");
        boolean known = Store.get().usersByPhone.containsKey(phone);
        if ("1".equals(type) && known) return Json.hiErr(1, "该手机号已注册！");
        if ("2".equals(type) && !known) return Json.hiErr(1, "该手机号未注册！");
        if (!"1".equals(type) && !"2".equals(type)) return Json.hiErr(1, "验证码类型错误");
        // Nothing is texted in this stub: the six-digit code is only stored under phone|type for
        // codeOk to check later, whereas the real service sends it to the phone by SMS.
        Store.get().smsCodes.put(phone + "|" + type, String.format("%06d", RND.nextInt(1000000)));
        return Json.hiOk("验证码发送成功");
    }

    /** Checks the SMS code sent to phone for type; a right code is used up. */
    static boolean codeOk(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code.isEmpty() || !code.equals(Store.get().smsCodes.get(key))) return false;
        Store.get().smsCodes.remove(key);
        return true;
    }

    static MockResponse register(Req r) {
        String phone = s(r, "phoneNum"), pass = s(r, "password");
        if (Store.get().usersByPhone.containsKey(phone)) return Json.hiErr(1, "该手机号已注册！");
        if (pass.length() < 4) return Json.hiErr(1, "请输入4位及以上的密码！");
        if (!codeOk(phone, "1", s(r, "validMessage"))) return Json.hiErr(1, "验证码错误！");
        return Json.hiOk(userJson(Store.get().newUser(phone, pass)));
    }

    static MockResponse login(Req r) {
        User u = Store.get().usersByPhone.get(s(r, "phoneNum"));
        if (u == null || !u.password.equals(s(r, "password"))) return Json.hiErr(1, "账号或密码错误！");
        u.loggedIn = true;
        u.lastTime = String.valueOf(System.currentTimeMillis());
        return Json.hiOk(userJson(u));
    }

    static MockResponse resetPassword(Req r) {
        User u = Store.get().usersByPhone.get(s(r, "phoneNum"));
        if (u == null) return Json.hiErr(1, "该手机号未注册！");
        if (s(r, "newPass").length() < 4) return Json.hiErr(1, "请输入4位及以上的密码！");
        if (!codeOk(u.phone, "2", s(r, "code"))) return Json.hiErr(1, "验证码错误！");
        u.password = s(r, "newPass");
        return Json.hiOk("密码重置成功");
    }

    static Map<String, Object> userJson(User u) {
        return m("passengerId", u.id, "nickName", u.nickName, "iconPath", u.iconPath, "phoneNum", u.phone, "sex", u.sex,
                "password", "", "age", u.age, "accessType", u.accessType, "lastTime", u.lastTime, "isLogin", u.loggedIn,
                "appToken", u.appToken, "cardAccount", u.cardAccount, "cardPassword", u.cardPassword);
    }

    // ---- cities and operators

    static MockResponse cities(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("companies")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String[] bind = cardBinds.get(s(r, "passengerId") + "|" + str(c, "orgId"));
            if (bind != null) { c.addProperty("cardAccount", bind[0]); c.addProperty("cardPassword", bind[1]); }
            out.add(c);
        }
        return Json.hiOk(out);
    }

    static MockResponse bindCard(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        if (!u.phone.equals(s(r, "phoneNum")) || !u.password.equals(s(r, "password"))) return Json.hiErr(1, "账号或密码错误！");
        JsonObject c = company(s(r, "orgId"));
        if (c == null || !str(c, "oneCardCode").equals(s(r, "companyCardId"))) return Json.hiErr(1, "该公交公司不存在！");
        String[] bind = {u.phone, Base64.getEncoder().encodeToString(u.password.getBytes(StandardCharsets.UTF_8))};
        cardBinds.put(u.id + "|" + str(c, "orgId"), bind);
        u.cardAccount = bind[0];
        u.cardPassword = bind[1];
        return Json.hiOk("绑定成功");
    }

    static JsonObject company(String orgId) {
        for (JsonElement e : arr("companies")) if (orgId.equals(str(e.getAsJsonObject(), "orgId"))) return e.getAsJsonObject();
        return null;
    }

    // ---- articles and banners

    static MockResponse articles(Req r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : arr("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "belong").equals(s(r, "belong")) && cityOrg(a, r)) all.add(info(a));
        }
        return Json.hiOk(page(all, a -> true, "publishTime", r));
    }

    static MockResponse banners(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : arr("banners")) if (cityOrg(e.getAsJsonObject(), r)) out.add(info(e.getAsJsonObject()));
        return Json.hiOk(out);
    }

    static boolean cityOrg(JsonObject a, Req r) {
        return (s(r, "city").isEmpty() || s(r, "city").equals(str(a, "city"))) && (s(r, "orgId").isEmpty() || str(a, "orgId").isEmpty() || s(r, "orgId").equals(str(a, "orgId")));
    }

    /** An InfoData with every field the bean has; times as "yyyy/MM/dd HH:mm:ss" (the app does Date(String)). */
    static Map<String, Object> info(JsonObject a) {
        Map<String, Object> m = m("imgPath", "", "infoContent", "", "infoId", "", "lon", "", "lat", "", "address", "", "author", "",
                "infoOutline", "", "infoTitle", "", "infoUrl", "", "isLook", "0", "linkName", "", "orgId", "", "phone", 0L,
                "publishTime", "", "publisher", "", "source", "", "state", "1");
        for (String k : new ArrayList<>(m.keySet())) if (a.has(k) && !a.get(k).isJsonNull()) m.put(k, k.equals("phone") ? a.get(k).getAsLong() : a.get(k).getAsString());
        if (a.has("publishTime")) m.put("publishTime", fmt(a.get("publishTime").getAsLong()));
        if (m.get("infoOutline").toString().isEmpty()) m.put("infoOutline", m.get("infoContent"));
        return m;
    }

    /** Title and content of the article, banner or lost item whose infoUrl is htmlPath (its page), or null. */
    static synchronized String[] page(String htmlPath) {
        List<Map<String, Object>> items = new ArrayList<>(lost);
        for (String k : new String[]{"articles", "banners"}) for (JsonElement e : arr(k)) items.add(info(e.getAsJsonObject()));
        for (Map<String, Object> m : items) {
            if (!m.get("infoUrl").equals(htmlPath)) continue;
            String content = m.get("infoContent").toString();
            return new String[]{m.get("infoTitle").toString(), content.isEmpty() ? m.get("infoOutline").toString() : content};
        }
        return null;
    }

    // ---- lost and found

    static MockResponse lostList(Req r) {
        return Json.hiOk(page(lost, a -> (s(r, "city").isEmpty() || s(r, "city").equals(a.get("city"))) && org(a, r), "publishTime", r));
    }

    static MockResponse addLost(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        JsonObject c = company(s(r, "orgId"));
        if (c == null) return Json.hiErr(1, "请选择城市！");
        if (s(r, "infoTitle").isEmpty() || s(r, "infoContent").isEmpty() || s(r, "linkName").isEmpty()) return Json.hiErr(1, "请填写完整信息");
        if (!s(r, "phone").matches("1\\d{10}")) return Json.hiErr(1, "请输入正确的手机号码！");
        byte[] pic = r.files.get("file");
        if (pic == null || pic.length == 0) return Json.hiErr(1, "为了更好地寻找您的物品，请上传您物品的图片！");
        String id = "LF" + seq.getAndIncrement();
        lost.add(m("infoId", id, "city", str(c, "countyId").isEmpty() ? str(c, "cityId") : str(c, "countyId"), "orgId", str(c, "orgId"),
                "publisher", u.id, "infoTitle", s(r, "infoTitle"), "infoContent", s(r, "infoContent"), "infoOutline", s(r, "infoContent"),
                "linkName", s(r, "linkName"), "phone", Long.parseLong(s(r, "phone")), "imgPath", Store.get().saveFile(pic, ".jpg"),
                "infoUrl", "lostfound/" + id + ".html", "isLook", "0", "state", "1", "publishTime", fmt(System.currentTimeMillis())));
        return Json.hiOk(id);
    }

    static MockResponse closeLost(Req r) {
        Map<String, Object> a = find(lost, "infoId", s(r, "infoId"));
        if (a == null) return Json.hiErr(1, "信息不存在！");
        if (!s(r, "passengerId").equals(a.get("publisher"))) return Json.hiErr(1, "只有发布者才能完成寻物！");
        a.put("isLook", "1");
        return Json.hiOk("操作成功");
    }

    // ---- Q&A

    static MockResponse myProblems(Req r) {
        if (Store.get().userById(r.p("passengerId")) == null) return Json.hiErr(110, "登录已失效，请重新登录");
        return Json.hiOk(page(asks, a -> s(r, "passengerId").equals(a.get("passengerId")) && org(a, r), "createTime", r));
    }

    static MockResponse problemDetail(Req r) {
        Map<String, Object> a = find(asks, "askId", s(r, "askId"));
        if (a == null) return Json.hiErr(1, "问题不存在！");
        if (pageNo(r) == 1) a.put("lookNum", String.valueOf(Integer.parseInt(a.get("lookNum").toString()) + 1));
        @SuppressWarnings("unchecked") List<Map<String, Object>> answers = (List<Map<String, Object>>) a.get("answers");
        Map<String, Object> ask = new LinkedHashMap<>(a);
        ask.remove("answers");
        return Json.hiOk(m("ask", Collections.singletonList(ask), "answer", page(answers, x -> true, null, r)));
    }

    static MockResponse saveProblem(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        if (s(r, "askTitle").trim().isEmpty()) return Json.hiErr(1, "请输入您的主题！");
        if (s(r, "askContent").trim().isEmpty()) return Json.hiErr(1, "请输入问题详情！");
        asks.add(m("askId", "Q" + seq.getAndIncrement(), "passengerId", u.id, "nickName", u.nickName, "iconPath", u.iconPath,
                "orgId", s(r, "orgId"), "askTitle", s(r, "askTitle"), "askContent", s(r, "askContent"), "lookNum", "0", "state", "0",
                "createTime", fmt(System.currentTimeMillis()), "answers", new ArrayList<>()));
        return Json.hiOk("提交成功");
    }

    // ---- feedback

    static MockResponse addFeed(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        if (s(r, "quesTitle").trim().isEmpty() || s(r, "quesContent").trim().isEmpty()) return Json.hiErr(1, "请填写标题和内容！");
        feeds.add(m("quesId", "F" + seq.getAndIncrement(), "quesTitle", s(r, "quesTitle"), "quesContent", s(r, "quesContent"),
                "publisher", u.id, "publishTime", fmt(System.currentTimeMillis()), "avatar", u.iconPath, "sState", "0", "lookNum", "0", "orgId", s(r, "orgId")));
        return Json.hiOk("提交成功");
    }

    static MockResponse feedList(Req r) {
        if (Store.get().userById(r.p("passengerId")) == null) return Json.hiErr(110, "登录已失效，请重新登录");
        return Json.hiOk(page(feeds, f -> s(r, "passengerId").equals(f.get("publisher")), "publishTime", r));
    }

    static MockResponse feedDetail(Req r) {
        Map<String, Object> f = find(feeds, "quesId", s(r, "quesId"));
        if (f == null || !s(r, "passengerId").equals(f.get("publisher"))) return Json.hiErr(1, "反馈不存在！");
        f.put("lookNum", String.valueOf(Integer.parseInt(f.get("lookNum").toString()) + 1));
        return Json.hiOk(Collections.singletonList(f));
    }

    // ---- app version

    static MockResponse version(Req r) {
        JsonObject best = null;
        for (JsonElement e : arr("versions")) {
            JsonObject v = e.getAsJsonObject();
            if ((s(r, "appType").isEmpty() || str(v, "appType").isEmpty() || s(r, "appType").equals(str(v, "appType")))
                    && (str(v, "orgId").isEmpty() || s(r, "orgId").equals(str(v, "orgId")))
                    && (best == null || v.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) best = v;
        }
        if (best == null) return Json.hiErr(1, "暂无版本信息");
        return Json.hiOk(m("versionCode", best.get("versionCode").getAsInt(), "versionName", str(best, "versionName"),
                "versionDesc", str(best, "versionDesc"), "versionUrl", str(best, "versionUrl"), "isMustUpgrade", str(best, "isMustUpgrade").isEmpty() ? "0" : str(best, "isMustUpgrade")));
    }

    // ---- real name and checkpoints

    static MockResponse realNameReg(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        if (realNames.containsKey(u.id)) return Json.hiErr(1, "实名信息已提交，暂时无法修改！");
        for (String k : new String[]{"name", "contactPhone", "idCard", "province", "city", "county", "street"})
            if (s(r, k).trim().isEmpty()) return Json.hiErr(1, "请填写完整信息");
        if (!s(r, "contactPhone").matches("1\\d{10}")) return Json.hiErr(1, "请输入正确的手机号码！");
        if (!s(r, "idCard").matches("\\d{17}[\\dXx]|\\d{15}")) return Json.hiErr(1, "请输入正确的身份证号！");
        Map<String, Object> rn = m("contactPhone", s(r, "contactPhone"), "phoneNum", u.phone, "name", s(r, "name"), "idCard", s(r, "idCard"),
                "province", s(r, "province"), "city", s(r, "city"), "county", s(r, "county"), "idCardType", s(r, "idCardType").isEmpty() ? "1" : s(r, "idCardType"),
                "street", s(r, "street"), "sex", s(r, "sex"));
        realNames.put(u.id, rn);
        u.name = s(r, "name");
        return Json.hiOk(rn);
    }

    static JsonObject point(String pointNo) {
        for (JsonElement e : arr("checkpoints")) if (pointNo.equals(str(e.getAsJsonObject(), "pointNo"))) return e.getAsJsonObject();
        return null;
    }

    static boolean bound(JsonObject p) {
        return p.has("bound") && p.get("bound").getAsBoolean() || boundPoints.contains(str(p, "pointNo"));
    }

    static MockResponse scanCode(Req r) {
        JsonObject p = point(s(r, "pointNo"));
        if (p == null) return Json.hiErr(-1, "卡点不存在");
        if (!bound(p)) return Json.hiErr(1, "卡点未绑定");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"busPlate", "createTime", "dictName", "endTime", "fixTime", "id", "idCard", "lineId", "lineName", "orgCode",
                "orgName", "passengerId", "pointAddress", "pointCity", "pointCounty", "pointManager", "pointName", "pointNo", "pointPhone",
                "pointProvince", "pointStreet", "pointType"}) out.put(k, str(p, k));
        out.put("id", str(p, "pointNo"));
        return Json.hiOk(out);
    }

    static MockResponse pointRecord(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        JsonObject p = point(s(r, "pointNo"));
        if (p == null) return Json.hiErr(-1, "卡点不存在");
        if (!bound(p)) return Json.hiErr(1, "卡点未绑定");
        Map<String, Object> rn = realNames.get(u.id);
        if (rn == null) return Json.hiErr(1, "您还没有进行实名登记");
        Map<String, Object> rec = m("id", "PR" + seq.getAndIncrement(), "pointNo", str(p, "pointNo"), "pointName", str(p, "pointName"),
                "pointType", str(p, "pointType"), "pointProvince", str(p, "pointProvince"), "pointCity", str(p, "pointCity"),
                "pointCounty", str(p, "pointCounty"), "pointStreet", str(p, "pointStreet"), "orgCode", str(p, "orgCode"),
                "lineId", str(p, "lineId"), "busPlate", str(p, "busPlate"), "passengerId", u.id, "realName", rn.get("name"),
                "contactPhone", rn.get("contactPhone"), "startLog", s(r, "startLog"), "startLat", s(r, "startLat"),
                "endLog", s(r, "endLog"), "endLat", s(r, "endLat"), "createTime", fmt(System.currentTimeMillis()),
                "idCard", rn.get("idCard"), "idCardType", rn.get("idCardType"), "startLocation", s(r, "startLocation"), "endLocation", s(r, "endLocation"));
        pointRecords.add(rec);
        return Json.hiOk(rec);
    }

    // ---- ride registrations

    static MockResponse saveRide(Req r) {
        User u = Store.get().userById(r.p("passengerId"));
        if (u == null) return Json.hiErr(110, "登录已失效，请重新登录");
        for (String k : new String[]{"lineId", "realName", "idCard", "contactPhone", "busPlate", "startSite", "endSite", "startTime"})
            if (s(r, k).trim().isEmpty()) return Json.hiErr(1, "请填写完整信息");
        if (HiMoreServer.line(s(r, "lineId")) == null) return Json.hiErr(1, "线路不存在");
        long start;
        try { start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(r, "startTime")).getTime(); }
        catch (Exception e) { return Json.hiErr(1, "乘车时间格式错误"); }
        Map<String, Object> rn = realNames.getOrDefault(u.id, Collections.emptyMap());
        String id = "R" + seq.getAndIncrement();
        rides.add(m("id", id, "district", rn.getOrDefault("county", ""), "lineName", s(r, "lineName"), "startSite", s(r, "startSite"),
                "endSite", s(r, "endSite"), "busPlate", s(r, "busPlate"), "startTime", start, "endTime", "", "userinfoId", u.id,
                "passengerId", u.id, "realName", s(r, "realName"), "startTemperature", s(r, "startTemperature"), "endTemperature", "",
                "createTime", System.currentTimeMillis(), "orgId", s(r, "orgId"), "adress", rn.getOrDefault("street", ""),
                "sex", rn.getOrDefault("sex", u.sex), "idCard", s(r, "idCard"), "province", rn.getOrDefault("province", ""),
                "city", rn.getOrDefault("city", ""), "county", rn.getOrDefault("county", ""), "street", rn.getOrDefault("street", ""),
                "contactPhone", s(r, "contactPhone"), "startLon", s(r, "startLon"), "startLat", s(r, "startLat"), "endLon", "", "endLat", "",
                "upordown", s(r, "upordown"), "lineId", s(r, "lineId"), "state", "0", "startTimeString", s(r, "startTimeString")));
        return Json.hiOk(id);
    }

    static MockResponse rideList(Req r) {
        String month = s(r, "createTime");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
        List<Map<String, Object>> mine = rides.stream().filter(x -> s(r, "passengerId").equals(x.get("passengerId"))
                && (month.isEmpty() || month.equals(f.format(new Date((Long) x.get("createTime")))))).collect(Collectors.toList());
        return Json.hiOk(m("rows", page(mine, x -> true, "createTime", r), "total", mine.size()));
    }

    static MockResponse rideById(Req r) {
        Map<String, Object> x = find(rides, "id", s(r, "id"));
        if (x == null || !s(r, "passengerId").equals(x.get("passengerId"))) return Json.hiErr(1, "记录不存在");
        return Json.hiOk(Collections.singletonList(x));
    }

    static MockResponse getOff(Req r) {
        Map<String, Object> x = find(rides, "id", s(r, "id"));
        if (x == null) return Json.hiErr(1, "记录不存在");
        if (!"0".equals(x.get("state"))) return Json.hiErr(1, "您已下车");
        x.put("endLon", s(r, "endLon"));
        x.put("endLat", s(r, "endLat"));
        x.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        x.put("state", "1");
        return Json.hiOk("下车成功");
    }

    // ---- helpers

    static String s(Req r, String k) { return r.p(k) == null ? "" : r.p(k); }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static JsonArray arr(String key) {
        JsonElement e = Store.get().seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String fmt(long ms) { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms)); }

    static boolean org(Map<String, Object> a, Req r) {
        return s(r, "orgId").isEmpty() || "".equals(a.getOrDefault("orgId", "")) || s(r, "orgId").equals(a.get("orgId"));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(JsonElement e) { return Json.GSON.fromJson(e, LinkedHashMap.class); }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> x : list) if (value.equals(x.get(key))) return x;
        return null;
    }

    static int pageNo(Req r) {
        try { return Math.max(1, Integer.parseInt(s(r, "page"))); } catch (NumberFormatException e) { return 1; }
    }

    /** 1-based page of `rows` (default 20) of the matching items, newest first by sortKey when given. */
    static List<Map<String, Object>> page(List<Map<String, Object>> all, Predicate<Map<String, Object>> keep, String sortKey, Req r) {
        int rows;
        try { rows = Integer.parseInt(s(r, "rows")); } catch (NumberFormatException e) { rows = 20; }
        List<Map<String, Object>> l = all.stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(l);
        if (sortKey != null) l.sort((a, b) -> String.valueOf(b.get(sortKey)).compareTo(String.valueOf(a.get(sortKey))));
        int from = (pageNo(r) - 1) * rows;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + rows)));
    }
}
