// Part of the stand-in for the shop's back-end server: the logged-in user's favourite products,
// table "collects" (pcollectId, userId, productId).
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Favourites {

    private Favourites() {
    }

    static void register() {
        ShopServer.route("/pcollect/validateCollect", q -> answer(q, "validateCollect"));
        ShopServer.route("/pcollect/productCollect", q -> answer(q, "productCollect"));
        ShopServer.route("/pcollect/cancelProductCollect", q -> answer(q, "cancelProductCollect"));
        ShopServer.route("/pcollect/queryProductCollect", Favourites::query);
    }

    private static Map<String, Object> find(Map<String, Object> u, int productId) {
        for (Map<String, Object> c : State.of("collects", u)) {
            if (Json.i(c, "productId") == productId) return c;
        }
        return null;
    }

    /** Whether productId is a favourite, or makes it one, or makes it none, by the endpoint's name. */
    private static Object answer(Req q, String name) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj(name, "please-login");
        int id = q.i("productId", 0);
        Map<String, Object> c = find(u, id);
        String r;
        if (name.equals("validateCollect")) {
            r = c != null ? "collect-exist" : "collect-null";
        } else if (name.equals("productCollect")) {
            r = c != null ? "collect-exist" : Catalog.product(id) == null ? "collect-fails" : "collect-success";
            if (r.equals("collect-success")) State.insert("collects", "pcollectId", "userId", u.get("userId"), "productId", id);
        } else {
            r = c != null && State.table("collects").remove(c) ? "cancel-success" : "cancel-fails";
        }
        return Json.obj(name, r);
    }

    /** The favourites list (bean QueryProductCollect), newest first. */
    private static Object query(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryProductCollect", "please-login");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : State.of("collects", u)) {
            Map<String, Object> p = Catalog.product(Json.i(c, "productId"));
            out.add(0, Json.obj("pcollectId", c.get("pcollectId"), "productId", p.get("productId"),
                    "productName", p.get("productName"), "productNo", p.get("productNo"), "listImages", Catalog.image(p),
                    "price", p.get("price"), "ptypeId", p.get("ptypeId"), "clothingId", p.get("subId"),
                    "accessoryId", Json.i(p, "accessoryId"), "productStatus", 1, "stock", Catalog.stock(p),
                    "userId", u.get("userId")));
        }
        return Json.obj("queryProductCollect", out.isEmpty() ? "collect-null" : out);
    }
}
