// Part of the stand-in for the shop's back-end server: after-sales (return) requests, table
// "returns" (rgoodsId, rgoodsNo, userId, line: the order's product line, its shop and product as
// bean AfterSellGoods shows them, rgoodsNumber, rgoodsProblem, subImages: five upload paths or "",
// rgoodsAmount, rgoodsTime, rgoodsStatus, supplier, waybillNo, traces: strackeInfo, strackeTime).
// rgoodsStatus: 0 cancelled, 1 under review, 2 refused, 3 goods to be sent back, 4 goods received
// (refund due), 5 refunded. A completed order's product line may be returned up to its applyNum,
// which a request takes and a cancelled or refused one gives back. The seller's steps (approve,
// refuse, receive, refund), which the app has no screen for, are plain functions.
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AfterSales {

    private AfterSales() {
    }

    static void register() {
        ShopServer.route("/asserve/queryAfterSalesOrder", AfterSales::orders);
        ShopServer.route("/asserve/applyList", AfterSales::applyList);
        ShopServer.route("/asserve/upload", Reviews::upload);
        ShopServer.route("/asserve/addReturnGoods", AfterSales::add);
        ShopServer.route("/asserve/queryReturnGoods", AfterSales::list);
        ShopServer.route("/asserve/cancelReturnGoods", AfterSales::cancel);
        ShopServer.route("/asserve/queryReturnGoodsDetail", AfterSales::detail);
        ShopServer.route("/asserve/queryAfterSaleTracke", q -> {
            Map<String, Object> r = State.find("returns", "rgoodsNo", q.s("rgoodsNo"));
            return Json.obj("queryAfterSaleTracke", r == null ? "null" : r.get("traces"));
        });
        ShopServer.route("/asserve/addSupplier", AfterSales::addSupplier);
    }

    /** The user's completed orders, newest first, with the product lines that may still be returned. */
    private static Object orders(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("afterSalesOrder", "please-login");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> o : State.of("orders", u)) {
            if (Json.i(o, "afterStatus") != 1) continue;
            List<Object> lines = new ArrayList<>();
            for (Object p : Json.list(o.get("orderProduct"))) if (Json.i(Json.map(p), "applyNum") > 0) lines.add(p);
            l.add(0, Json.obj("orderId", o.get("orderId"), "orderNo", o.get("orderNo"), "orderTime", o.get("orderTime"),
                    "sellerShopName", o.get("sellerShopName"), "orderProduct", lines));
        }
        return l.isEmpty() ? Json.obj("afterSalesOrder", "order-null") : l;
    }

    /** The product line orderProductId of the user's order orderId, with what of it may be returned. */
    private static Object applyList(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("applyList", "please-login");
        Map<String, Object> o = Orders.of(u, q.s("orderId"));
        Map<String, Object> p = o == null ? null : Orders.line(o, q.i("orderProductId", 0));
        if (p == null) return Json.obj("applyList", "null");
        Map<String, Object> a = Json.obj("orderNo", o.get("orderNo"), "orderTime", o.get("orderTime"),
                "sellerShopName", o.get("sellerShopName"));
        for (String k : new String[]{"applyNum", "orderImages", "productName", "price", "quantity", "orderProductId", "productId"}) {
            a.put(k, p.get(k));
        }
        return Json.obj("applyList", List.of(a));
    }

    /**
     * A request for rgoodsNumber pieces (at most the line's applyNum) of the user's product line
     * orderProductId (of productId), with the problem text and up to five uploaded photos.
     */
    private static Object add(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("addReturnGoods", "please-login");
        int n = q.i("rgoodsNumber", 0);
        for (Map<String, Object> o : State.of("orders", u)) {
            Map<String, Object> p = Orders.line(o, q.i("orderProductId", 0));
            if (p == null || Json.i(p, "productId") != q.i("productId", 0) || Json.i(o, "afterStatus") != 1
                    || n < 1 || n > Json.i(p, "applyNum") || q.s("rgoodsProblem").trim().isEmpty()) continue;
            p.put("applyNum", Json.i(p, "applyNum") - n);
            List<Object> images = new ArrayList<>();
            for (String k : new String[]{"rgimagesPath", "rgimagesTwo", "rgimagesThree", "rgimagesFour", "rgimagesFive"}) {
                images.add(q.s(k));
            }
            Map<String, Object> r = State.insert("returns", "rgoodsId", "rgoodsNo", Orders.number(), "userId", u.get("userId"),
                    "line", p, "sellerShopName", o.get("sellerShopName"), "rgoodsNumber", n, "rgoodsProblem", q.s("rgoodsProblem"),
                    "subImages", images, "rgoodsAmount", Json.money(n * Json.d(p, "price")), "rgoodsTime", State.now(),
                    "supplier", "", "waybillNo", "", "traces", new ArrayList<>());
            for (String k : PRODUCT) r.put(k, p.get(k));
            track(r, 1, "售后申请已提交，等待商家审核");
            return Json.obj("addReturnGoods", "add-success");
        }
        return Json.obj("addReturnGoods", "add-fails");
    }

    /** What a request shows of its product. */
    private static final String[] PRODUCT = {"productName", "orderImages", "price", "sku1", "sku2", "sku3"};

    /** The user's requests, newest first (bean AfterSellGoods). */
    private static Object list(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("returnGoods", "please-login");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : State.of("returns", u)) {
            Map<String, Object> a = Json.obj();
            for (String k : new String[]{"rgoodsId", "rgoodsNo", "rgoodsTime", "rgoodsStatus", "rgoodsNumber", "rgoodsProblem", "sellerShopName"}) {
                a.put(k, r.get(k));
            }
            for (String k : PRODUCT) a.put(k, r.get(k));
            l.add(0, a);
        }
        return l.isEmpty() ? Json.obj("returnGoods", "null") : l;
    }

    /** The user's request rgoodsId, while under review, is cancelled. */
    private static Object cancel(Req q) {
        Map<String, Object> u = q.user(), r = State.find("returns", "rgoodsId", q.s("rgoodsId"));
        boolean ok = u != null && r != null && Json.i(r, "userId") == Json.i(u, "userId") && track(r, 1, 0, "售后申请已取消");
        if (ok) giveBack(r);
        return Json.obj("cancelReturnGoods", ok ? "cancel-success" : "cancel-fails");
    }

    /** A request by its number (bean SellDetalisInfo), for whoever has the number. */
    private static Object detail(Req q) {
        Map<String, Object> r = State.find("returns", "rgoodsNo", q.s("rgoodsNo"));
        if (r == null) return null;
        return Json.obj("returnGoodsInfo", Json.obj("rgoodsNo", r.get("rgoodsNo"), "rgoodsTime", r.get("rgoodsTime"),
                "rgoodsProblem", r.get("rgoodsProblem"), "sellerShopName", r.get("sellerShopName"),
                "rgoodsStatus", r.get("rgoodsStatus")), "subImages", r.get("subImages"));
    }

    /** The courier (supplier) and waybill the user sent the goods of request rgoodsNo back with, once. */
    private static Object addSupplier(Req q) {
        Map<String, Object> u = q.user(), r = State.find("returns", "rgoodsNo", q.s("rgoodsNo"));
        if (u == null) return Json.obj("applyList", "please-login"); // the key the app reads here
        boolean ok = r != null && Json.i(r, "userId") == Json.i(u, "userId") && Json.i(r, "rgoodsStatus") == 3
                && Json.s(r, "waybillNo").isEmpty() && !q.s("supplier").isEmpty() && !q.s("waybillNo").isEmpty();
        if (ok) {
            r.putAll(Json.obj("supplier", q.s("supplier"), "waybillNo", q.s("waybillNo")));
            track(r, 3, "售后商品已寄还，" + q.s("supplier") + " " + q.s("waybillNo"));
        }
        return Json.obj("addSupplier", ok ? "add-success" : "add-fails");
    }

    private static void giveBack(Map<String, Object> r) {
        Map<String, Object> p = Json.map(r.get("line"));
        p.put("applyNum", Json.i(p, "applyNum") + Json.i(r, "rgoodsNumber"));
    }

    /** Puts a request in a status, with its progress entry. */
    private static void track(Map<String, Object> r, int status, String info) {
        Json.list(r.get("traces")).add(Json.obj("strackeInfo", info, "strackeTime", State.now()));
        r.put("rgoodsStatus", status);
    }

    /** Moves a request from status from to status to with a progress entry; false when it is not in status from. */
    private static boolean track(Map<String, Object> r, int from, int to, String info) {
        if (Json.i(r, "rgoodsStatus") != from) return false;
        track(r, to, info);
        return true;
    }

    /** A seller's step on request rgoodsNo, from the status it must be in. */
    private static Map<String, Object> step(String rgoodsNo, int from, int to, String info) {
        Map<String, Object> r = State.find("returns", "rgoodsNo", rgoodsNo);
        if (r == null || !track(r, from, to, info)) throw new IllegalStateException("not in status " + from + ": " + rgoodsNo);
        return r;
    }

    /** The seller approves a request under review: the goods are to be sent back. */
    public static void approve(String rgoodsNo) {
        synchronized (State.LOCK) {
            step(rgoodsNo, 1, 3, "商家已同意，请寄回商品");
        }
    }

    /** The seller refuses a request under review; its pieces may be asked for again. */
    public static void refuse(String rgoodsNo, String reason) {
        synchronized (State.LOCK) {
            giveBack(step(rgoodsNo, 1, 2, "商家未通过审核：" + reason));
        }
    }

    /** The seller received the goods sent back: the refund is due. */
    public static void receive(String rgoodsNo) {
        synchronized (State.LOCK) {
            step(rgoodsNo, 3, 4, "商家已收到退回的商品，等待退款");
        }
    }

    /** The seller refunds the request's amount: done. */
    public static void refund(String rgoodsNo) {
        synchronized (State.LOCK) {
            Map<String, Object> r = State.find("returns", "rgoodsNo", rgoodsNo);
            double amount = r == null ? 0 : Json.d(r, "rgoodsAmount");
            step(rgoodsNo, 4, 5, String.format(Locale.ROOT, "退款已完成：￥%.2f", amount));
        }
    }
}
