// Replaces the app's remote servers as a whole: one TLS MockWebServer on 127.0.0.1:443 routing by Host to HiServer, CustomServer, PassServer, AmapServer and web pages.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class ReplacementServer {
    static final String[] HOSTS = {"bus-api.example", "haixing.syrabex.com.cn", "api.example", "card-api.example",
            "bus-platform.example", "bus.example", "card-platform.example", "webapp.example", "portal.example",
            "tripbus.example", "bus-portal.example", "trip.example", "app.example", "images.example", "api.mch.weixin.qq.com", "restapi.amap.com"};
    private static final byte[] PNG_1X1 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static ReplacementServer instance;
    /** Made once a JVM (clients built before a restart still trust the next start): signs each start's certificate, and the JVM trusts it as a real CA through its trust store (javax.net.ssl.trustStore, set when this class loads). */
    private static final HeldCertificate CA = new HeldCertificate.Builder().certificateAuthority(0).commonName("tripbus replacement CA").build();
    static {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("ca", CA.certificate());
            File file = File.createTempFile("replacement-ca", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) { trusted.store(out, "replacement".toCharArray()); }
            // The JDK reads this property when the default SSL context is first created. If that
            // has not happened yet in this JVM, default clients then trust only this store's CA
            // and no longer the public authorities that real hosts present. Trust does not depend
            // on the hostnames listed in HOSTS.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "replacement");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    public final MockWebServer server = new MockWebServer();

    private ReplacementServer() {}

    /** Starts the replacement once (later calls return the running one); port from -Dstubserver.port, default 443. */
    public static synchronized ReplacementServer start() {
        if (instance != null) return instance;
        ReplacementServer s = new ReplacementServer();
        try {
            HeldCertificate.Builder cb = new HeldCertificate.Builder().commonName("tripbus replacement").signedBy(CA)
                    .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1");
            for (String h : HOSTS) cb.addSubjectAlternativeName(h);
            HandshakeCertificates hc = new HandshakeCertificates.Builder().heldCertificate(cb.build()).build();
            s.server.useHttps(hc.sslSocketFactory(), false);
            s.server.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
            s.server.setDispatcher(new Dispatcher() {
                @Override public MockResponse dispatch(RecordedRequest r) { return s.route(r); }
            });
            Store.get();
            for (String c : new String[]{"HiServer", "HiMoreServer", "CustomServer", "PassServer", "AmapServer"}) service(c);
            s.server.start(InetAddress.getByName(System.getProperty("stubserver.host", "127.0.0.1")), Integer.getInteger("stubserver.port", 443));
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        instance = s;
        return s;
    }

    public synchronized void stop() {
        try { server.shutdown(); } catch (Exception ignored) { }
        synchronized (ReplacementServer.class) { if (instance == this) instance = null; }
    }

    public int port() { return server.getPort(); }

    /** Clears every user, order and record and reloads the seed. */
    public void reset() { Store.get().reset(); }

    /** The last SMS code "sent" to phone for type ("1" register, "2" reset password), or null. */
    public String smsCode(String phone, String type) { return Store.get().smsCodes.get(phone + "|" + type); }

    MockResponse route(RecordedRequest rr) {
        try {
            Req r = new Req(rr);
            String svc;
            switch (r.host) {
                case "bus-api.example": svc = "HiServer"; break;
                case "haixing.syrabex.com.cn": svc = "CustomServer"; break;
                case "restapi.amap.com": svc = "AmapServer"; break;
                case "api.example": case "card-api.example": case "bus-platform.example": case "bus.example": svc = "PassServer"; break;
                default: svc = null;
            }
            MockResponse m = svc == null ? null : call(svc, r);
            boolean api = svc != null && !r.host.equals("bus.example") && !r.host.equals("bus-platform.example");
            if (m == null && (m = web(r, api)) == null) m = Json.status(404).setBody("no such endpoint: " + r.host + "/" + r.path);
            return m;
        } catch (Throwable t) {
            t.printStackTrace();
            return Json.status(500).setBody(String.valueOf(t));
        }
    }

    /**
     * Web pages and images of every host: showImage.ap serves an uploaded file or a 1x1 PNG, showHtml.ap the page of the
     * seeded article, banner or lost item whose infoUrl is its htmlPath (404 for none), anything else a page naming its URL.
     */
    static MockResponse web(Req r, boolean apiHost) {
        if (r.path.endsWith("showImage.ap") || r.path.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
            byte[] b = Store.get().files.get(r.p("imagePath") != null ? r.p("imagePath") : r.path);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(b == null ? PNG_1X1 : b));
        }
        if (apiHost) return null;
        if (r.path.endsWith("showHtml.ap")) {
            String[] item = HiServer.page(r.p("htmlPath"));
            return item == null ? Json.status(404).setBody("no such page: " + r.p("htmlPath")) : html(item[0], item[1]);
        }
        String text = r.host + "/" + r.path + (r.query.isEmpty() ? "" : "?" + r.query);
        return html(text, text);
    }

    static MockResponse html(String title, String content) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;"), c = content.replace("&", "&amp;").replace("<", "&lt;");
        return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8")
                .setBody(new Buffer().write(("<html><head><title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + c + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /** Loads a service class by name: an instance when it implements Service, else its static handle(Req); null when absent. */
    private static Object service(String name) {
        return services.computeIfAbsent(name, n -> {
            try {
                Class<?> c = Class.forName("stubserver." + n);
                if (Service.class.isAssignableFrom(c)) {
                    Constructor<?> k = c.getDeclaredConstructor();
                    k.setAccessible(true);
                    return k.newInstance();
                }
                Method m = c.getDeclaredMethod("handle", Req.class);
                m.setAccessible(true);
                return m;
            } catch (ClassNotFoundException e) {
                return Boolean.FALSE;
            } catch (Exception e) {
                throw new IllegalStateException("cannot load " + n, e);
            }
        });
    }

    static MockResponse call(String name, Req r) throws Exception {
        Object s = service(name);
        if (s instanceof Service) return ((Service) s).handle(r);
        if (s instanceof Method) {
            try { return (MockResponse) ((Method) s).invoke(null, r); }
            catch (java.lang.reflect.InvocationTargetException e) { throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e); }
        }
        return null;
    }

    /** The start command: runs the replacement until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ReplacementServer s = start();
        System.out.println("tripbus replacement servers on 127.0.0.1:" + s.port());
        new CountDownLatch(1).await();
    }
}
