package com.seltanix.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * For tests and the launcher: the shop server stand-in, and the app's requests, which answer on
 * other threads and call back on the main looper.
 */
public final class Shop {

    private Shop() {
    }

    /**
     * Starts the server stand-in once per JVM. It is loaded by the system class loader, outside
     * Robolectric's sandbox, so that every sandbox talks to the one server.
     */
    public static void start() {
        call("ShopServer", "startOnce");
    }

    /** The SMS code the server last wrote to its log for this phone. */
    public static String smsCode(String phone) {
        return (String) call("ShopServer", "lastSmsCode", phone);
    }

    /** The code of the captcha image the server last drew. */
    public static String captcha() {
        return (String) call("ShopServer", "lastCaptcha");
    }

    /**
     * A shopper with an account on the server (registered with the image captcha and SMS code the
     * first time), logged in and left as LoginActivity leaves a login: name and session in the
     * "usrInfo" preferences. Returns the session id.
     */
    public static String signIn(Context context, String phone, String password) {
        String[] session = {null};
        post("captcha/captchaShow", session);
        if (post("user/mobilesCaptcha", session, "userPhone", phone, "captcha", captcha()).contains("verify-success")) {
            post("user/register", session, "userPhone", phone, "mCaptcha", smsCode(phone), "userPwd", password);
        }
        String login = post("user/login", session, "userName", phone, "userPwd", password, "num", "0",
                "loginChannel", "2");
        if (!login.contains("login-success")) {
            throw new IllegalStateException(login);
        }
        context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit().putString("userName", phone)
                .putString("JSESSIONID", session[0]).putInt("loginflag", 0).commit();
        return session[0];
    }

    /** A form POST to the shop server on the session given (kept up to date from Set-Cookie). */
    public static String post(String path, String[] session, String... form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://www.shop.example/" + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            if (session[0] != null) {
                http.setRequestProperty("Cookie", "JSESSIONID=" + session[0]);
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String cookie = http.getHeaderField("Set-Cookie");
            if (cookie != null && cookie.startsWith("JSESSIONID=")) {
                session[0] = cookie.substring("JSESSIONID=".length()).split(";")[0];
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                in.transferTo(text);
            }
            return text.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The orders the server keeps for the user of a session, as it keeps them (maps). */
    public static List<Map<String, Object>> orders(String session) {
        try {
            Class<?> state = Class.forName("shopserver.State", true, ClassLoader.getSystemClassLoader());
            Object s = ((Map<?, ?>) state.getField("sessions").get(null)).get(session);
            Object userId = s.getClass().getField("userId").get(s);
            List<Map<String, Object>> orders = new java.util.ArrayList<>();
            for (Object o : (List<?>) state.getMethod("table", String.class).invoke(null, "orders")) {
                if (userId.equals(((Map<?, ?>) o).get("userId"))) {
                    orders.add((Map<String, Object>) o);
                }
            }
            return orders;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A step of the shop's seller or courier, which the app has no screen for (shopserver.Orders):
     * "ship" orderNo, courier, waybillNo; "scan" waybillNo, site, description; on an after-sales
     * request (shopserver.AfterSales): "approve", "receive", "refund" rgoodsNo; "refuse" rgoodsNo, reason.
     */
    public static void seller(String step, String... args) {
        call(List.of("approve", "refuse", "receive", "refund").contains(step) ? "AfterSales" : "Orders", step, args);
    }

    /**
     * An order of one item bought at once, or a reservation (book), made with the calls the product
     * page and checkout make; returns its payment number (a reservation's: its deposit's).
     */
    public static String order(String[] s, String productNo, String sku1, String sku2, int quantity, boolean book) {
        if (post("order/queryPlaceOrderId", s).contains("fill-single")) {
            post("porder/addPlaceOrder", s, "consigneeName", "赵六", "receivingAddress", "北京市,北京市,海淀区",
                    "detailAddress", "学院路1号", "cellPhone", "13800000006", "status", "1", "email", "");
        }
        String place = post("order/queryPlaceOrderId", s).replaceAll(".*\"placeOrderId\":(\\d+).*", "$1");
        post("immedbuy/queryImmediateBuy", s, "productNo", productNo, "sku1", sku1, "sku2", sku2, "quantity", "" + quantity);
        String time = post("experience/expectTime", s).replaceAll(".*\\[\"([^\"]*)\".*", "$1");
        return post(book ? "experience/addOrder" : "order/addOrderDispose", s, "placeOrderId", place, "sellerId", "1",
                "freight", "0", "isInvoice", "0", "itypeId", "0", "deposit", "1", "expectTime", time)
                .replaceAll(".*\"orderNo\":\"([^\"]*)\".*", "$1");
    }

    /** Pays what a payment number has due as the app does when Alipay answers paid: the server's signed order string handed back. */
    public static void pay(String[] s, String no) {
        String info = post("payment/appPay", s, "out_trade_no", no, "subject", "商城订单", "body", "商城订单");
        post("payment/verifySign", s, "resultInfo", info.replaceAll(".*\"orderString\":\"([^\"]*)\".*", "$1"));
    }

    private static Object call(String cls, String method, String... args) {
        try {
            Class<?> server = Class.forName("shopserver." + cls, true, ClassLoader.getSystemClassLoader());
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after about thirty seconds (slow machines). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** A user's pull on a pull-to-refresh view, past its indicator: down to refresh, up to load more. */
    public static void pull(View pullView, boolean down) {
        long t = SystemClock.uptimeMillis();
        float[] ys = down ? new float[]{100, 140, 500} : new float[]{500, 460, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[Math.min(i, 2)], 0));
        }
    }

    /** The visible view tree of an activity's content: classes, ids and texts, one view a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.findViewById(android.R.id.content), "", out);
        return out.toString();
    }

    /** All visible texts of an activity's content, in order, separated by '|'. */
    public static String texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    /** All visible texts of a view and its children, in order, separated by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
