// Part of the stand-in for the shop's back-end server: orders, table "orders" (orderId, userId,
// orderStatus, bookStatus, evaluateStatus and the fields of bean OrderInfo, its products under
// "orderProduct"). A regular order (bookStatus 0) has its state in orderStatus: 0 cancelled,
// 1 to pay, 2 to ship, 3 to receive, 4 completed; a reservation (bookStatus != 0) has it in
// bookStatus: 1 cancelled, 2 deposit due, 3 to ship, 4 balance due, 5 abandoned, 6 completed.
package shopserver;

import java.util.Map;

public final class Orders {

    private Orders() {
    }

    static void register() {
        ShopServer.route("/order/queryOrderStatusCount", Orders::statusCount);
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
}
