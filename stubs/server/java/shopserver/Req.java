// Part of the stand-in for the shop's back-end server: one request as the handlers see it, with
// the parameters of the query string and of the form or multipart body, uploaded files, and the
// session named by the JSESSIONID cookie.
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** A file of a multipart body, kept in memory. */
    public static final class Upload {
        public final String filename, contentType;
        public final byte[] data;

        Upload(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method, host, path;
    /** The rest of the path after a "/prefix/*" route, e.g. "12" for /product/queryProductList/12. */
    public String tail = "";
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final byte[] body;
    final HttpExchange ex;
    final List<String> setCookies = new ArrayList<>();
    private State.Session session;

    Req(HttpExchange ex, byte[] body) {
        this.ex = ex;
        this.body = body;
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0 && (type == null || type.toLowerCase().contains("urlencoded"))) {
            form(new String(body, StandardCharsets.UTF_8));
        }
        String cookie = header("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) session = State.sessions.get(kv[1]);
            }
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** A parameter, or null when the request has none of that name. */
    public String p(String name) {
        return params.get(name);
    }

    /** A parameter, "" when absent. */
    public String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(s(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session of the cookie; with create, a new one (sent with Set-Cookie) when there is none. */
    public State.Session session(boolean create) {
        if (session == null && create) {
            session = State.newSession();
            sendCookie();
        }
        return session;
    }

    /** Sends the session's cookie with this answer (it is always sent on login). */
    public void sendCookie() {
        String c = "JSESSIONID=" + session.id + "; Path=/";
        if (!setCookies.contains(c)) setCookies.add(c);
    }

    /** The logged-in user of this request's session, or null. */
    public Map<String, Object> user() {
        return session == null || session.userId == 0 ? null : State.find("users", "userId", session.userId);
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                String ct = head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                files.put(name, new Upload(filename, ct.equals(head) ? null : ct.trim(), data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
