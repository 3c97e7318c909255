// Part of the stand-in for the shop's back-end server: accounts. The captcha image (its code kept
// in the session), SMS codes (the code "sent" is written to the log), register, login with the
// JSESSIONID session, and what the Mine tab reads of the logged-in user.
package shopserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.Map;

public final class Account {

    private Account() {
    }

    /** A phone gets a new SMS code from one endpoint at most once in this time. */
    public static final long SMS_INTERVAL_MS = 60_000;

    static void register() {
        ShopServer.route("/captcha/captchaShow", Account::captchaShow);
        ShopServer.route("/user/login", Account::login);
        ShopServer.route("/user/mobilesCaptcha", Account::mobilesCaptcha);
        ShopServer.route("/user/register", Account::register);
        ShopServer.route("/user/queryUserName", Account::queryUserName);
        ShopServer.route("/mydata/queryMyDataId", Account::queryMyDataId);
    }

    // ---- helpers for every area ----

    public static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static Map<String, Object> userByPhone(String phone) {
        return State.find("users", "userPhone", phone);
    }

    /**
     * Checks the captcha typed against the one drawn in this session; the drawn code is used up
     * either way. Returns "captcha-null", "captcha-error" or null when it matches.
     */
    public static String checkCaptcha(Req q, String typed) {
        if (typed == null || typed.trim().isEmpty()) return "captcha-null";
        State.Session s = q.session(false);
        String drawn = s == null ? null : s.captcha;
        if (s != null) s.captcha = null;
        return drawn != null && drawn.equalsIgnoreCase(typed.trim()) ? null : "captcha-error";
    }

    /**
     * "Sends" a new 6-digit code to a phone: writes it to the log and keeps it. Returns false
     * when this purpose sent one to the phone less than SMS_INTERVAL_MS ago.
     */
    public static boolean sendSms(String phone, String purpose) {
        long now = Instant.now().toEpochMilli();
        Long last = State.smsSentAt.get(purpose + ":" + phone);
        if (last != null && now - last < SMS_INTERVAL_MS) return false;
        State.smsSentAt.put(purpose + ":" + phone, now);
        String code = String.format("%06d", State.RANDOM.nextInt(1_000_000));
        State.sms.put(phone, code);
        State.lastSms.put(phone, code);
        ShopServer.log("SMS code for " + phone + ": " + code);
        return true;
    }

    /** True when code is the valid SMS code of the phone; a matching code is used up. */
    public static boolean checkSms(String phone, String code) {
        if (code == null || !code.equals(State.sms.get(phone))) return false;
        State.sms.remove(phone);
        return true;
    }

    /** Logs the session of this request in as the user and sends its cookie. */
    public static void logIn(Req q, Map<String, Object> user) {
        q.session(true).userId = Json.i(user, "userId");
        q.sendCookie();
    }

    // ---- endpoints ----

    /** A PNG of 4 digits, the code kept in the (new if need be) session. */
    private static Object captchaShow(Req q) throws Exception {
        String code = String.format("%04d", State.RANDOM.nextInt(10_000));
        State.Session s = q.session(true);
        s.captcha = code;
        State.lastCaptcha = code;
        ShopServer.log("captcha " + code + " drawn for session " + s.id);
        return new ShopServer.Raw(drawDigits(code), "image/png");
    }

    private static Object login(Req q) {
        String name = q.s("userName"), pwd = q.s("userPwd");
        // The app sends num >= 2 and the captcha from its second failed try on.
        String r = name.isEmpty() ? "userName-null" : pwd.isEmpty() ? "userPwd-null"
                : q.i("num", 0) >= 2 ? checkCaptcha(q, q.p("captcha")) : null;
        if (r == null) {
            Map<String, Object> u = userByPhone(name);
            if (u == null || !pwd.equals(u.get("userPwd"))) {
                r = "userName-or-userPwd-error";
            } else {
                r = "login-success";
                u.put("clientId", q.p("clientId"));
                logIn(q, u);
            }
        }
        return Json.obj("login", r);
    }

    private static Object mobilesCaptcha(Req q) {
        String phone = q.s("userPhone");
        String r = isPhone(phone) ? checkCaptcha(q, q.p("captcha")) : "unqualified";
        if (r == null) r = sendSms(phone, "register") ? "verify-success" : "many-request";
        return Json.obj("verifyMobiles", r);
    }

    private static Object register(Req q) {
        String phone = q.s("userPhone"), code = q.s("mCaptcha"), pwd = q.s("userPwd");
        String r;
        if (phone.isEmpty()) r = "userPhone-null";
        else if (!isPhone(phone)) r = "unqualified";
        else if (code.isEmpty()) r = "mCaptcha-null";
        else if (pwd.isEmpty()) r = "userPwd-null";
        else if (userByPhone(phone) != null) r = "phone-unavailable";
        else if (pwd.length() < 6 || pwd.length() > 16) r = "add-fails";
        else if (!checkSms(phone, code)) r = "captcha-error";
        else {
            State.insert("users", "userId", "userPhone", phone, "userPwd", pwd,
                    "registerChannel", q.s("registerChannel"), "registerTime", State.now(), "myData", null);
            r = "add-success";
        }
        return Json.obj("adduser", r);
    }

    /** Name and picture of the logged-in user (asked for WeChat users): the profile's, else WeChat's. */
    private static Object queryUserName(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryUserName", "please-login");
        Map<String, Object> d = u.get("myData") == null ? Json.obj() : Json.map(u.get("myData"));
        String nick = d.containsKey("myNickname") ? Json.s(d, "myNickname") : Json.s(u, "nickname");
        String img = d.containsKey("myImages") ? Json.s(d, "myImages") : Json.s(u, "headimgurl");
        return Json.obj("userId", u.get("userId"), "myNickname", nick, "myImages", img);
    }

    /** The logged-in user's profile (bean PersonData); "new-register" until a profile was saved. */
    private static Object queryMyDataId(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryMyDataId", "please-login");
        if (u.get("myData") == null) return Json.obj("queryMyDataId", "new-register");
        Map<String, Object> d = Json.obj();
        d.putAll(Json.map(u.get("myData")));
        d.put("userId", u.get("userId"));
        return d;
    }

    // ---- the captcha's pixel digits, 3x5 each ----

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private static byte[] drawDigits(String code) throws Exception {
        int scale = 5, w = 100, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, 0xF2F2E6);
        for (int i = 0; i < code.length(); i++) {
            String bits = DIGITS[code.charAt(i) - '0'];
            int x0 = 10 + i * 22, y0 = 7 + State.RANDOM.nextInt(4);
            for (int b = 0; b < 15; b++) {
                if (bits.charAt(b) != '1') continue;
                for (int dx = 0; dx < scale; dx++) for (int dy = 0; dy < scale; dy++) {
                    img.setRGB(x0 + (b % 3) * scale + dx, y0 + (b / 3) * scale + dy, 0x203A80);
                }
            }
        }
        for (int n = 0; n < 120; n++) img.setRGB(State.RANDOM.nextInt(w), State.RANDOM.nextInt(h), 0x909090);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
