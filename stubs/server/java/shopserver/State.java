// Part of the stand-in for the shop's back-end server: the state it works from, in memory (a fresh
// state per JVM), starting from the data file stubs/server/data/shop.json. Handlers run one at a
// time under LOCK, so nothing here needs its own locking.
package shopserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class State {

    private State() {
    }

    public static final Object LOCK = new Object();
    public static final Random RANDOM = new Random();

    /** A visitor's session, named by the JSESSIONID cookie. */
    public static final class Session {
        public final String id;
        /** The logged-in user's id, 0 while nobody is logged in. */
        public int userId;
        /** The code of the last captcha image shown in this session, null once checked. */
        public String captcha;
        /** Anything else an area keeps per session. */
        public final Map<String, Object> attrs = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    public static final Map<String, Session> sessions = new HashMap<>();
    /** SMS codes still valid, by phone; lastSms keeps the last one sent to each phone. */
    public static final Map<String, String> sms = new HashMap<>();
    public static final Map<String, String> lastSms = new HashMap<>();
    public static final Map<String, Long> smsSentAt = new HashMap<>();
    public static String lastCaptcha;
    /** Uploaded files by their path ("upload/3.jpg"), served at http://<any host>/upload/3.jpg. */
    public static final Map<String, byte[]> uploads = new HashMap<>();

    /** The data file: "shops", "types" (with "subs"), "products", "areas". */
    public static Map<String, Object> data;
    /** Named tables of records (maps): "users", "cart", "orders", ... created on first use. */
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, Integer> ids = new HashMap<>();

    static void load(String dir) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dir, "data", "shop.json")), StandardCharsets.UTF_8);
        data = Json.map(Json.parse(text));
    }

    public static List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Next id of a table: 1, 2, 3, ... */
    public static int nextId(String table) {
        return ids.merge(table, 1, Integer::sum);
    }

    /** Adds a record with a fresh id under idKey; the other fields come in key/value pairs. */
    public static Map<String, Object> insert(String table, String idKey, Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(idKey, nextId(table));
        r.putAll(Json.obj(kv));
        table(table).add(r);
        return r;
    }

    /** The first record of a table whose field equals value (compared as text), or null. */
    public static Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> r : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(r.get(key)))) return r;
        }
        return null;
    }

    /** The records of a table belonging to a user (field userId). */
    public static List<Map<String, Object>> of(String table, Map<String, Object> user) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (Json.i(r, "userId") == Json.i(user, "userId")) l.add(r);
        }
        return l;
    }

    public static List<Map<String, Object>> records(String dataKey) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : Json.list(data.get(dataKey))) l.add(Json.map(o));
        return l;
    }

    public static Session newSession() {
        String id;
        do {
            id = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE).toUpperCase();
        } while (sessions.containsKey(id));
        Session s = new Session(id);
        sessions.put(id, s);
        return s;
    }

    /** Current time as the shop writes it, e.g. "2024-05-01 13:45:00". */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Keeps an uploaded file; returns its path relative to the host ("upload/7.jpg"). */
    public static String saveUpload(Req.Upload f) {
        String name = f.filename == null ? "" : f.filename;
        int dot = name.lastIndexOf('.');
        String path = "upload/" + nextId("uploads") + (dot >= 0 ? name.substring(dot) : ".jpg");
        uploads.put(path, f.data);
        return path;
    }
}
