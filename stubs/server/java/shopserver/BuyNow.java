// Part of the stand-in for the shop's back-end server: buying one spec choice of a product at once
// (or reserving it). The choice waits in the session (attribute "immediateBuy": productId, sku1-3,
// quantity) for the order confirmation to read.
package shopserver;

import java.util.Map;

public final class BuyNow {

    private BuyNow() {
    }

    static void register() {
        ShopServer.route("/immedbuy/queryImmediateBuy", BuyNow::queryImmediateBuy);
        ShopServer.route("/immedbuy/immediateBuyList", BuyNow::immediateBuyList);
    }

    /** The choice waiting in the session: its product at the chosen spec's price, and the spec. */
    private static Object immediateBuyList(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("immediateBuyList", "please-login");
        Map<String, Object> buy = Json.map(q.session(false).attrs.get("immediateBuy"));
        if (buy == null) return Json.obj("immediateBuyList", "buy-null");
        Map<String, Object> p = Catalog.product(Json.i(buy, "productId"));
        String s1 = Json.s(buy, "sku1"), s2 = Json.s(buy, "sku2"), s3 = Json.s(buy, "sku3");
        return Json.obj("immediateBuyList", Json.obj("productInfo", Json.obj("sellerShopName", Catalog.shopName(Json.i(p, "sellerId")),
                "listImages", Catalog.image(p), "productName", p.get("productName"), "price", Catalog.price(p, s1, s2, s3),
                "sellerId", p.get("sellerId"), "productId", p.get("productId")), "ImmediateInfo", Json.obj("sku1", s1, "sku2", s2, "sku3", s3)));
    }

    /** productNo, sku1-3, quantity: success, or stock-null / stock-less when the stock can't serve it. */
    private static Object queryImmediateBuy(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("ImmediateBuy", "please-login");
        Map<String, Object> p = Catalog.byNo(q.s("productNo"));
        int stock = p == null ? 0 : Catalog.stock(p, q.p("sku1"), q.p("sku2"), q.p("sku3"));
        int n = q.i("quantity", 1);
        if (stock <= 0 || n > stock) return Json.obj("ImmediateBuy", stock <= 0 ? "stock-null" : "stock-less");
        q.session(false).attrs.put("immediateBuy", Json.obj("productId", p.get("productId"), "sku1", Cart.nz(q.p("sku1")),
                "sku2", Cart.nz(q.p("sku2")), "sku3", Cart.nz(q.p("sku3")), "quantity", n));
        return Json.obj("ImmediateBuy", "success");
    }
}
