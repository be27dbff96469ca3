// Replaces nothing by itself: one parsed HTTP request to the replacement servers (params from query, form and multipart merged).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import okhttp3.Headers;
import okhttp3.mockwebserver.RecordedRequest;

public final class Req {
    public final String method, host, path, query;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String body;
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Headers headers;
    public final RecordedRequest recorded;

    public Req(RecordedRequest r) {
        recorded = r;
        headers = r.getHeaders();
        method = r.getMethod();
        String h = header("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        int colon = h.indexOf(':');
        host = colon >= 0 ? h.substring(0, colon) : h;
        String target = r.getPath() == null ? "/" : r.getPath();
        int q = target.indexOf('?');
        query = q >= 0 ? target.substring(q + 1) : "";
        String p = q >= 0 ? target.substring(0, q) : target;
        for (String prefix : new String[]{"/GGCX/", "/platform/", "/"}) {
            if (p.startsWith(prefix)) { p = p.substring(prefix.length()); break; }
        }
        path = p;
        parseForm(query);
        byte[] bytes = r.getBody().readByteArray();
        body = new String(bytes, StandardCharsets.UTF_8);
        String ct = header("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) parseForm(body);
        else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(bytes, ct);
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The named parameter, or null. */
    public String p(String name) {
        return params.get(name);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(dec(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? dec(pair.substring(eq + 1)) : "");
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private void parseMultipart(byte[] b, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) { pos = next; continue; }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) files.put(name, content);
                else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
