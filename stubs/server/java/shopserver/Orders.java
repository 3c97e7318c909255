// Part of the stand-in for the shop's back-end server: orders, table "orders" (orderId, userId,
// orderStatus, bookStatus, evaluateStatus and the fields of beans OrderInfo and Order, its address
// under "orderAddress", distributionWay and freight for OrderWay, its products under "orderProduct").
// A regular order (bookStatus 0) has its state in orderStatus: 0 cancelled, 1 to pay, 2 to ship,
// 3 to receive, 4 completed; a reservation (bookStatus != 0) has it in bookStatus: 1 cancelled,
// 2 deposit due, 3 to ship, 4 balance due, 5 abandoned, 6 completed. An order is one shop's goods;
// a cart order of several shops is paid as one under "payNo", a reservation's deposit under
// "morderNo". Submitting checks out the buy-now choice or cart lines. The shopper's lists, details
// and actions follow; the seller's and courier's steps (ship, scan), which the app has no screen
// for, are plain functions. A completed order's products may be returned (applyNum, AfterSales).
// Table "waybills" (ecodeName, waybillNo, traces: scanSite, scanDate, desc).
package shopserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Orders {

    private Orders() {
    }

    static void register() {
        ShopServer.route("/order/queryOrderStatusCount", Orders::statusCount);
        ShopServer.route("/order/freightSum", Orders::freightSum);
        ShopServer.route("/order/addOrderDispose", q -> addBuyNow(q, false));
        ShopServer.route("/experience/addOrder", q -> addBuyNow(q, true));
        ShopServer.route("/order/addCartOrderDispose", Orders::addCartOrder);
        ShopServer.route("/experience/expectTime", q -> Json.obj("expectTime", expectTimes()));
        ShopServer.route("/order/queryOrderPage", q -> page(q, true));
        ShopServer.route("/order/queryOrderStatusPage", q -> page(q, false));
        ShopServer.route("/order/queryOrderDetail", Orders::detail);
        ShopServer.route("/experience/queryOrderDetail", Orders::detail);
        ShopServer.route("/order/cancelOrder", q -> Json.obj("cancelOrder",
                cancel(State.find("orders", "orderNo", q.s("orderNo")), false) ? "cancel-success" : "cancel-fails"));
        ShopServer.route("/experience/cancelBook", q -> Json.obj("cancelBook",
                cancel(State.find("orders", "orderId", q.s("orderId")), true) ? "success" : "fails"));
        ShopServer.route("/order/completeOrder", q -> Json.obj("completeOrder",
                move(State.find("orders", "orderNo", q.s("orderNo")), false, 3, 4) ? "complete-success" : "complete-fails"));
        ShopServer.route("/experience/abandonBuy", q -> Json.obj("abandonBuy",
                move(State.find("orders", "orderId", q.s("orderId")), true, 4, 5) ? "success" : "fails"));
        ShopServer.route("/order/deleteOrder", Orders::delete);
    }

    /** The user's order of this orderId, or null. */
    static Map<String, Object> of(Map<String, Object> u, String orderId) {
        Map<String, Object> o = State.find("orders", "orderId", orderId);
        return o != null && Json.i(o, "userId") == Json.i(u, "userId") ? o : null;
    }

    /** The product line of an order with this orderProductId, or null. */
    static Map<String, Object> line(Map<String, Object> o, int orderProductId) {
        for (Object p : Json.list(o.get("orderProduct"))) {
            if (Json.i(Json.map(p), "orderProductId") == orderProductId) return Json.map(p);
        }
        return null;
    }

    /** Orders of a list page. */
    static final int PAGE = 5;

    /** A reservation's deposit and its courier's freight. */
    public static final double DEPOSIT = 1, RUNNER_FREIGHT = 20;

    /** The app's text form of a map ({items:[{quantity:2, productId:3}], placeOrderId:5}) read as JSON. */
    static Map<String, Object> loose(String text) {
        return Json.map(Json.parse(text.replaceAll("([{,]\\s*)(\\w+):", "$1\"$2\":")));
    }

    /** Freight of one shop's goods (productId, quantity): the shop's "freight", none from "freeOver" on (list prices). */
    static double freight(int sellerId, List<Object> goods) {
        double sum = 0;
        for (Object o : goods) sum += Json.d(Catalog.product(Json.i(Json.map(o), "productId")), "price") * Json.i(Json.map(o), "quantity");
        for (Map<String, Object> shop : State.records("shops")) {
            if (Json.i(shop, "sellerId") == sellerId) return sum >= Json.d(shop, "freeOver") ? 0 : Json.d(shop, "freight");
        }
        return 0;
    }

    /** A new payment number, e.g. 202405011345000007 (an order number begins with 1, a reservation's with 2). */
    static String number() {
        return State.now().replaceAll("\\D", "") + String.format("%04d", State.nextId("numbers"));
    }

    /** The delivery times a reservation may choose: the next three days, morning or afternoon. */
    static List<String> expectTimes() {
        List<String> l = new ArrayList<>();
        for (int d = 1; d <= 3; d++) {
            l.add(LocalDate.now().plusDays(d) + " 09:00-12:00");
            l.add(LocalDate.now().plusDays(d) + " 14:00-18:00");
        }
        return l;
    }

    /** The orders a payment number pays now: to pay (orderNo or payNo), a deposit due (morderNo) or a balance due (orderNo). */
    public static List<Map<String, Object>> due(String no) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : State.table("orders")) {
            int book = Json.i(o, "bookStatus");
            if (book == 0 ? Json.i(o, "orderStatus") == 1 && (no.equals(o.get("orderNo")) || no.equals(o.get("payNo")))
                    : book == 2 ? no.equals(o.get("morderNo")) : book == 4 && no.equals(o.get("orderNo"))) l.add(o);
        }
        return l;
    }

    public static double amount(List<Map<String, Object>> due) {
        double sum = 0;
        for (Map<String, Object> o : due) sum += Json.d(o, Json.i(o, "bookStatus") == 2 ? "deposit" : "sumPayable");
        return Json.money(sum);
    }

    /** The orders' payment arrived: to ship, or a reservation's deposit paid, or its balance paid (completed). */
    public static void paid(List<Map<String, Object>> due) {
        for (Map<String, Object> o : due) {
            int book = Json.i(o, "bookStatus");
            if (book == 0) o.put("orderStatus", 2);
            else if (book == 2) o.putAll(Json.obj("bookStatus", 3, "prepayTime", State.now()));
            else {
                o.put("bookStatus", 6);
                completed(o);
            }
        }
    }

    /** freightJson: one entry per shop ({sellerId, goods}), answered in the same order. */
    private static Object freightSum(Req q) {
        List<Object> l = new ArrayList<>();
        for (Object item : Json.list(loose(q.s("freightJson")).get("items"))) {
            l.add(Json.obj("goods", freight(Json.i(Json.map(item), "sellerId"), Json.list(Json.map(item).get("goods")))));
        }
        return Json.obj("freightSum", l);
    }

    /**
     * Orders one shop's lines (maps with productId, sku1-3, quantity) to the address, taking them
     * from stock; expectTime is null for a regular order.
     */
    private static Map<String, Object> order(Map<String, Object> u, Map<String, Object> place, int sellerId,
                                             List<Map<String, Object>> lines, String expectTime) {
        boolean book = expectTime != null;
        List<Object> products = new ArrayList<>(), goods = new ArrayList<>();
        double total = 0;
        int pieces = 0;
        for (Map<String, Object> l : lines) {
            Map<String, Object> p = Catalog.product(Json.i(l, "productId"));
            String s1 = Json.s(l, "sku1"), s2 = Json.s(l, "sku2"), s3 = Json.s(l, "sku3");
            int n = Json.i(l, "quantity");
            double price = Catalog.price(p, s1, s2, s3);
            Catalog.take(p, n, s1, s2, s3);
            total += price * n;
            pieces += n;
            goods.add(Json.obj("productId", p.get("productId"), "quantity", n));
            products.add(Json.obj("orderProductId", State.nextId("orderProducts"), "productId", p.get("productId"),
                    "productNo", p.get("productNo"), "productName", p.get("productName"), "orderImages", Catalog.image(p),
                    "price", price, "quantity", n, "sku1", s1, "sku2", s2, "sku3", s3, "applyNum", 0, "ptypeId", p.get("ptypeId"),
                    "clothingId", p.get("subId"), "accessoryId", Json.i(p, "accessoryId"), "sellerShopName", Catalog.shopName(sellerId)));
        }
        double freight = book ? RUNNER_FREIGHT : freight(sellerId, goods), deposit = book ? DEPOSIT : 0;
        total = Json.money(total);
        String no = (book ? "2" : "1") + number(); // the app tells a reservation by its number's "2"
        return State.insert("orders", "orderId", "userId", u.get("userId"), "orderNo", no, "payNo", no,
                "morderNo", book ? number() : "", "sellerId", sellerId, "sellerShopName", Catalog.shopName(sellerId),
                "orderTime", State.now(), "orderStatus", 1, "bookStatus", book ? 2 : 0, "evaluateStatus", 1, "afterStatus", -1,
                "totalSum", total, "freight", freight, "deposit", deposit, "reduceCost", 0.0,
                "sumPayable", Json.money(total + freight - deposit), "realSum", Json.money(total + freight), "orderNumber", pieces,
                "expectTime", book ? expectTime : "", "prepayTime", "", "ecodeName", "", "waybillNo", "",
                "distributionWay", book ? "嗖嗖跑腿" : "普通快递", "orderAddress", new LinkedHashMap<>(place), "orderProduct", products);
    }

    /** The buy-now choice of the session (BuyNow), as an order or, book, a reservation at expectTime. */
    private static Object addBuyNow(Req q, boolean book) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("addOrder", "please-login");
        Map<String, Object> buy = Json.map(q.session(false).attrs.get("immediateBuy"));
        Map<String, Object> place = Addresses.of(u, q.i("placeOrderId", 0));
        Map<String, Object> p = buy == null ? null : Catalog.product(Json.i(buy, "productId"));
        String r = p == null ? "buy-null" : place == null ? "place-null"
                : book && (Json.i(p, "experience") != 1 || !expectTimes().contains(q.s("expectTime"))) ? "book-fails"
                : Catalog.stock(p, Json.s(buy, "sku1"), Json.s(buy, "sku2"), Json.s(buy, "sku3")) < Json.i(buy, "quantity") ? "stock-less" : null;
        if (r != null) return Json.obj("addOrder", r);
        q.session(false).attrs.remove("immediateBuy");
        Map<String, Object> o = order(u, place, Json.i(p, "sellerId"), List.of(buy), book ? q.s("expectTime") : null);
        return Json.obj("addOrder", "add-success", "orderNo", o.get(book ? "morderNo" : "orderNo"));
    }

    /** orderJson's items name the user's cart lines (cartId); one order per shop, the lines leave the cart. */
    private static Object addCartOrder(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("addCartOrder", "please-login");
        Map<String, Object> json = loose(q.s("orderJson"));
        Map<String, Object> place = Addresses.of(u, Json.i(json, "placeOrderId"));
        Map<Integer, List<Map<String, Object>>> byShop = new LinkedHashMap<>();
        for (Object item : Json.list(json.get("items"))) {
            Map<String, Object> c = State.find("cart", "cartId", Json.i(Json.map(item), "cartId"));
            if (c == null || Json.i(c, "userId") != Json.i(u, "userId")) return Json.obj("addCartOrder", "cart-null");
            Map<String, Object> p = Catalog.product(Json.i(c, "productId"));
            if (Catalog.stock(p, Json.s(c, "sku1"), Json.s(c, "sku2"), Json.s(c, "sku3")) < Json.i(c, "quantity")) {
                return Json.obj("addCartOrder", "stock-less");
            }
            byShop.computeIfAbsent(Json.i(p, "sellerId"), k -> new ArrayList<>()).add(c);
        }
        if (place == null || byShop.isEmpty()) return Json.obj("addCartOrder", "place-null");
        String payNo = byShop.size() > 1 ? number() : null;
        for (Map.Entry<Integer, List<Map<String, Object>>> e : byShop.entrySet()) {
            Map<String, Object> o = order(u, place, e.getKey(), e.getValue(), null);
            if (payNo == null) payNo = Json.s(o, "orderNo");
            o.put("payNo", payNo);
            State.table("cart").removeAll(e.getValue());
        }
        return Json.obj("addCartOrder", "add-success", "orderNo", payNo);
    }

    /**
     * Whether an order is in the list the app asks for with this pair (orderStatus for regular
     * orders, bookStatus for reservations), e.g. (1, 2) "to pay", (4, 6) "completed".
     */
    public static boolean matches(Map<String, Object> o, int orderStatus, int bookStatus) {
        int book = Json.i(o, "bookStatus");
        return book == 0 ? Json.i(o, "orderStatus") == orderStatus : book == bookStatus;
    }

    private static int count(Map<String, Object> user, int orderStatus, int bookStatus, boolean toReview) {
        int n = 0;
        for (Map<String, Object> o : State.of("orders", user)) {
            if (matches(o, orderStatus, bookStatus) && (!toReview || Json.i(o, "evaluateStatus") != 0)) n++;
        }
        return n;
    }

    /** The Mine tab's badges (bean OrderStateCount); evaluateStatus 0 means already reviewed. */
    private static Object statusCount(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryOrderStatusCount", "please-login");
        return Json.obj("dealPayment", count(u, 1, 2, false), "dealDelivery", count(u, 2, 3, false),
                "dealReceiving", count(u, 3, 4, false), "dealEvaluate", count(u, 4, 6, true));
    }

    /** Moves an order (a reservation: book) in state from to state to; false when it is not in state from. */
    static boolean move(Map<String, Object> o, boolean book, int from, int to) {
        boolean ok = o != null && (Json.i(o, "bookStatus") != 0) == book && Json.i(o, book ? "bookStatus" : "orderStatus") == from;
        if (ok) o.put(book ? "bookStatus" : "orderStatus", to);
        if (ok && to == 4 && !book) completed(o);
        return ok;
    }

    /** A completed order is open for after-sales (afterStatus 1): each product's whole quantity (applyNum). */
    static void completed(Map<String, Object> o) {
        o.put("afterStatus", 1);
        for (Object p : Json.list(o.get("orderProduct"))) Json.map(p).put("applyNum", Json.i(Json.map(p), "quantity"));
    }

    /** Cancels an order not yet paid (a reservation whose deposit is due); its goods go back to stock. */
    private static boolean cancel(Map<String, Object> o, boolean book) {
        if (!move(o, book, book ? 2 : 1, book ? 1 : 0)) return false;
        for (Object x : Json.list(o.get("orderProduct"))) {
            Map<String, Object> p = Json.map(x);
            Catalog.take(Catalog.product(Json.i(p, "productId")), -Json.i(p, "quantity"), Json.s(p, "sku1"), Json.s(p, "sku2"), Json.s(p, "sku3"));
        }
        return true;
    }

    /** orderId: a closed order (cancelled, abandoned or completed) leaves the shopper's orders. */
    private static Object delete(Req q) {
        Map<String, Object> o = State.find("orders", "orderId", q.s("orderId"));
        boolean ok = o != null && (matches(o, 0, 1) || matches(o, 4, 6) || matches(o, -1, 5));
        if (ok) State.table("orders").remove(o);
        return Json.obj("deleteOrder", ok ? "delete-success" : "delete-fails");
    }

    private static Map<String, Object> pick(Map<String, Object> o, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, o.get(k));
        return m;
    }

    /**
     * Page pageNo (from 1) of the user's orders, newest first: all of them, or those in the list
     * of orderStatus and bookStatus (-1 when not sent), with isEvaluate 1 only those to review.
     */
    private static Object page(Req q, boolean all) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryOrder", "please-login");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> o : State.of("orders", u)) {
            if (!all && !matches(o, q.i("orderStatus", -1), q.i("bookStatus", -1))
                    || q.s("isEvaluate").equals("1") && Json.i(o, "evaluateStatus") == 0) continue;
            Map<String, Object> info = pick(o, "orderId", "orderNo", "morderNo", "sellerShopName", "orderTime", "realSum",
                    "ecodeName", "waybillNo", "sumPayable", "freight", "deposit", "bookStatus", "orderStatus", "evaluateStatus");
            info.put("realSum", String.format(Locale.ROOT, "%.2f", Json.d(o, "realSum")));
            l.add(0, Json.obj("orderInfo", List.of(info), "orderProduct", o.get("orderProduct")));
        }
        if (l.isEmpty()) return Json.obj("queryOrder", "order-null");
        int from = Math.min(l.size(), (q.i("pageNo", 1) - 1) * PAGE);
        return Json.obj("queryOrder", l.subList(from, Math.min(l.size(), from + PAGE)),
                "pageInfo", Json.obj("pageCount", (l.size() + PAGE - 1) / PAGE));
    }

    /**
     * The user's order of orderId (from a push message: orderNo) with its address, products and
     * delivery, and the tracking of the waybill the app names (expresscode, billno), or "no-express".
     */
    private static Object detail(Req q) {
        Map<String, Object> u = q.user(), w = null;
        Map<String, Object> o = q.p("orderNo") != null ? State.find("orders", "orderNo", q.s("orderNo"))
                : State.find("orders", "orderId", q.s("orderId"));
        if (u == null || o == null || Json.i(o, "userId") != Json.i(u, "userId")) return null;
        for (Map<String, Object> b : State.table("waybills")) {
            if (b.get("ecodeName").equals(q.s("expresscode")) && b.get("waybillNo").equals(q.s("billno"))) w = b;
        }
        return Json.obj("express", w == null ? "no-express" : Json.obj("data", List.of(Json.obj("billCode", w.get("waybillNo"),
                "traces", w.get("traces")))), "myOrder", pick(o, "orderId", "orderNo", "orderTime", "sellerShopName", "orderStatus",
                "bookStatus", "afterStatus", "orderNumber", "totalSum", "sumPayable", "realSum", "freight", "deposit", "reduceCost",
                "morderNo", "prepayTime", "expectTime"), "orderAddress", pick(Json.map(o.get("orderAddress")), "consigneeName",
                "cellPhone", "receivingAddress", "detailAddress"), "orderProduct", o.get("orderProduct"),
                "orderWay", pick(o, "distributionWay", "freight"));
    }

    /** The seller hands an order to be shipped (a reservation's once its deposit is paid) to a courier under a waybill. */
    public static void ship(String orderNo, String courier, String waybillNo) {
        synchronized (State.LOCK) {
            Map<String, Object> o = State.find("orders", "orderNo", orderNo);
            boolean book = Json.i(o, "bookStatus") != 0;
            if (!move(o, book, book ? 3 : 2, book ? 4 : 3)) throw new IllegalStateException("not to be shipped: " + orderNo);
            o.putAll(Json.obj("ecodeName", courier, "waybillNo", waybillNo));
            State.insert("waybills", "waybillId", "ecodeName", courier, "waybillNo", waybillNo, "traces", new ArrayList<>());
        }
    }

    /** The courier scans a waybill at a site: one more tracking event. */
    public static void scan(String waybillNo, String site, String desc) {
        synchronized (State.LOCK) {
            Json.list(State.find("waybills", "waybillNo", waybillNo).get("traces")).add(Json.obj("scanSite", site,
                    "scanDate", State.now(), "desc", desc));
        }
    }
}
