// Replaces the card platform (api.example / card-api.example /platform/, PassService) and its boarding websocket (bus-platform.example /platform/websocket/consumption/<userId>/).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class PassServer implements Service {
    static class Face { String cus, sub = "", pic = "", face_switch = "0", name = "", app; transient int hash; }
    static class Card {
        long id, extId; String userId, tenant, contractId, lastPayType = "01"; BigDecimal balance = money(0);
        final List<Face> faces = new ArrayList<>();
    }
    static class Recharge { long id, cardId, time; BigDecimal amount, balance; String status = "3", tn, discountMony; }
    static class Fare { long id, cardId, time; BigDecimal amount, balance; String payType, typeNo, lineNo, faceId, terminalRecord; }

    static final Map<String, Long> extIds = new HashMap<>();
    static final Map<Long, Card> cards = new LinkedHashMap<>();
    static final List<Recharge> recharges = new ArrayList<>();
    static final List<Fare> fares = new ArrayList<>();
    static final Set<String> contracts = new HashSet<>();
    /** Open boarding websockets by the userId of their path (kept across reset: they are connections, not data). */
    static final Map<String, List<WebSocket>> sockets = new HashMap<>();
    static final AtomicLong seq = new AtomicLong(1000);

    static {
        Store.resetHooks.add(PassServer::reset);
    }

    static synchronized void reset() {
        extIds.clear(); cards.clear(); recharges.clear(); fares.clear(); contracts.clear();
    }

    @Override
    public MockResponse handle(Req r) {
        if (r.path.startsWith("websocket/consumption/")) return upgrade(r.path.split("/", -1)[2]);
        if (!r.host.endsWith("api.example")) return null;
        Store.User u = Store.get().userByToken(r.header("Authorization"));
        if (u == null) return Json.status(401);
        synchronized (PassServer.class) {
            if (r.path.equals("api/app/account")) return Json.passOk(account(u));
            String t = r.header("Tenant") == null ? "" : r.header("Tenant").replaceFirst("^Tenant\\s*", "").trim();
            if (!served(t)) return Json.passCode("03", "该城市未开通服务", null);
            switch (r.path) {
                case "api/app/e-cards": return eCards(r, u, t);
                case "api/riskAmount": return Json.passOk(risk().floatValue());
                case "api/wx/app-sign-contract": return signContract(r, u);
            }
            String cid = first(r, "eCardId", "ecardId", "ECardId.equals", "eCardId.equals");
            if (r.path.equals("api/app/unionPay/appControls/union-app-pay-consume"))
                cid = str(Json.GSON.fromJson(r.body, JsonObject.class), "eCardId");
            Card c = cid == null ? null : cards.get(parseLong(cid));
            if (c == null || !c.userId.equals(u.id)) {
                if (r.path.equals("api/wx/unifiedorder")) return Json.raw(raw(1, null));
                return Json.passCode("01", "电子卡不存在", null);
            }
            switch (r.path) {
                case "api/app/qrcode": return qrcode(r, c);
                case "api/app/unionPay/appControls/union-app-pay-consume": return unionTn(r, c);
                case "api/wx/unifiedorder": return wxOrder(r, c);
                case "api/app/recharges": return rechargeList(r, c);
                case "api/recharges/acount": return rechargeSums(r, c);
                case "api/app/face/consumption": return fareList(r, c);
                case "api/consumptions/account": return fareSums(r, c);
                case "api/app/face/cus": return Json.passOk(c.faces);
                case "api/app/face/reg": return faceReg(c, u);
                case "api/app/face/entry": case "api/app/face/confirm": return faceEntry(r, c, u);
                case "api/app/face/open": case "api/app/face/close": case "api/app/face/removeSub": return faceSwitch(r, c);
                default: return null;
            }
        }
    }

    // ---- account and e-card

    static long extId(Store.User u) {
        return extIds.computeIfAbsent(u.id, k -> seq.incrementAndGet());
    }

    static Map<String, Object> account(Store.User u) {
        Map<String, Object> user = new LinkedHashMap<>(), a = new LinkedHashMap<>();
        String now = w3c(System.currentTimeMillis());
        user.put("id", extId(u)); user.put("login", u.phone); user.put("activated", true);
        user.put("authorities", Collections.singletonList("ROLE_USER")); user.put("createdBy", "system");
        user.put("createdDate", now); user.put("lastModifiedBy", "system"); user.put("lastModifiedDate", now); user.put("email", "");
        a.put("id", extId(u)); a.put("admin", false); a.put("username", u.phone); a.put("idCard", ""); a.put("balance", 0.0);
        a.put("user", user);
        return a;
    }

    MockResponse eCards(Req r, Store.User u, String tenant) {
        if (parseLong(r.p("userExtendsId")) != extId(u)) return Json.passCode("01", "用户信息不匹配", null);
        Card c = null;
        for (Card k : cards.values()) if (k.userId.equals(u.id) && k.tenant.equals(tenant)) c = k;
        if (c == null && r.method.equals("POST")) {
            c = new Card();
            c.id = seq.incrementAndGet(); c.extId = extId(u); c.userId = u.id; c.tenant = tenant;
            cards.put(c.id, c);
        }
        return c == null ? Json.passCode("05", "未开通电子卡", null) : Json.passOk(cardJson(c, u));
    }

    static Map<String, Object> cardJson(Card c, Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>(), t = new LinkedHashMap<>();
        t.put("tenantNo", c.tenant); t.put("tenantName", c.tenant);
        m.put("id", c.id); m.put("balance", c.balance); m.put("defaultPayType", c.lastPayType); m.put("contractId", c.contractId);
        m.put("cus", c.faces.isEmpty() ? null : c.faces.get(0).cus); m.put("tenant", t); m.put("userExtends", account(u));
        return m;
    }

    /** A tenant is served when a seeded company has that tenantCode (any non-empty one when no company is seeded). */
    static boolean served(String tenant) {
        JsonElement cs = Store.get().seed.get("companies");
        if (tenant.isEmpty() || cs == null || cs.getAsJsonArray().size() == 0) return !tenant.isEmpty();
        for (JsonElement c : cs.getAsJsonArray())
            if (c.getAsJsonObject().has("tenantCode") && tenant.equals(c.getAsJsonObject().get("tenantCode").getAsString())) return true;
        return false;
    }

    static BigDecimal risk() {
        JsonElement e = Store.get().seed.has("cardPlatform") ? Store.get().seed.getAsJsonObject("cardPlatform").get("riskAmount") : null;
        return money(e == null ? 2 : e.getAsDouble());
    }

    // ---- QR code

    MockResponse qrcode(Req r, Card c) {
        String type = "02".equals(r.p("payType")) ? "02" : "01";
        if (type.equals("02") && c.contractId == null) return Json.passCode("104", "未签约微信免密支付", null);
        if (type.equals("01") && c.balance.compareTo(risk()) < 0) return Json.passCode("102", "账户余额不足", null);
        c.lastPayType = type;
        long expires = System.currentTimeMillis() + 60_000;
        String content = "TRIPBUS|" + c.id + "|" + type + "|" + expires + "|" + Long.toHexString(new Random().nextLong());
        return Json.passOk("data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(content)));
    }

    static byte[] qrPng(String content) {
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- recharge (UnionPay / WeChat) and its confirmation

    MockResponse unionTn(Req r, Card c) {
        JsonObject b = Json.GSON.fromJson(r.body, JsonObject.class);
        BigDecimal txn = fen(str(b, "txnAmt")), charge = fen(str(b, "charge")), disc = fen(str(b, "discountMony"));
        if (charge == null) charge = txn;
        Map<String, Object> s = new LinkedHashMap<>();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        s.put("accessType", "0"); s.put("bizType", "000201"); s.put("currencyCode", "156"); s.put("encoding", "UTF-8");
        s.put("merId", "898411148160001"); s.put("txnSubType", "01"); s.put("txnType", "01"); s.put("version", "5.1.0");
        s.put("txnTime", time); s.put("txnAmt", str(b, "txnAmt"));
        if (txn == null || txn.signum() <= 0 || txn.compareTo(charge) > 0) {
            s.put("respCode", "11"); s.put("respMsg", "交易金额有误[1100011]");
            return Json.passOk(s);
        }
        Recharge rc = newRecharge(c, charge, disc, time + String.format("%07d", seq.incrementAndGet() % 10_000_000));
        s.put("orderId", String.valueOf(rc.id)); s.put("respCode", "00"); s.put("respMsg", "成功[0000000]"); s.put("tn", rc.tn);
        return Json.passOk(s);
    }

    MockResponse wxOrder(Req r, Card c) {
        BigDecimal fee = fen(r.p("total_fee")), charge = fen(r.p("charge"));
        if (charge == null) charge = fee;
        if (fee == null || fee.signum() <= 0 || fee.compareTo(charge) > 0) return Json.raw(raw(1, null));
        Recharge rc = newRecharge(c, charge, fen(r.p("discountMony")), "wx" + System.currentTimeMillis() + seq.incrementAndGet());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("appid", "YOUR_WECHAT_APP_ID"); d.put("partnerid", "1900000109"); d.put("prepayid", rc.tn);
        d.put("noncestr", Long.toHexString(new Random().nextLong())); d.put("timestamp", System.currentTimeMillis() / 1000);
        // The paySign here is only the hex of the prepay id's Java hashCode, so it ignores the
        // other parameters, unlike WeChat Pay, whose app paySign is a digest of appid, partnerid,
        // prepayid, package, noncestr and timestamp keyed with the merchant's API key.
        d.put("paySign", Integer.toHexString(rc.tn.hashCode()).toUpperCase());
        return Json.raw(raw(0, d));
    }

    static Recharge newRecharge(Card c, BigDecimal amount, BigDecimal disc, String tn) {
        Recharge rc = new Recharge();
        rc.id = seq.incrementAndGet(); rc.cardId = c.id; rc.time = System.currentTimeMillis(); rc.tn = tn;
        rc.amount = amount; rc.balance = c.balance; rc.discountMony = disc == null ? "0" : disc.toPlainString();
        recharges.add(rc);
        return rc;
    }

    /** What UnionPay's (or WeChat's) notify does: the pending recharge with this tn (or prepay id) is paid and the balance rises. */
    public static synchronized boolean confirmPayment(String tn) {
        for (Recharge rc : recharges) {
            if (!rc.tn.equals(tn) || !"3".equals(rc.status)) continue;
            Card c = cards.get(rc.cardId);
            c.balance = c.balance.add(rc.amount);
            rc.balance = c.balance; rc.status = "1";
            return true;
        }
        return false;
    }

    /** The tn of the latest recharge order of a card, or null (for tests that confirm what the app just ordered). */
    public static synchronized String lastTn(long ecardId) {
        String tn = null;
        for (Recharge rc : recharges) if (rc.cardId == ecardId) tn = rc.tn;
        return tn;
    }

    MockResponse signContract(Req r, Store.User u) {
        if (!u.phone.equals(r.p("contract_code"))) return Json.raw(raw(1, null));
        Map<String, String> d = new LinkedHashMap<>();
        d.put("appid", "YOUR_WECHAT_APP_ID"); d.put("mch_id", "1900000109"); d.put("plan_id", "12535");
        d.put("contract_code", u.phone); d.put("request_serial", String.valueOf(seq.incrementAndGet()));
        d.put("contract_display_account", u.phone); d.put("notify_url", "https://api.example/platform/api/wx/contract-notify");
        d.put("version", "1.0"); d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is only the hex of the phone's Java hashCode, so it ignores every other
        // parameter in the map, unlike WeChat Pay, whose contract-signing sign is a digest of all
        // the request parameters keyed with the merchant's API key.
        d.put("sign", Integer.toHexString(u.phone.hashCode()).toUpperCase());
        contracts.add(u.phone + "|pending");
        return Json.raw(raw(0, d));
    }

    /** What WeChat's signing notify does: the user whose login is contractCode has signed no-password payment; false if never asked. */
    public static synchronized boolean confirmContract(String contractCode) {
        if (!contracts.remove(contractCode + "|pending")) return false;
        Store.User u = Store.get().usersByPhone.get(contractCode);
        for (Card c : cards.values()) if (u != null && c.userId.equals(u.id)) c.contractId = "C" + seq.incrementAndGet();
        return true;
    }

    MockResponse rechargeList(Req r, Card c) {
        long[] span = span(r.p("createDate.greaterOrEqualThan"), r.p("createDate.lessOrEqualThan"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            Recharge rc = recharges.get(i);
            if (rc.cardId != c.id || rc.time < span[0] || rc.time > span[1]) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", rc.id); m.put("amount", rc.amount); m.put("balance", rc.balance); m.put("createDate", w3c(rc.time));
            m.put("status", rc.status); m.put("transRecord", rc.tn); m.put("bankRecord", rc.tn); m.put("discountMony", rc.discountMony);
            all.add(m);
        }
        return Json.passOk(page(r, all));
    }

    MockResponse rechargeSums(Req r, Card c) {
        long[] span = span(r.p("createDate.greaterOrEqualThan"), r.p("createDate.lessOrEqualThan"));
        Map<String, BigDecimal> sums = monthKeys(span);
        for (Recharge rc : recharges)
            if (rc.cardId == c.id && "1".equals(rc.status) && rc.time >= span[0] && rc.time <= span[1]) add(sums, rc.time, rc.amount);
        return Json.passOk(sums);
    }

    // ---- fares (ride records) and the boarding websocket

    MockResponse upgrade(String userId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (PassServer.class) { sockets.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(ws); }
                ws.send("helllo");
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { drop(userId, ws); ws.close(1000, null); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { drop(userId, ws); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { drop(userId, ws); }
        });
    }

    /** Whether a boarding websocket is open under this path userId (tests wait for it before pushing a fare). */
    public static synchronized boolean socketOpen(String userId) {
        return !sockets.getOrDefault(userId, Collections.emptyList()).isEmpty();
    }

    static synchronized void drop(String userId, WebSocket ws) {
        List<WebSocket> l = sockets.get(userId);
        if (l != null) l.remove(ws);
    }

    /** A bus terminal's fare on the latest e-card of the user (userExtends id from api/app/account, store id or phone), sent on that account's sockets. */
    public static boolean pushFare(String userId, double yuan, String lineNo) {
        Card card = null;
        synchronized (PassServer.class) {
            for (Card c : cards.values()) {
                Store.User u = Store.get().userById(c.userId);
                if (userId.equals(String.valueOf(c.extId)) || userId.equals(c.userId) || (u != null && userId.equals(u.phone))) card = c;
            }
        }
        if (card == null) throw new IllegalArgumentException("no e-card for user " + userId);
        return pushFare(String.valueOf(card.extId), card.id, yuan, lineNo, null, null);
    }

    /** A bus terminal's fare on e-card ecardId, sent on the sockets opened under socketUserId (GetOnFragment's path id). */
    public static boolean pushFare(String socketUserId, long ecardId, double yuan, String lineNo) {
        return pushFare(socketUserId, ecardId, yuan, lineNo, null, null);
    }

    /**
     * The general form: records the consumption (typeNo null = by the QR's pay type, "00" wallet / "01" WeChat; "10"/"11" face
     * rides with dockplatformId = the face account), lowers the balance and sends the amount in yuan ("2.00") on the sockets
     * of socketUserId. Returns whether a socket was open.
     */
    public static boolean pushFare(String socketUserId, long ecardId, double yuan, String lineNo, String typeNo, String dockplatformId) {
        List<WebSocket> open;
        synchronized (PassServer.class) {
            Card c = cards.get(ecardId);
            if (c == null) throw new IllegalArgumentException("no e-card " + ecardId);
            Fare f = new Fare();
            f.id = seq.incrementAndGet(); f.cardId = c.id; f.time = System.currentTimeMillis(); f.amount = money(yuan);
            f.payType = "02".equals(c.lastPayType) && typeNo == null ? "01" : "00";
            f.typeNo = typeNo != null ? typeNo : f.payType; f.lineNo = lineNo; f.faceId = dockplatformId;
            f.terminalRecord = String.format("%012d", f.id);
            if (f.payType.equals("00")) c.balance = c.balance.subtract(f.amount);
            f.balance = c.balance;
            fares.add(f);
            open = new ArrayList<>(sockets.getOrDefault(socketUserId, Collections.emptyList()));
        }
        boolean sent = false;
        for (WebSocket ws : open) sent |= ws.send(String.format(Locale.US, "%.2f", yuan));
        return sent;
    }

    List<Fare> fares(Card c, long[] span, String types, String face) {
        List<String> t = types == null || types.isEmpty() ? null : Arrays.asList(types.split(","));
        List<Fare> l = new ArrayList<>();
        for (int i = fares.size() - 1; i >= 0; i--) {
            Fare f = fares.get(i);
            if (f.cardId == c.id && f.time >= span[0] && f.time <= span[1] && (t == null || t.contains(f.typeNo))
                    && (face == null || face.isEmpty() || face.equals(f.faceId))) l.add(f);
        }
        return l;
    }

    MockResponse fareList(Req r, Card c) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Fare f : fares(c, span(r.p("start"), r.p("end")), r.p("consumptionType"), r.p("dockplatformId"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id); m.put("amount", f.amount); m.put("balance", f.balance); m.put("payType", f.payType);
            m.put("consumptionType", f.typeNo); m.put("consumptionTypeNo", f.typeNo); m.put("lineNo", f.lineNo);
            m.put("receivingUnitDate", w3c(f.time)); m.put("terminalTime", w3c(f.time)); m.put("terminalRecord", f.terminalRecord);
            m.put("tradeState", "02"); m.put("payAccount", String.valueOf(c.id)); m.put("userAccount", String.valueOf(c.extId));
            all.add(m);
        }
        return Json.passOk(page(r, all));
    }

    MockResponse fareSums(Req r, Card c) {
        long[] span = span(r.p("receivingUnitDate.greaterOrEqualThan"), r.p("receivingUnitDate.lessOrEqualThan"));
        Map<String, BigDecimal> sums = monthKeys(span);
        for (Fare f : fares(c, span, r.p("consumptionTypeNo.in"), r.p("dockplatformId"))) add(sums, f.time, f.amount);
        return Json.passOk(sums);
    }

    // ---- face-pay accounts: the main account (cus) first, then sub-accounts (sub)

    MockResponse faceReg(Card c, Store.User u) {
        if (c.faces.isEmpty()) c.faces.add(newFace(c, u, ""));
        return Json.passOk(c.faces);
    }

    static Face newFace(Card c, Store.User u, String sub) {
        Face f = new Face();
        f.cus = "CUS" + c.id; f.sub = sub; f.app = String.valueOf(c.extId); f.name = u.name.isEmpty() ? u.phone : u.name;
        return f;
    }

    /** entry adds a face (the main account when there is none, else a sub-account); confirm re-imports the one named by sub (else the main one). */
    MockResponse faceEntry(Req r, Card c, Store.User u) {
        byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (img == null || img.length == 0) return Json.passCode("01", "请上传人脸照片", null);
        Face f = r.p("sub") != null && !r.p("sub").isEmpty() ? face(c, r.p("sub")) : null;
        if (f == null && r.p("sub") != null && !r.p("sub").isEmpty()) return Json.passCode("01", "子账户不存在", null);
        if (f == null && (r.path.endsWith("confirm") || c.faces.isEmpty() || c.faces.get(0).pic.isEmpty())) {
            if (c.faces.isEmpty()) c.faces.add(newFace(c, u, ""));
            f = c.faces.get(0);
        }
        if (f == null) c.faces.add(f = newFace(c, u, "SUB" + seq.incrementAndGet()));
        if ("1".equals(f.face_switch)) return Json.passCode("01", "请先关闭人脸功能，再重新导入", null);
        f.pic = "https://images.example/GGCX/weixin/showImage.ap?imagePath=" + Store.get().saveFile(img, ".jpg");
        f.hash = Arrays.hashCode(img);
        return Json.passOk(f.pic);
    }

    static Face face(Card c, String sub) {
        if (sub == null || sub.isEmpty()) return c.faces.isEmpty() ? null : c.faces.get(0);
        for (Face f : c.faces) if (sub.equals(f.sub)) return f;
        return null;
    }

    MockResponse faceSwitch(Req r, Card c) {
        Face f = face(c, r.p("sub"));
        if (f == null || (r.p("cus") != null && !r.p("cus").isEmpty() && !r.p("cus").equals(f.cus))) return Json.passCode("01", "人脸账户不存在", null);
        if (r.path.endsWith("close")) {
            f.face_switch = "0";
        } else if (r.path.endsWith("removeSub")) {
            if (f.sub.isEmpty()) return Json.passCode("01", "主账户不能删除", null);
            if ("1".equals(f.face_switch)) return Json.passCode("01", "请先关闭人脸功能，再删除", null);
            c.faces.remove(f);
        } else {
            if (f.pic.isEmpty()) return Json.passCode("01", "请先录入人脸", null);
            for (Card o : cards.values())
                for (Face g : o.faces)
                    if (o != c && g.hash == f.hash && "1".equals(g.face_switch)) return Json.passCode("204", "该特征已经被其他账号录入", null);
            if (c.balance.compareTo(risk()) < 0 && c.contractId == null) return Json.passCode("102", "账户余额不足", null);
            f.face_switch = "1";
        }
        return Json.passOk(null);
    }

    // ---- helpers

    static Map<String, Object> raw(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("data", data);
        return m;
    }

    static BigDecimal money(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP); }

    /** A fen amount as text ("1000", "500.0") in yuan, or null. */
    static BigDecimal fen(String s) {
        try { return new BigDecimal(s.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP); } catch (Exception e) { return null; }
    }

    static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return -1; }
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static String first(Req r, String... keys) {
        for (String k : keys) if (r.p(k) != null && !r.p(k).isEmpty()) return r.p(k);
        return null;
    }

    /** W3C as the app writes and reads it: local time with a literal Z. */
    static SimpleDateFormat fmt() { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); }

    static String w3c(long t) { return fmt().format(new Date(t)); }

    static long[] span(String from, String to) {
        return new long[]{parse(from, Long.MIN_VALUE), parse(to, Long.MAX_VALUE)};
    }

    static long parse(String s, long dflt) {
        try { return s == null || s.isEmpty() ? dflt : fmt().parse(s).getTime(); } catch (Exception e) { return dflt; }
    }

    static String month(long t) { return new SimpleDateFormat("MM").format(new Date(t)); }

    /** Month sums start with 0.00 for the months of a bounded span, so every month asked for has its key. */
    static Map<String, BigDecimal> monthKeys(long[] span) {
        Map<String, BigDecimal> m = new TreeMap<>();
        if (span[0] != Long.MIN_VALUE) m.put(month(span[0]), money(0));
        if (span[1] != Long.MAX_VALUE) m.put(month(span[1]), money(0));
        return m;
    }

    static void add(Map<String, BigDecimal> sums, long t, BigDecimal amount) {
        sums.merge(month(t), amount, BigDecimal::add);
    }

    static <T> List<T> page(Req r, List<T> all) {
        int size = (int) Math.max(1, parseLong(r.p("size")) > 0 ? parseLong(r.p("size")) : 20);
        int from = (int) Math.max(0, parseLong(r.p("page"))) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
