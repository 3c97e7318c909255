// Part of the stand-in for the shop's back-end server: the logged-in user's delivery addresses,
// table "places" (placeOrderId, userId, consigneeName, cellPhone, receivingAddress, detailAddress,
// status: 1 the default one, email).
package shopserver;

import java.util.Map;

public final class Addresses {

    private Addresses() {
    }

    /** Most addresses a user may keep. */
    public static final int MAX = 20;

    static void register() {
        ShopServer.route("/order/queryPlaceOrderId", Addresses::query);
        ShopServer.route("/porder/addPlaceOrder", q -> save(q, "addPlaceOrder"));
        ShopServer.route("/porder/updatePlaceOrder", q -> save(q, "updatePlaceOrder"));
    }

    /** The user's address of that id, or null. */
    public static Map<String, Object> of(Map<String, Object> user, int placeOrderId) {
        for (Map<String, Object> a : State.of("places", user)) {
            if (Json.i(a, "placeOrderId") == placeOrderId) return a;
        }
        return null;
    }

    private static Object query(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("queryPlaceOrder", "please-login");
        return Json.obj("queryPlaceOrder", State.of("places", u).isEmpty() ? "fill-single" : State.of("places", u));
    }

    /** Adds an address, or changes the one of placeOrderId; a new default one takes the mark from the others. */
    private static Object save(Req q, String name) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj(name, "please-login");
        boolean add = name.equals("addPlaceOrder");
        Map<String, Object> a = add ? null : of(u, q.i("placeOrderId", 0));
        String r = !add && a == null ? "update-fails"
                : q.s("receivingAddress").split(",").length < 3 ? "receivingAddress-null"
                : q.s("detailAddress").trim().isEmpty() ? "detailAddress-null"
                : add && State.of("places", u).size() >= MAX ? "too-many" : null;
        if (r != null) return Json.obj(name, r);
        if (add) a = State.insert("places", "placeOrderId", "userId", u.get("userId"));
        int status = q.i("status", 0);
        if (status == 1) {
            for (Map<String, Object> o : State.of("places", u)) o.put("status", 0);
        }
        a.putAll(Json.obj("status", status, "consigneeName", q.s("consigneeName"), "cellPhone", q.s("cellPhone"),
                "receivingAddress", q.s("receivingAddress"), "detailAddress", q.s("detailAddress"), "email", q.s("email")));
        return Json.obj(name, add ? "add-success" : "update-success");
    }
}
