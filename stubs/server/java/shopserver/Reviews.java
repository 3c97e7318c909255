// Part of the stand-in for the shop's back-end server: product reviews, table "reviews" (reviewId,
// productNo and the fields of bean AllEvalute, all text: myNickname, myImages, wholeGrade, myidea,
// eimagesPath, eimagesTwo..eimagesFive, sku1-3, orderTime, evaluateData), starting from the data
// file's "reviews", oldest first.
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
