// Part of the stand-in for the shop's back-end server: payments' server side. The server signs
// what it issues (an Alipay order string, a WeChat prepay order) with its own key and takes an
// order as paid only from what it can check: an Alipay answer carrying an order string it signed
// for the amount due, or a WeChat prepay order that WeChat's side (/wxpay/pay, called by the
// WeChat app, in tests by the WeChat stand-in's payAnswer) was paid with the PayReq it signed.
package shopserver;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Payments {

    private Payments() {
    }

    public static final String PARTNER = "1900000109";
    private static final byte[] KEY = new byte[32];

    static {
        State.RANDOM.nextBytes(KEY);
    }

    static void register() {
        ShopServer.route("/payment/appPay", Payments::alipayOrder);
        ShopServer.route("/payment/verifySign", Payments::verifySign);
        ShopServer.route("/wechat/appPay", Payments::prepay);
        ShopServer.route("/wechat/queryOrderApi", Payments::queryOrderApi);
        ShopServer.route("/wxpay/pay", Payments::wechatPays);
    }

    static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** out_trade_no (an order or payment number): the signed order string for what it has due. */
    private static Object alipayOrder(Req q) throws Exception {
        List<Map<String, Object>> due = Orders.due(q.s("out_trade_no"));
        if (due.isEmpty()) return Json.obj("appPay", "order-null");
        String order = "out_trade_no=" + q.s("out_trade_no") + "&total_amount=" + money(Orders.amount(due))
                + "&subject=" + q.s("subject") + "&body=" + q.s("body") + "&timestamp=" + State.now();
        return Json.obj("orderString", order + "&sign=" + sign(order));
    }

    /** resultInfo, Alipay's result: paid when it is an order string signed here for the amount its number has due. */
    private static Object verifySign(Req q) throws Exception {
        String r = q.s("resultInfo");
        int at = r.lastIndexOf("&sign=");
        boolean ok = at > 0 && sign(r.substring(0, at)).equals(r.substring(at + 6));
        String no = ok ? r.replaceFirst("^out_trade_no=([^&]*)&.*", "$1") : "";
        List<Map<String, Object>> due = Orders.due(no);
        ok = ok && !due.isEmpty() && r.contains("&total_amount=" + money(Orders.amount(due)) + "&");
        if (ok) Orders.paid(due);
        return Json.obj("verifySign", ok ? "success" : "fails");
    }

    /** orderNo: a WeChat prepay order for what it has due, signed for the app's PayReq. */
    private static Object prepay(Req q) throws Exception {
        List<Map<String, Object>> due = Orders.due(q.s("orderNo"));
        if (due.isEmpty()) return Json.obj("appPay", "order-null");
        String id = "wx" + Long.toHexString(State.RANDOM.nextLong() & Long.MAX_VALUE);
        String nonce = Long.toHexString(State.RANDOM.nextLong() & Long.MAX_VALUE);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        State.insert("prepays", "prepayNo", "prepayid", id, "orderNo", q.s("orderNo"), "amount", Orders.amount(due));
        return Json.obj("appPay", Json.obj("partnerid", PARTNER, "prepayid", id, "package", "Sign=WXPay",
                "noncestr", nonce, "timeStamp", time, "sign", sign(PARTNER + id + nonce + time)));
    }

    /** WeChat's side: the WeChat app pays a prepay order with the PayReq's fields, their sign checked. */
    private static Object wechatPays(Req q) throws Exception {
        Map<String, Object> p = State.find("prepays", "prepayid", q.s("prepayid"));
        boolean ok = p != null && sign(q.s("partnerid") + q.s("prepayid") + q.s("noncestr") + q.s("timestamp")).equals(q.s("sign"));
        if (ok) p.put("paid", true);
        return Json.obj("return_code", ok ? "SUCCESS" : "FAIL");
    }

    /** orderNo: success once a prepay order of it was paid at WeChat for the amount it had due. */
    private static Object queryOrderApi(Req q) {
        String no = q.s("orderNo");
        boolean ok = false;
        for (Map<String, Object> p : State.table("prepays")) {
            if (!no.equals(p.get("orderNo")) || p.get("paid") == null) continue;
            List<Map<String, Object>> due = Orders.due(no);
            if (p.get("used") == null && !due.isEmpty() && Json.d(p, "amount") == Orders.amount(due)) {
                Orders.paid(due);
                p.put("used", true);
            }
            ok |= p.get("used") != null;
        }
        return Json.obj("queryOrderApi", ok ? "success" : "fails");
    }
}
