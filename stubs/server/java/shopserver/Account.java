// Part of the stand-in for the shop's back-end server: accounts. The captcha image (its code kept
// in the session), SMS codes (the code "sent" is written to the log), register, login with the
// JSESSIONID session, forgotten password, changing password and phone, log out, the profile the
// Mine tab reads and edits, and the shop's side of WeChat login (a user found by its openid).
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
        ShopServer.route("/user/phoneImgCaptcha",
                q -> Json.obj("phoneImgCaptcha", checkCaptcha(q, q.p("captcha")) == null ? "success" : "captcha-error"));
        ShopServer.route("/user/passCaptcha", Account::passCaptcha);
        ShopServer.route("/user/resetPwd", Account::resetPwd);
        ShopServer.route("/user/updatePwdCaptcha", q -> ownPhoneSms(q, "updatePwdCaptcha", q.s("userPhone")));
        ShopServer.route("/user/updatePwdNext", q -> checkOwnPhone(q, "updatePwdNext", q.s("captcha"), "please-login"));
        ShopServer.route("/user/updatePwdPhone", Account::updatePwd);
        ShopServer.route("/user/oldPhoneCaptcha", q -> ownPhoneSms(q, "oldPhoneCaptcha", q.s("oldPhone")));
        ShopServer.route("/user/oldPhoneNext", q -> checkOwnPhone(q, "oldPhoneNext", q.s("oldCaptcha"), "fails"));
        ShopServer.route("/user/newPhoneCaptcha", Account::newPhoneCaptcha);
        ShopServer.route("/user/newPhoneNext", Account::newPhoneNext);
        ShopServer.route("/user/outLogin", Account::outLogin);
        ShopServer.route("/mydata/upload", q -> q.files.get("file") == null ? Json.obj("upload", "fails")
                : Json.obj("upload", "success", "myImages", State.saveUpload(q.files.get("file"))));
        ShopServer.route("/mydata/addJudgeMyLike", Account::addProfile);
        ShopServer.route("/mydata/updateJudgeMyLike", Account::updateProfile);
        ShopServer.route("/wechatOauth/phoneLogin", Account::wechatLogin);
        ShopServer.route("/wechatOauth/verifyPhone", Account::wechatVerifyPhone);
        ShopServer.route("/wechatOauth/bindingPhone",
                q -> Json.obj("bindingPhone", !isPhone(q.s("userPhone")) ? "unqualified"
                        : sendSms(q.s("userPhone"), "wechat") ? "send-success" : "send-fails"));
        ShopServer.route("/wechatOauth/bindingPhoneNext", Account::wechatBindPhone);
        ShopServer.route("/wechatOauth/setPass", Account::wechatSetPass);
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
        if (s == null) return "captcha-error";
        String drawn = s.captcha;
        s.captcha = null;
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
        return u == null ? Json.obj("queryUserName", "please-login") : names(u);
    }

    /** A user's id, name and picture as others see them (also on the user's reviews). */
    static Map<String, Object> names(Map<String, Object> u) {
        Map<String, Object> d = u.get("myData") == null ? Json.obj() : Json.map(u.get("myData"));
        String nick = d.containsKey("myNickname") ? Json.s(d, "myNickname") : Json.s(u, "nickname");
        String img = d.containsKey("myImages") ? Json.s(d, "myImages") : Json.s(u, "headimgurl");
        return Json.obj("userId", u.get("userId"), "myNickname", nick, "myImages", img, "userPhone", Json.s(u, "userPhone"));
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

    /** Forgotten password: sends a code to a registered phone (checked by resetPwd). */
    private static Object passCaptcha(Req q) {
        String phone = q.s("userPhone");
        if (!isPhone(phone)) return Json.obj("passCaptcha", "unqualified");
        if (userByPhone(phone) == null) return Json.obj("passCaptcha", "no-phone");
        if (!sendSms(phone, "reset")) return Json.obj("passCaptcha", "many-request");
        return Json.obj("passCaptcha", "success");
    }

    /** The new password of a phone, with the reset code sent to it. */
    private static Object resetPwd(Req q) {
        String phone = q.s("userPhone"), pwd = q.s("resetPwd");
        Map<String, Object> u = isPhone(phone) ? userByPhone(phone) : null;
        boolean ok = u != null && pwd.length() >= 6 && pwd.length() <= 16 && checkSms(phone, q.s("mCaptcha"));
        if (ok) u.put("userPwd", pwd);
        return Json.obj("resetPwd", ok ? "reset-success" : "reset-fails");
    }

    /** Sends a code to the logged-in user's own phone (which the app names). */
    private static Object ownPhoneSms(Req q, String key, String phone) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj(key, "please-login");
        if (!phone.equals(u.get("userPhone"))) return Json.obj(key, "unqualified");
        return Json.obj(key, sendSms(phone, key) ? "success" : "fails");
    }

    /** Checks the code sent to the user's own phone; a match lets this session take the next step (key). */
    private static Object checkOwnPhone(Req q, String key, String code, String noUser) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj(key, noUser);
        if (!checkSms(Json.s(u, "userPhone"), code)) return Json.obj(key, "captcha-error");
        q.session(false).attrs.put(key, true);
        return Json.obj(key, "success");
    }

    private static Object updatePwd(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("updatePwd", "please-login");
        String pwd = q.s("newPwd");
        if (pwd.length() < 6 || pwd.length() > 16 || q.session(false).attrs.remove("updatePwdNext") == null) {
            return Json.obj("updatePwd", "update-fails");
        }
        u.put("userPwd", pwd);
        return Json.obj("updatePwd", "update-success");
    }

    private static Object newPhoneCaptcha(Req q) {
        String phone = q.s("newPhone");
        String r = q.user() == null ? "please-login" : !isPhone(phone) ? "unqualified"
                : userByPhone(phone) != null ? "phone-exist" : sendSms(phone, "newPhone") ? "success" : "fails";
        return Json.obj("newPhoneCaptcha", r);
    }

    /** Moves the account to the new phone, once the old phone's code was checked in this session. */
    private static Object newPhoneNext(Req q) {
        Map<String, Object> u = q.user();
        String phone = q.s("newPhone");
        if (u == null) return Json.obj("newPhoneNext", "please-login");
        if (!q.session(false).attrs.containsKey("oldPhoneNext") || !isPhone(phone) || userByPhone(phone) != null) {
            return Json.obj("newPhoneNext", "fails");
        }
        if (!checkSms(phone, q.s("newCaptcha"))) return Json.obj("newPhoneNext", "captcha-error");
        q.session(false).attrs.remove("oldPhoneNext");
        u.put("userPhone", phone);
        return Json.obj("newPhoneNext", "success");
    }

    /** Ends the session's login, whoever (if anyone) it was. */
    private static Object outLogin(Req q) {
        if (q.session(false) != null) q.session(false).userId = 0;
        return Json.obj("outUser", "out-success");
    }

    private static final String[] PROFILE = {"myNickname", "mySex", "myBirth", "myImages", "realName",
            "currentAddress", "man", "woman", "shoes", "luggage", "jewelry"};

    /** Writes the profile fields the request has into the user's (new if need be) profile. */
    private static void saveProfile(Req q, Map<String, Object> u) {
        Map<String, Object> d = u.get("myData") == null ? Json.obj("myDataId", State.nextId("myData")) : Json.map(u.get("myData"));
        for (String k : PROFILE) if (q.p(k) != null) d.put(k, q.p(k));
        u.put("myData", d);
    }

    private static Object addProfile(Req q) {
        Map<String, Object> u = q.user();
        String r = u == null ? "please-login" : u.get("myData") != null ? "repeated" : "add-success";
        if (r.equals("add-success")) saveProfile(q, u);
        return Json.obj("addMyLikeProduct", r);
    }

    private static Object updateProfile(Req q) {
        Map<String, Object> u = q.user();
        if (u != null) saveProfile(q, u);
        return Json.obj("updateJudgeMyLike", u == null ? "please-login" : "update-success");
    }

    // ---- WeChat login: the shop's side ----

    /** Logs in the user of a WeChat openid, a new one (no phone yet) the first time. */
    private static Object wechatLogin(Req q) {
        String openId = q.s("openId");
        if (openId.isEmpty()) return Json.obj("phoneLogin", "fails");
        Map<String, Object> u = State.find("users", "openid", openId);
        if (u == null) {
            u = State.insert("users", "userId", "userPhone", "", "openid", openId, "unionid", q.s("unionid"),
                    "registerChannel", q.s("loginChannel"), "registerTime", State.now(), "myData", null);
        }
        u.put("nickname", q.s("nickname"));
        u.put("headimgurl", q.s("headUrl"));
        u.put("clientId", q.p("clientId"));
        logIn(q, u);
        return Json.obj("phoneLogin", "success", "sessionId", q.session(false).id);
    }

    /** A phone for the logged-in WeChat user: an account's phone takes the WeChat account in. */
    private static Object wechatVerifyPhone(Req q) {
        Map<String, Object> u = q.user(), owner = userByPhone(q.s("userPhone"));
        String r = u == null ? "please-login" : !isPhone(q.s("userPhone")) ? "unqualified"
                : !Json.s(u, "userPhone").isEmpty() ? "wxphone-exists" : owner == null ? "phone-unexists" : "phone-exists";
        if (r.equals("phone-exists")) {
            for (String k : new String[]{"openid", "unionid", "nickname", "headimgurl"}) owner.put(k, u.get(k));
            State.table("users").remove(u);
            q.session(false).userId = Json.i(owner, "userId");
        }
        return Json.obj("verifyPhone", r);
    }

    private static Object wechatBindPhone(Req q) {
        Map<String, Object> u = q.user();
        String phone = q.s("userPhone");
        if (u == null || !Json.s(u, "userPhone").isEmpty() || !isPhone(phone) || userByPhone(phone) != null) {
            return Json.obj("bindingPhoneNext", "fails");
        }
        if (!checkSms(phone, q.s("captcha"))) return Json.obj("bindingPhoneNext", "captcha-error");
        u.put("userPhone", phone);
        return Json.obj("bindingPhoneNext", "success");
    }

    private static Object wechatSetPass(Req q) {
        Map<String, Object> u = q.user();
        String pwd = q.s("userPwd");
        boolean ok = u != null && q.s("userPhone").equals(u.get("userPhone")) && pwd.length() >= 6 && pwd.length() <= 16;
        if (ok) u.put("userPwd", pwd);
        return Json.obj("setPass", ok ? "set-success" : "set-fails");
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
