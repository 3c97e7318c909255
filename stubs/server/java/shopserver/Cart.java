// Part of the stand-in for the shop's back-end server: the shopping cart of the logged-in user,
// table "cart" (cartId, userId, productId, sku1, sku2, sku3, quantity), shown grouped by shop.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Cart {

    private Cart() {
    }

    static void register() {
        ShopServer.route("/cart/showCart", Cart::showCart);
        ShopServer.route("/cart/updateCartNum", Cart::updateCartNum);
        ShopServer.route("/cart/clearCartProduct", Cart::clearCartProduct);
        ShopServer.route("/cart/addCart", Cart::addCart);
    }

    /** Most pieces a cart may hold, all lines together. */
    public static final int MAX_PIECES = 50;

    /** The user's cart line of a product in a spec choice, or null. */
    public static Map<String, Object> line(Map<String, Object> user, int productId, String sku1, String sku2, String sku3) {
        for (Map<String, Object> c : State.of("cart", user)) {
            if (Json.i(c, "productId") == productId && Json.s(c, "sku1").equals(nz(sku1))
                    && Json.s(c, "sku2").equals(nz(sku2)) && Json.s(c, "sku3").equals(nz(sku3))) return c;
        }
        return null;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A cart line as the app reads it (bean Cart). */
    public static Map<String, Object> item(Map<String, Object> c) {
        Map<String, Object> p = Catalog.product(Json.i(c, "productId"));
        String s1 = Json.s(c, "sku1"), s2 = Json.s(c, "sku2"), s3 = Json.s(c, "sku3");
        double price = Catalog.price(p, s1, s2, s3);
        return Json.obj("cartId", c.get("cartId"), "productId", p.get("productId"), "ptypeId", p.get("ptypeId"),
                "clothingId", p.get("subId"), "accessoryId", Json.i(p, "accessoryId"), "productNo", p.get("productNo"),
                "productName", p.get("productName"), "cartImages", Catalog.image(p), "sku1", s1, "sku2", s2, "sku3", s3,
                "price", price, "quantity", c.get("quantity"), "subtotal", Json.money(price * Json.i(c, "quantity")),
                "sellerId", p.get("sellerId"));
    }

    private static Object showCart(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("showCart", "please-login");
        Map<Integer, List<Object>> byShop = new LinkedHashMap<>();
        for (Map<String, Object> c : State.of("cart", u)) {
            Map<String, Object> item = item(c);
            byShop.computeIfAbsent(Json.i(item, "sellerId"), k -> new ArrayList<>()).add(item);
        }
        if (byShop.isEmpty()) return Json.obj("showCart", "cart-null");
        List<Object> shops = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : byShop.entrySet()) {
            shops.add(Json.obj("sellerId", e.getKey(), "sellerShopName", Catalog.shopName(e.getKey()), "cart", e.getValue()));
        }
        return Json.obj("showCart", shops);
    }

    /** Sets the quantity of a line (productId, sku1-3) to newNumber, within the stock. */
    private static Object updateCartNum(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("updateCartNum", "please-login");
        Map<String, Object> c = line(u, q.i("productId", 0), q.p("sku1"), q.p("sku2"), q.p("sku3"));
        int n = q.i("newNumber", 0);
        String r;
        if (c == null || n < 1) r = "update-fails";
        else if (n > Catalog.stock(Catalog.product(Json.i(c, "productId")), q.p("sku1"), q.p("sku2"), q.p("sku3"))) r = "stock-less";
        else {
            c.put("quantity", n);
            r = "update-success";
        }
        return Json.obj("updateCartNum", r);
    }

    /** Deletes lines; clearCart is the app's text form of a map, e.g. {cartId:[12, 15]}. */
    private static Object clearCartProduct(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("clearCartProduct", "please-login");
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(q.s("clearCart"));
        while (m.find()) ids.add(Integer.parseInt(m.group()));
        boolean removed = State.table("cart").removeIf(c -> Json.i(c, "userId") == Json.i(u, "userId")
                && ids.contains(Json.i(c, "cartId")));
        return Json.obj("clearCartProduct", removed ? "clear-success" : "clear-fails");
    }

    /**
     * Adds quantity pieces of a spec choice (productNo, sku1-3) to the cart, onto its line if there
     * is one: stock-null when the choice is sold out, stock-less past its stock, too-many past
     * MAX_PIECES in the whole cart.
     */
    private static Object addCart(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("addCart", "please-login");
        Map<String, Object> p = Catalog.byNo(q.s("productNo"));
        int n = q.i("quantity", 0);
        if (p == null) return Json.obj("addCart", "stock-null");
        Map<String, Object> c = line(u, Json.i(p, "productId"), q.p("sku1"), q.p("sku2"), q.p("sku3"));
        int stock = Catalog.stock(p, q.p("sku1"), q.p("sku2"), q.p("sku3"));
        int pieces = n;
        for (Map<String, Object> l : State.of("cart", u)) pieces += Json.i(l, "quantity");
        String r = stock <= 0 ? "stock-null" : n + (c == null ? 0 : Json.i(c, "quantity")) > stock ? "stock-less"
                : pieces > MAX_PIECES ? "too-many" : "add-success";
        if (!r.equals("add-success")) return Json.obj("addCart", r);
        if (c == null) {
            State.insert("cart", "cartId", "userId", u.get("userId"), "productId", p.get("productId"),
                    "sku1", nz(q.p("sku1")), "sku2", nz(q.p("sku2")), "sku3", nz(q.p("sku3")), "quantity", n);
        } else {
            c.put("quantity", Json.i(c, "quantity") + n);
        }
        return Json.obj("addCart", r);
    }
}
