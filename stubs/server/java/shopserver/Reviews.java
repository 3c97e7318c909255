// Part of the stand-in for the shop's back-end server: product reviews, table "reviews" (reviewId,
// productNo and the fields of bean AllEvalute, all text: myNickname, myImages, wholeGrade, myidea,
// eimagesPath, eimagesTwo..eimagesFive, sku1-3, orderTime, evaluateData), starting from the data
// file's "reviews", oldest first. A shopper reviews a completed order: one review per product, and
// the four shop ratings kept on the order.
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Reviews {

    private Reviews() {
    }

    static final String[] FIELDS = {"myNickname", "myImages", "wholeGrade", "myidea", "eimagesPath", "eimagesTwo",
            "eimagesThree", "eimagesFour", "eimagesFive", "sku1", "sku2", "sku3", "orderTime", "evaluateData"};

    static void register() {
        for (Map<String, Object> r : State.records("reviews")) {
            Map<String, Object> row = State.insert("reviews", "reviewId", "productNo", r.get("productNo"));
            for (String f : FIELDS) row.put(f, Json.s(r, f));
        }
        ShopServer.route("/evaluate/queryEvaluate", Reviews::queryEvaluate);
        ShopServer.route("/evaluate/queryEvaluateOrderId", Reviews::toReview);
        ShopServer.route("/evaluate/upload", Reviews::upload);
        ShopServer.route("/evaluate/addEvaluate", Reviews::add);
    }

    /** The shop ratings of a review, 1 to 5 each, kept on the order. */
    static final String[] SHOP_RATINGS = {"describeMatch", "serviceAttitude", "deliverySpeed", "logisticsService"};

    /** A photo uploaded as part "file", for a review or an after-sales request. */
    static Object upload(Req q) {
        return q.files.get("file") == null ? Json.obj("upload", "fails")
                : Json.obj("upload", "success", "imagesPath", State.saveUpload(q.files.get("file")));
    }

    /** The user's order of orderId with its products; evaluateStatus 0 once reviewed. */
    private static Object toReview(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("evaluateOrder", "please-login");
        Map<String, Object> o = Orders.of(u, q.s("orderId"));
        return Json.obj("evaluateOrder", o == null ? List.of()
                : List.of(Json.obj("evaluateStatus", o.get("evaluateStatus"), "orderProduct", o.get("orderProduct"))));
    }

    /**
     * evaluateJson, the app's loose map text: orderId, the shop ratings and items, one per product of
     * the order (orderProductId, wholeGrade 1 to 5, myidea, eimagesPath..eimagesFive). The user's
     * completed order, not yet reviewed, gets one review per product and leaves "to review".
     */
    private static Object add(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("addEvaluate", "please-login");
        Map<String, Object> e = Orders.loose(q.s("evaluateJson"));
        Map<String, Object> o = Orders.of(u, Json.s(e, "orderId"));
        List<Object> items = Json.list(e.get("items"));
        boolean ok = o != null && Orders.matches(o, 4, 6) && Json.i(o, "evaluateStatus") != 0
                && items.size() == Json.list(o.get("orderProduct")).size();
        for (String k : SHOP_RATINGS) ok &= Json.i(e, k) >= 1 && Json.i(e, k) <= 5;
        for (Object i : items) {
            int grade = Json.i(Json.map(i), "wholeGrade");
            ok = ok && grade >= 1 && grade <= 5 && Orders.line(o, Json.i(Json.map(i), "orderProductId")) != null;
        }
        if (!ok) return Json.obj("addEvaluate", "add-fails");
        Map<String, Object> names = Account.names(u);
        for (Object i : items) {
            Map<String, Object> line = Orders.line(o, Json.i(Json.map(i), "orderProductId"));
            Map<String, Object> row = State.insert("reviews", "reviewId", "productNo", line.get("productNo"));
            for (String f : FIELDS) row.put(f, Json.s(Json.map(i), f));
            row.putAll(Json.obj("myNickname", names.get("myNickname"), "myImages", names.get("myImages"),
                    "sku1", Json.s(line, "sku1"), "sku2", Json.s(line, "sku2"), "sku3", Json.s(line, "sku3"),
                    "orderTime", o.get("orderTime"), "evaluateData", State.now()));
        }
        o.put("evaluateStatus", 0);
        for (String k : SHOP_RATINGS) o.put(k, Json.i(e, k));
        return Json.obj("addEvaluate", "add-success");
    }

    /** The reviews of a product (productNo) and their number. */
    private static Object queryEvaluate(Req q) {
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> r : State.table("reviews")) {
            if (!Json.s(r, "productNo").equals(q.s("productNo"))) continue;
            Map<String, Object> e = Json.obj();
            for (String f : FIELDS) e.put(f, Json.s(r, f));
            all.add(e);
        }
        return Json.obj("evaluateInfo", Json.obj("allEvaluate", all), "evaluateCount", Json.obj("allNum", all.size()));
    }
}
