// Part of the stand-in for the shop's back-end server: the catalogue from the data file (the home
// page's areas, the category tree, the product lists, search, the promotion page), each user's
// recent searches (table "searches": rsearchId, userId, rsearchName) and the product helpers other
// areas use (price and stock of a spec choice, image URLs).
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Catalog {

    private Catalog() {
    }

    /** Host of the images in the home page's areas, which the app loads as they come. */
    public static final String IMAGE_HOST = "http://www.images.example/";
    /** Products on a page of a sub-category's list (the shirts fill two pages). */
    public static final int PAGE_SIZE = 2;

    static void register() {
        ShopServer.route("/queryRecommandedProductByArea1", Catalog::area);
        ShopServer.route("/product/queryClassifyAll", q -> classifyAll());
        ShopServer.route("/product/queryProductList/*", Catalog::productList);
        ShopServer.route("/product/queryPartProduct", Catalog::partProduct);
        ShopServer.route("/product/queryDetailSku", Catalog::detailSku);
        ShopServer.route("/product/productSortSearch", q -> found(q.s("searchName"), q.i("sortWay", 0)));
        ShopServer.route("/product/searchProduct", Catalog::searchProduct);
        ShopServer.route("/search/recentSearchUserId", Catalog::recentSearches);
        ShopServer.route("/search/delRecentSearchId", q -> Json.obj("delRecentSearchId",
                State.table("searches").remove(State.find("searches", "rsearchId", q.s("rsearchId"))) ? "del-success" : "del-fails"));
        ShopServer.route("/search/clearRecentSearch", Catalog::clearSearches);
        ShopServer.route("/mobilestation/active-one/active-list.html", q -> activePage());
    }

    // ---- helpers for every area ----

    public static Map<String, Object> byNo(String productNo) {
        for (Map<String, Object> p : State.records("products")) {
            if (Json.s(p, "productNo").equals(productNo)) return p;
        }
        return null;
    }

    public static Map<String, Object> product(int productId) {
        for (Map<String, Object> p : State.records("products")) {
            if (Json.i(p, "productId") == productId) return p;
        }
        return null;
    }

    public static String shopName(int sellerId) {
        for (Map<String, Object> s : State.records("shops")) {
            if (Json.i(s, "sellerId") == sellerId) return Json.s(s, "sellerShopName");
        }
        return "";
    }

    /** The sub-category a product belongs to (fields id, name, img, prefix), or null. */
    public static Map<String, Object> sub(int subId) {
        for (Map<String, Object> t : State.records("types")) {
            for (Object o : Json.list(t.get("subs"))) {
                Map<String, Object> s = Json.map(o);
                if (Json.i(s, "id") == subId) return s;
            }
        }
        return null;
    }

    /** The prefix of a sub-category's fields: mclothing, wclothing, shoes, luggage, jewelry, ornaments. */
    public static String prefix(int subId) {
        for (Map<String, Object> t : State.records("types")) {
            for (Object o : Json.list(t.get("subs"))) {
                Map<String, Object> s = Json.map(o);
                if (Json.i(s, "id") == subId) return s.containsKey("prefix") ? Json.s(s, "prefix") : Json.s(t, "prefix");
            }
        }
        return "";
    }

    /** First image of a product, relative to the host ("images/p1.png"). */
    public static String image(Map<String, Object> p) {
        List<Object> imgs = Json.list(p.get("images"));
        return imgs.isEmpty() ? "" : imgs.get(0).toString();
    }

    /** Key of a spec choice in a product's "stock" map: the chosen values joined by "/" in sku order, e.g. "M/白色". */
    public static String specKey(String... skus) {
        StringBuilder sb = new StringBuilder();
        for (String s : skus) {
            if (s == null || s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    /** Price of a spec choice: the product's price plus what each chosen value adds. */
    public static double price(Map<String, Object> p, String... skus) {
        double price = Json.d(p, "price");
        for (Object o : Json.list(p.get("specs"))) {
            Map<String, Object> values = Json.map(Json.map(o).get("values"));
            for (String s : skus) {
                if (s != null && values.containsKey(s)) price += ((Number) values.get(s)).doubleValue();
            }
        }
        return Json.money(price);
    }

    /** Stock of a spec choice: its own entry in "stock", else the entry "*". */
    public static int stock(Map<String, Object> p, String... skus) {
        Map<String, Object> stock = Json.map(p.get("stock"));
        Object n = stock.get(specKey(skus));
        return n == null ? Json.i(stock, "*") : ((Number) n).intValue();
    }

    /** Takes n pieces of a spec choice from stock (a negative n puts them back). */
    public static void take(Map<String, Object> p, int n, String... skus) {
        Json.map(p.get("stock")).put(specKey(skus), stock(p, skus) - n);
    }

    /** The product page link the home lists hand out (HomeFragment turns it into the detail URL). */
    public static String link(Map<String, Object> p) {
        int acc = Json.i(p, "accessoryId");
        return "http://www.shop.example/details.html?productId=" + Json.i(p, "productId") + "&ptypeId=" + Json.i(p, "ptypeId")
                + (acc != 0 ? "&accessoryId=" + acc : "") + "&clothingId=" + Json.i(p, "subId") + "&productNo=" + Json.s(p, "productNo");
    }

    /** A product as the product lists show it (bean Product). */
    public static Map<String, Object> listItem(Map<String, Object> p) {
        Map<String, Object> m = Json.obj("productId", p.get("productId"), "ptypeId", p.get("ptypeId"),
                "productNo", p.get("productNo"), "productName", p.get("productName"), "price", p.get("price"),
                "listImages", image(p), "accessoryId", Json.i(p, "accessoryId"));
        m.put(prefix(Json.i(p, "subId")) + "Id", p.get("subId"));
        return m;
    }

    // ---- endpoints ----

    /** A home page area: 19 banner, 5 featured, 6 new products, 21 hot search words. */
    private static Object area(Req q) {
        Object a = Json.map(State.data.get("areas")).get(q.s("recommandAreaId"));
        if (a == null) return null;
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(a)) {
            if (o instanceof Number) {
                Map<String, Object> p = product(((Number) o).intValue());
                out.add(Json.obj("productId", p.get("productId"), "title", p.get("productName"),
                        "picPath", IMAGE_HOST + image(p), "price", p.get("price"), "link", link(p)));
            } else if (o instanceof String) {
                out.add(Json.obj("title", o));
            } else {
                Map<String, Object> m = Json.obj();
                m.putAll(Json.map(o));
                m.put("picPath", IMAGE_HOST + m.get("picPath"));
                out.add(m);
            }
        }
        return out;
    }

    /** The type tree; the accessory type lists jewellery in places 0-7 and ornaments in 8-18, as the app reads it. */
    private static Object classifyAll() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : State.records("types")) {
            List<Object> subs = new ArrayList<>();
            for (Object o : Json.list(t.get("subs"))) {
                Map<String, Object> s = Json.map(o);
                String pre = s.containsKey("prefix") ? Json.s(s, "prefix") : Json.s(t, "prefix");
                String cap = Character.toUpperCase(pre.charAt(0)) + pre.substring(1);
                boolean shown = !Json.s(s, "img").isEmpty();
                subs.add(Json.obj(pre + "Id", s.get("id"), pre + "Name", s.get("name"), pre + "Url", Json.s(s, "img"),
                        "page" + cap + "Url", shown ? "list.html?path=product/queryProductList&id=" + s.get("id") : ""));
            }
            out.add(Json.obj("ptypeId", t.get("ptypeId"), "ptypeName", t.get("ptypeName"), Json.s(t, "list"), subs));
        }
        return out;
    }

    /** Products of a sub-category, a page at a time: POST /product/queryProductList/{subId}, pageNo. */
    private static Object productList(Req q) {
        if (!q.tail.matches("\\d+")) return null;
        int sub = Integer.parseInt(q.tail);
        int page = Math.max(1, q.i("pageNo", 1));
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> p : State.records("products")) {
            if (Json.i(p, "subId") == sub) all.add(listItem(p));
        }
        int count = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<Object> pageItems = all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
        return Json.obj("pageInfo", Json.obj("pageNo", page, "pageCount", count), "productList", new ArrayList<>(pageItems));
    }

    /**
     * The product page (query ptypeId, clothingId, productId, productNo, accessoryId): the product
     * as field/value pairs with their labels in attrKey, its gallery and detail images, and per
     * spec kind (color, size, length, weight) its label and values.
     */
    private static Object partProduct(Req q) {
        Map<String, Object> p = product(q.i("productId", 0));
        if (p == null) return Json.obj("productDetail", "id-null");
        if (!Json.s(p, "productNo").equals(q.s("productNo")) || Json.i(p, "ptypeId") != q.i("ptypeId", 0)) {
            return Json.obj("productDetail", "no-mismatch");
        }
        Map<String, Object> detail = Json.obj("productId", p.get("productId"), "productNo", p.get("productNo"),
                "productName", p.get("productName"), "productFocus", p.get("productFocus"), "price", p.get("price"),
                "ptypeId", p.get("ptypeId"), "accessoryId", Json.i(p, "accessoryId"), "sellerId", p.get("sellerId"),
                "sellerShopName", shopName(Json.i(p, "sellerId")));
        detail.put(prefix(Json.i(p, "subId")) + "Id", p.get("subId"));
        List<Object> imgs = Json.list(p.get("images"));
        String[] names = {"subImageOne", "subImageTwo", "subImageThree", "subImageFour", "subImageFive"};
        List<Object> details = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            if (i < names.length) detail.put(names[i], imgs.get(i));
            if (i > 0) details.add(Json.obj("dimagesPath", imgs.get(i)));
        }
        Map<String, Object> attrKey = Json.obj();
        int n = 0;
        for (Map.Entry<String, Object> e : Json.map(p.get("params")).entrySet()) {
            attrKey.put("attr" + ++n, e.getKey());
            detail.put("attr" + n, e.getValue());
        }
        Map<String, Object> out = Json.obj("attrKey", attrKey, "detail", detail, "detailImages", details,
                "experience", Json.i(p, "experience"));
        for (Object o : Json.list(p.get("specs"))) {
            Map<String, Object> spec = Json.map(o);
            String kind = Json.s(spec, "kind");
            List<Object> values = new ArrayList<>();
            for (String v : Json.map(spec.get("values")).keySet()) {
                Map<String, Object> value = Json.obj(kind + "Name", v);
                if (kind.equals("length") || kind.equals("weight")) value.put(kind + "Id", values.size() + 1);
                values.add(value);
            }
            out.put(kind, Json.obj("key", spec.get("key"), "value", values));
        }
        return out;
    }

    /** Price of a spec choice (sku1-3, productNo); an empty answer when a value is not the product's. */
    private static Object detailSku(Req q) {
        Map<String, Object> p = byNo(q.s("productNo"));
        List<String> known = new ArrayList<>();
        for (Object o : p == null ? new ArrayList<>() : Json.list(p.get("specs"))) {
            known.addAll(Json.map(Json.map(o).get("values")).keySet());
        }
        for (String sku : new String[]{q.s("sku1"), q.s("sku2"), q.s("sku3")}) {
            if (p == null || !sku.isEmpty() && !known.contains(sku)) return new ShopServer.Raw(new byte[0], "text/plain");
        }
        return Json.obj("price", Json.obj("price", price(p, q.s("sku1"), q.s("sku2"), q.s("sku3"))));
    }

    /**
     * Products whose name, sub-category or type holds the words, as bean Search, sorted by sortWay:
     * 1 price low to high, 2 high to low, 3 sales (the data's "sales"), 4 newest (highest id) first.
     */
    private static Object found(String words, int sortWay) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> p : State.records("products")) {
            Map<String, Object> s = sub(Json.i(p, "subId"));
            String text = Json.s(p, "productName") + "/" + (s == null ? "" : Json.s(s, "name"));
            for (Map<String, Object> t : State.records("types")) {
                if (Json.i(t, "ptypeId") == Json.i(p, "ptypeId")) text += "/" + Json.s(t, "ptypeName");
            }
            if (!words.trim().isEmpty() && text.contains(words.trim())) l.add(p);
        }
        if (l.isEmpty()) return Json.obj("searchProduct", "null");
        String key = sortWay == 1 || sortWay == 2 ? "price" : sortWay == 3 ? "sales" : "productId";
        l.sort((a, b) -> Double.compare(Json.d(a, key), Json.d(b, key)) * (sortWay == 1 ? 1 : -1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : l) {
            out.add(Json.obj("productId", p.get("productId"), "ptypeId", p.get("ptypeId"), "clothingId", p.get("subId"),
                    "accessoryId", Json.i(p, "accessoryId"), "productNo", p.get("productNo"), "productName",
                    p.get("productName"), "listImages", image(p), "price", p.get("price")));
        }
        return Json.obj("searchProduct", out);
    }

    /** A search; a logged-in user's words go to the top of their recent searches. */
    private static Object searchProduct(Req q) {
        String words = q.s("searchName").trim();
        if (words.isEmpty()) return Json.obj("searchProduct", "searchName-null");
        Map<String, Object> u = q.user();
        if (u != null) {
            for (Map<String, Object> r : State.of("searches", u)) {
                if (words.equals(r.get("rsearchName"))) State.table("searches").remove(r);
            }
            State.insert("searches", "rsearchId", "userId", u.get("userId"), "rsearchName", words);
        }
        return found(words, 4);
    }

    /** The user's recent searches, newest first; "" when there are none or nobody is logged in. */
    private static Object recentSearches(Req q) {
        List<Object> l = new ArrayList<>();
        Map<String, Object> u = q.user();
        if (u != null) {
            for (Map<String, Object> r : State.of("searches", u)) {
                l.add(0, Json.obj("rsearchId", r.get("rsearchId"), "rsearchName", r.get("rsearchName")));
            }
        }
        return Json.obj("recentSearch", l.isEmpty() ? "" : l);
    }

    private static Object clearSearches(Req q) {
        Map<String, Object> u = q.user();
        if (u == null) return Json.obj("clearRecentSearch", "clear-fails");
        State.table("searches").removeAll(State.of("searches", u));
        return Json.obj("clearRecentSearch", "clear-success");
    }

    /**
     * The promotion page the home banner opens: every product, and a script that hands the tapped
     * one's query (productId, ptypeId, [accessoryId,] clothingId, productNo, in that order) to the
     * app's JavaScript interface "test".
     */
    private static Object activePage() {
        StringBuilder items = new StringBuilder(), script = new StringBuilder();
        for (Map<String, Object> p : State.records("products")) {
            int id = Json.i(p, "productId");
            items.append("<li id=\"p").append(id).append("\"><img src=\"").append(IMAGE_HOST).append(image(p))
                    .append("\" width=\"80\"> ").append(p.get("productName")).append(String.format(" ￥%.2f</li>%n", Json.d(p, "price")));
            script.append("document.getElementById('p").append(id).append("').onclick = function () { window.test.hello('")
                    .append(link(p).split("\\?")[1]).append("'); };\n");
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>活动专区</title></head><body>\n<h3>活动专区</h3>\n<ul>\n"
                + items + "</ul>\n<script>\n" + script + "</script>\n</body></html>\n";
        return new ShopServer.Raw(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }
}
