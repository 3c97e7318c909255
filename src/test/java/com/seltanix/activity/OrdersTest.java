/*
 * Drives the My orders screens under Robolectric against the Shop helper. Each test signs in its
 * own account and builds orders with order(), which advances each order by payment, shipping and
 * completion. It then opens the tabbed pager or a single list activity and checks shown texts,
 * started intents and the order maps from Shop.orders. Lists fill only when a reload answers, so
 * page(), tap(), details() and tracking() wait with Shop.waitFor before reading. Order maps taken
 * early are read again after later actions, and the assertions expect their fields to show the
 * server's later state.
 */
package com.seltanix.activity;

import static com.seltanix.activity.AccountUi.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My orders: the lists by state, the order actions, the order details and the logistics of a shipped order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class OrdersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. The tests also sign in with distinct phone numbers, so no two tests
     * share an account's orders.
     */
    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void myOrdersOpenAtTheTabTheMineTabAsksForAndListEachStatePaged() {
        // The one-element array is the session that every Shop call of this test takes.
        String[] s = {Shop.signIn(context, "13900013001", "secret1")};
        // Five unpaid orders plus the unpaid reservation below make six to pay. That is one more
        // than the five groups the pay tab shows first, so loading more can be checked.
        for (int i = 0; i < 5; i++) {
            order(s, "W2101", "S", "蓝色碎花", false, 0);
        }
        order(s, "S3101", "40", "白色", true, 0);
        order(s, "W2102", "S", "米白", false, 1);
        order(s, "S3201", "36", "白色", false, 2);
        // These nine orders plus the two below make eleven in all, which the all tab later loads
        // as 5, 10 and 11 groups.
        Map<String, Object> done = order(s, "M1003", "M", "米白", false, 3);
        // The cancelled order and the abandoned reservation feed tabs 6 and 7. Neither adds to the
        // six orders to pay.
        Shop.post("order/cancelOrder", s, "orderNo", (String) order(s, "W2101", "M", "粉色碎花", false, 0).get("orderNo"));
        Shop.post("experience/abandonBuy", s, "orderId", "" + order(s, "S3101", "42", "黑色", true, 2).get("orderId"));

        // The "pay" extra of 1 makes the pager open directly at tab 1.
        ViewPager pager = tabs(new Intent().putExtra("pay", 1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("待付款", pager.getAdapter().getPageTitle(1));
        View pay = page(pager, 1, 5);
        // The reservation, placed sixth, comes ahead of the five earlier orders, so the newest is
        // listed first. A reservation shows its ￥1.00 deposit, where an ordinary order shows
        // freight and a total (199 + 10 = 209).
        assertTrue(Shop.texts(pay), Shop.texts(pay).startsWith("下拉刷新|城市衣橱旗舰店|待付款|轻便跑步鞋|40|白色|￥299.00|X1|"
                + "应付定金:￥1.00|取消订单|去支付|城市衣橱旗舰店|待付款|碎花连衣裙|S|蓝色碎花|￥199.00|X1|含运费:￥10.00|合计:￥209.00|取消订单|去支付|"));
        PullToRefreshExpandableListView pull = pay.findViewById(R.id.payment_listView);
        // Pulling with false is expected to load the next page, taking the count from 5 to 6. A
        // second pull finds nothing more and stops refreshing at once. Pulling with true reloads
        // from the first page, back to 5.
        Shop.pull(pull, false);
        Shop.waitFor(() -> groups(pay) == 6 && !pull.isRefreshing());
        Shop.pull(pull, false);
        assertTrue(!pull.isRefreshing());
        Shop.pull(pull, true);
        Shop.waitFor(() -> groups(pay) == 5 && !pull.isRefreshing());

        // These are the expected heads for tabs 2 to 7 in turn. Tabs 4 and 5 both hold the one
        // completed M1003 order.
        String[] lists = {"待发货|针织连衣裙|S|米白|", "待收货|经典帆布鞋|", "已完成|亚麻短袖衬衫|", "已完成|亚麻短袖衬衫|",
                "已取消|碎花连衣裙|M|粉色碎花|", "已放弃|轻便跑步鞋|42|黑色|"};
        for (int tab = 2; tab <= 7; tab++) {
            View list = page(pager, tab, 1);
            assertTrue(tab + Shop.texts(list), Shop.texts(list).contains("城市衣橱旗舰店|" + lists[tab - 2]));
        }
        // Tab 5 offers the review, and its intent carries the completed order's id.
        tap(page(pager, 5, 1), "去评价", 0);
        Intent review = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(done.get("orderId"), review.getIntExtra("orderId", 0));

        // the payment result's "check order" opens the list of all orders
        View all = page(tabs(new Intent()), 0, 5);
        assertTrue(Shop.texts(all).startsWith("下拉刷新|城市衣橱旗舰店|已放弃|轻便跑步鞋|"));
        PullToRefreshExpandableListView more = all.findViewById(R.id.payment_listView);
        // With all eleven orders, the first page holds 5 and each pull up adds up to 5 more,
        // giving 10 and then 11.
        for (int n : new int[]{10, 11}) {
            Shop.pull(more, false);
            Shop.waitFor(() -> groups(all) == n && !more.isRefreshing());
        }
    }

    @Test
    public void orderActionsChangeTheOrdersOnTheServerAndTheListsFollow() {
        String[] s = {Shop.signIn(context, "13900013002", "secret2")};
        // Placed in this order, the orders appear newest first. The pay tab lists reserved,
        // toCancel and toPay, and the receipt tab lists balance, refused and shipped.
        Map<String, Object> toPay = order(s, "W2101", "L", "蓝色碎花", false, 0);
        Map<String, Object> toCancel = order(s, "W2101", "L", "粉色碎花", false, 0);
        Map<String, Object> reserved = order(s, "S3101", "40", "黑色", true, 0);
        Map<String, Object> shipped = order(s, "W2102", "M", "酒红", false, 2);
        Map<String, Object> refused = order(s, "S3101", "42", "白色", true, 2);
        Map<String, Object> balance = order(s, "S3101", "39", "白色", true, 2);

        ViewPager pager = tabs(new Intent().putExtra("pay", 1));
        View pay = page(pager, 1, 3);
        // tap counts only buttons with this label, so index 0 is the newest order, the
        // reservation. Its payment carries the deposit number morderNo and the price 1.0.
        tap(pay, "去支付", 0);
        Intent payment = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        assertEquals(List.of(reserved.get("morderNo"), "1.0"), List.of(payment.getStringExtra("orderNo"), payment.getStringExtra("orderprice")));
        // Index 1 of 取消订单 is toCancel. confirm() accepts the dialog the tap opens, and the list
        // then drops to two orders.
        tap(pay, "取消订单", 1);
        confirm();
        Shop.waitFor(() -> groups(pay) == 2);
        assertEquals("订单取消成功", toast());
        assertEquals(0, toCancel.get("orderStatus"));
        tap(pay, "取消订单", 0);
        confirm();
        Shop.waitFor(() -> groups(pay) == 1);
        // A cancelled reservation is recorded through bookStatus, here 1, while orderStatus is
        // left out of the check.
        assertEquals(1, reserved.get("bookStatus"));
        // Only toPay is left, priced 199 + 10 freight = 209.0.
        tap(pay, "去支付", 0);
        payment = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(List.of(toPay.get("orderNo"), "209.0"), List.of(payment.getStringExtra("orderNo"), payment.getStringExtra("orderprice")));
        // Paying on the server leaves the shown list as it is. The pull-down reload is what
        // empties it.
        Shop.pay(s, payment.getStringExtra("orderNo"));
        Shop.pull(pay.findViewById(R.id.payment_listView), true);
        Shop.waitFor(() -> pay.findViewById(R.id.order_null_img).getVisibility() == View.VISIBLE);
        assertEquals(2, toPay.get("orderStatus"));

        View receive = page(pager, 3, 3);
        // Only the ordinary shipped order shows 确认收货, so index 0 is shipped. Confirming is
        // expected to set orderStatus 4 and afterStatus 1.
        tap(receive, "确认收货", 0);
        confirm();
        Shop.waitFor(() -> groups(receive) == 2);
        assertEquals(List.of("已确认收货", 4, 1), List.of(toast(), shipped.get("orderStatus"), shipped.get("afterStatus")));
        // Both shipped reservations show 放弃支付. Index 1 is refused, the older one, which leaves
        // balance in the list.
        tap(receive, "放弃支付", 1);
        confirm();
        Shop.waitFor(() -> groups(receive) == 1);
        assertEquals(5, refused.get("bookStatus"));
        // The balance is the 319 total less the 1.00 deposit paid by order(), so 318.0. Paying it
        // on the server sets bookStatus 6.
        tap(receive, "收货付尾款", 0);
        payment = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        assertEquals(List.of(balance.get("orderNo"), "318.0"), List.of(payment.getStringExtra("orderNo"), payment.getStringExtra("orderprice")));
        Shop.pay(s, payment.getStringExtra("orderNo"));
        assertEquals(6, balance.get("bookStatus"));
        Shop.pull(receive.findViewById(R.id.payment_listView), true);
        Shop.waitFor(() -> receive.findViewById(R.id.order_null_img).getVisibility() == View.VISIBLE);
        assertEquals("暂无待收货订单信息", ((TextView) receive.findViewById(R.id.receipt_null_info)).getText().toString());

        // Tab 6 holds the two cancelled orders. Deleting needs no dialog, and the deleted order
        // drops out of Shop.orders.
        View cancelled = page(pager, 6, 2);
        tap(cancelled, "删除订单", 0);
        Shop.waitFor(() -> groups(cancelled) == 1);
        assertEquals("已成功删除订单", toast());
        assertTrue(!Shop.orders(s[0]).contains(toCancel));
    }

    @Test
    public void orderDetailsShowTheOrderOfferItsActionsAndOpenItsProducts() {
        String[] s = {Shop.signIn(context, "13900013003", "secret3")};
        Map<String, Object> reserved = order(s, "S3101", "40", "白色", true, 0);
        // Two cart lines: one S3201 at 159 and two M1003 at 109. That gives 159 + 218 = 377 for 3
        // items.
        Shop.post("cart/addCart", s, "productNo", "S3201", "sku1", "37", "sku2", "红色", "quantity", "1");
        Shop.post("cart/addCart", s, "productNo", "M1003", "sku1", "L", "sku2", "卡其", "quantity", "2");
        // Collects every cartId in the cart reply into items. With ids 7 and 8, for example, items
        // becomes {cartId:7},{cartId:8}.
        Matcher id = Pattern.compile("\"cartId\":(\\d+)").matcher(Shop.post("cart/showCart", s));
        String items = "";
        while (id.find()) {
            items += (items.isEmpty() ? "" : ",") + "{cartId:" + id.group(1) + "}";
        }
        // The placeOrderId is taken from the reply by replacing the whole text with the digits
        // that follow it.
        Shop.post("order/addCartOrderDispose", s, "orderJson", "{items:[" + items + "],placeOrderId:"
                + Shop.post("order/queryPlaceOrderId", s).replaceAll(".*\"placeOrderId\":(\\d+).*", "$1") + "}");
        // The cart order is the account's second order, after reserved.
        Map<String, Object> cart = Shop.orders(s[0]).get(1);
        Map<String, Object> shipped = order(s, "W2101", "L", "粉色碎花", false, 2);

        // The all tab lists shipped, cart and reserved as groups 0, 1 and 2.
        ViewPager pager = tabs(new Intent());
        View all = page(pager, 0, 3);
        OrderDetailsActivity details = details(pager, all, 1);
        assertTrue(Shop.texts(details), Shop.texts(details).contains("订单状态|等待买家付款|订单未付款|收件人:赵六|13800000006|"
                + "北京市,北京市,海淀区学院路1号|城市衣橱旗舰店|经典帆布鞋|37|红色|￥159.00|X1|亚麻短袖衬衫|L|卡其|￥109.00|X2|共计件数|3|"
                + "含运费:￥0.00|合计:￥377.00|商品总价|￥377.00|运费|￥0.00|实付款|￥377.00|配送方式|普通快递|查看物流|订单编号：" + cart.get("orderNo")));
        assertTrue(Shop.texts(details).endsWith("付款状态|待付款|取消订单|去支付|"));
        ((ListView) details.findViewById(R.id.ordertails_listview)).performItemClick(null, 1, 1);
        Intent product = shadowOf(details).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(List.of(13, 1, 11, "M1003", 0), List.of(product.getIntExtra("productId", 0), product.getIntExtra("ptypeId", 0),
                product.getIntExtra("clothingId", 0), product.getStringExtra("productNo"), product.getIntExtra("accessoryId", -1)));
        details.findViewById(R.id.order_details_pay).performClick();
        Intent payment = shadowOf(details).getNextStartedActivity();
        assertEquals(List.of(cart.get("orderNo"), "377.0"), List.of(payment.getStringExtra("orderNo"), payment.getStringExtra("orderprice")));
        // The details' cancel button asks first. After confirm() the status text changes and the
        // bottom bar with its actions is hidden.
        details.findViewById(R.id.cancell_details_btn).performClick();
        confirm();
        Shop.waitFor(() -> "订单已取消 交易关闭".equals(text(details, R.id.order_status)));
        assertEquals(View.GONE, details.findViewById(R.id.order_bottom_layout).getVisibility());
        assertEquals(0, cart.get("orderStatus"));

        OrderDetailsActivity book = details(pager, all, 2);
        // A reservation shows a 1.00 deposit plus a 318.00 balance, 319.00 in full, along with its
        // own delivery way and expected time.
        assertTrue(Shop.texts(book), Shop.texts(book).contains("订单优惠|￥0.00|应付定金:|￥1.00|应付尾款:|￥318.00|实付款|￥319.00|"
                + "配送方式|嗖嗖跑腿|期待交货|" + reserved.get("expectTime") + "|"));
        assertTrue(Shop.texts(book).endsWith("付款状态|待付款|取消订单|支付1元定金|"));
        book.findViewById(R.id.order_details_pay).performClick();
        payment = shadowOf(book).getNextStartedActivity();
        assertEquals(List.of(reserved.get("morderNo"), "1.0"), List.of(payment.getStringExtra("orderNo"), payment.getStringExtra("orderprice")));
        // Once the deposit is paid and the seller ships, the same order reads as waiting for
        // receipt with the balance still to pay.
        Shop.pay(s, (String) reserved.get("morderNo"));
        Shop.seller("ship", (String) reserved.get("orderNo"), "SF", "SF001");
        // details() taps the row again and builds a new details screen from the new intent, so it
        // shows the state after shipping.
        OrderDetailsActivity due = details(pager, all, 2);
        assertTrue(Shop.texts(due).contains("等待买家收货|") && Shop.texts(due).contains("已付定金:|￥1.00|")
                && Shop.texts(due).endsWith("付款状态|待收货|放弃支付|收货付尾款|"));
        // On a shipped reservation the cancel button abandons the balance, which sets bookStatus
        // 5.
        due.findViewById(R.id.cancell_details_btn).performClick();
        confirm();
        Shop.waitFor(() -> "买家放弃支付尾款".equals(text(due, R.id.order_status)));
        assertEquals(5, reserved.get("bookStatus"));

        OrderDetailsActivity receive = details(pager, all, 0);
        // On the shipped ordinary order, the pay button confirms receipt once the dialog is
        // accepted. The button row then turns to the review.
        receive.findViewById(R.id.order_details_pay).performClick();
        confirm();
        Shop.waitFor(() -> "交易完成".equals(text(receive, R.id.order_status)));
        assertTrue(Shop.texts(receive).endsWith("付款状态|已完成|去评价|"));
        assertEquals(4, shipped.get("orderStatus"));
    }

    @Test
    public void logisticsShowTheCourierNumberAndTrackingOfAShippedOrder() {
        String[] s = {Shop.signIn(context, "13900013004", "secret4")};
        // The completed order fills the to-review tab (4) used at the end, and sent alone fills
        // tab 3.
        order(s, "M1003", "L", "米白", false, 3);
        Map<String, Object> sent = order(s, "S3201", "38", "白色", false, 2);
        // order() shipped sent with courier YTO, and the scans below are made on its waybill.
        String waybill = (String) sent.get("waybillNo");
        // The three scans are made in time order. The tracking lists them newest first, each
        // followed by a time made of digits, dashes, colons and spaces.
        Shop.seller("scan", waybill, "上海转运中心", "已揽收");
        Shop.seller("scan", waybill, "北京转运中心", "运输中");
        Shop.seller("scan", waybill, "海淀营业部", "派送中");

        // The "receipt" extra of 3 makes the pager open at tab 3.
        ViewPager pager = tabs(new Intent().putExtra("receipt", 3));
        View receive = page(pager, 3, 1);
        tap(receive, "查看物流", 0);
        Intent flow = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        // Opened from the list, the flowinfo extra is empty, and the courier and waybill come from
        // the order.
        assertEquals(List.of("", sent.get("orderId"), "YTO", waybill), List.of(flow.getStringExtra("flowinfo"),
                flow.getIntExtra("orderId", 0), flow.getStringExtra("ecodeName"), flow.getStringExtra("waybillNo")));
        String tracking = tracking(flow);
        assertTrue(tracking, tracking.matches("返回\\|查看物流\\|单号：" + waybill + "\\|物流跟踪\\|海淀营业部\\|派送中\\|[-: 0-9]+\\|"
                + "北京转运中心\\|运输中\\|[-: 0-9]+\\|上海转运中心\\|已揽收\\|[-: 0-9]+\\|"));
        // a push message of the order opens its details, which name the waybill to the server and hand its tracking on
        context.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", ("{\"type\":\"1\",\"orderNo\":\"" + sent.get("orderNo") + "\",\"expresscode\":\"YTO\",\"billno\":\""
                        + waybill + "\"}").getBytes(StandardCharsets.UTF_8)));
        // The push starts the details from the application rather than from an activity, so the
        // wait is on the application's started activities.
        Shop.waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf((Application) context).getNextStartedActivity()).setup().get();
        // The status text filling in shows that the details were loaded by the order number from
        // the push.
        Shop.waitFor(() -> "等待买家收货".equals(text(details, R.id.order_status)));
        details.findViewById(R.id.check_flow).performClick();
        // The details hand on the same tracking as the list did.
        assertEquals(tracking, tracking(shadowOf(details).getNextStartedActivity()));

        // the list to review names no waybill: the details get no tracking
        OrderDetailsActivity done = details(pager, page(pager, 4, 1), 0);
        done.findViewById(R.id.check_flow).performClick();
        Intent none = shadowOf(done).getNextStartedActivity();
        assertEquals("no-express", none.getStringExtra("flowinfo"));
        assertEquals("返回|查看物流|物流跟踪|暂无物流信息|", tracking(none));
    }

    @Test
    public void listsAskToLogInShowEmptyListsAndRefuseStaleActions() {
        // Opened with no session, the pager only shows the login toast.
        tabs(new Intent());
        Shop.waitFor(() -> "请先登录".equals(toast()));

        String[] s = {Shop.signIn(context, "13900013005", "secret5")};
        // On a fresh account the pay tab shows its empty note, which page(..., 0) waits for.
        View pay = page(tabs(new Intent().putExtra("pay", 1)), 1, 0);
        assertEquals("暂无待付款订单信息", ((TextView) pay.findViewById(R.id.receipt_null_info)).getText().toString());
        Map<String, Object> cancelled = order(s, "W2102", "M", "米白", false, 0);
        Shop.post("order/cancelOrder", s, "orderNo", (String) cancelled.get("orderNo"));
        Map<String, Object> paid = order(s, "W2102", "S", "酒红", false, 0);
        // A new pager makes the pay tab load the one unpaid order; the cancelled one is not
        // listed.
        ViewPager pager = tabs(new Intent().putExtra("pay", 1));
        pay = page(pager, 1, 1);
        // paid meanwhile: no longer to be cancelled
        Shop.pay(s, (String) paid.get("orderNo"));
        tap(pay, "取消订单", 0);
        confirm();
        Shop.waitFor(() -> "订单取消失败".equals(toast()));
        assertEquals(2, paid.get("orderStatus"));
        // The all tab holds both orders. Only the cancelled one shows 删除订单, so index 0 deletes it
        // and leaves paid as the only order.
        View all = page(pager, 0, 2);
        tap(all, "删除订单", 0);
        Shop.waitFor(() -> groups(all) == 1);
        assertEquals(List.of(paid), Shop.orders(s[0]));

        // the lists that also stand as activities
        Object[][] lists = {{MyOrderActivity.class, R.id.myOrder_listView, 1}, {ObligationActivity.class, R.id.payment_listView, 0},
                {DeliverGoodsActivity.class, R.id.deliver_goods_listView, 1}, {GoodsReceiptActivity.class, R.id.goods_receipt_listView, 0},
                {EvaluateActivity.class, R.id.evaluate_listView, 0}};
        // Each row gives an activity, its list id and the groups expected. Paid is now to ship, so
        // only the all list and the to-ship list hold one.
        for (Object[] l : lists) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById((int) l[1])).getRefreshableView();
            // A list ends either with groups or with its empty image. Waiting on both also covers
            // the lists expected to hold none.
            Shop.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0 || a.findViewById(R.id.order_null_img).getVisibility() == View.VISIBLE);
            assertEquals(l[0].toString(), l[2], list.getExpandableListAdapter().getGroupCount());
        }
    }

    /** The courier's number and tracking the logistics screen shows when opened so. */
    private static String tracking(Intent flow) {
        CheckFlowInfoActivity track = Robolectric.buildActivity(CheckFlowInfoActivity.class, flow).setup().get();
        // Either result ends the wait: rows when the server has scans, the no-express note
        // otherwise.
        Shop.waitFor(() -> ((ListView) track.findViewById(R.id.flow_info)).getCount() > 0
                || track.findViewById(R.id.no_express_info).getVisibility() == View.VISIBLE);
        return Shop.texts(track);
    }

    /** Taps an order of a list (its first product) and opens the details as the list asks. */
    private OrderDetailsActivity details(ViewPager pager, View page, int group) {
        ExpandableListView list = ((PullToRefreshExpandableListView) page.findViewById(R.id.payment_listView)).getRefreshableView();
        // This is the flat position of the group's first child, the row under the order's first
        // product. Clicking it starts the details from the pager's activity.
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(null, at, at);
        Intent intent = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The status text is filled only once the details answer, so a non-empty text marks a
        // loaded screen.
        Shop.waitFor(() -> ((TextView) details.findViewById(R.id.order_status)).length() > 0);
        return details;
    }

    /** An order of one item (a reservation: book) taken steps on: paid (its deposit), shipped, completed (its balance paid). */
    private static Map<String, Object> order(String[] s, String productNo, String sku1, String sku2, boolean book, int steps) {
        // The returned number is what the first payment pays. The order map is taken as the last
        // entry of Shop.orders, as the order just placed.
        String number = Shop.order(s, productNo, sku1, sku2, 1, book);
        List<Map<String, Object>> orders = Shop.orders(s[0]);
        Map<String, Object> o = orders.get(orders.size() - 1);
        String orderNo = (String) o.get("orderNo");
        // Step 0 leaves the order unpaid and step 1 pays it, for a book only the deposit. Step 2
        // also ships it with courier YTO and waybill "YT" plus the order number.
        if (steps > 0) {
            Shop.pay(s, number);
        }
        if (steps > 1) {
            Shop.seller("ship", orderNo, "YTO", "YT" + orderNo);
        }
        // Step 3 pays a book's balance with orderNo, or completes any other order on the server.
        // For example, order(s, "S3101", "40", "白色", true, 3) pays the deposit, ships, then pays
        // the balance.
        if (steps > 2 && book) {
            Shop.pay(s, orderNo);
        } else if (steps > 2) {
            Shop.post("order/completeOrder", s, "orderNo", orderNo);
        }
        return o;
    }

    /** My orders as a caller opens it, with the caller's extras. */
    private ViewPager tabs(Intent extras) {
        // Copies the caller's extras into an explicit intent, so that an extra such as pay=1 picks
        // the first tab shown.
        Activity tabs = Robolectric.buildActivity(MyOrderViewPgerFragmentActivity.class,
                new Intent(context, MyOrderViewPgerFragmentActivity.class).putExtras(extras)).setup().get();
        return tabs.findViewById(R.id.order_view_pager);
    }

    /** Swipes tab by tab to a tab and waits for its list to show that many orders (0: its empty note). */
    static View page(ViewPager pager, int tab, int orders) {
        while (pager.getCurrentItem() != tab) {
            // Moves one tab per step towards the target: from 0 to 3 it goes through 1 and 2, and
            // from 7 to 5 through 6.
            pager.setCurrentItem(pager.getCurrentItem() + Integer.signum(tab - pager.getCurrentItem()));
        }
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // With 0 orders the wait is on the empty image. Otherwise it is on the list being visible
        // with exactly that many groups.
        Shop.waitFor(() -> orders == 0 ? page.findViewById(R.id.order_null_img).getVisibility() == View.VISIBLE
                : page.findViewById(R.id.payment_listView).getVisibility() == View.VISIBLE && groups(page) == orders);
        return page;
    }

    /**
     * Counts the orders of a page as the groups of its expandable list.
     */
    private static int groups(View page) {
        ExpandableListView list = ((PullToRefreshExpandableListView) page.findViewById(R.id.payment_listView)).getRefreshableView();
        return list.getExpandableListAdapter().getGroupCount();
    }

    /**
     * Taps the n-th visible button with this label, in the order of the list's rows. A page whose
     * view was built again shows its orders folded until its reload answers: then it waits for them.
     */
    static void tap(View root, String label, int n) {
        List<View> found = new ArrayList<>();
        find(root, label, found);
        // Only if n or fewer matching buttons are found does it rescan until there are more. So a
        // page still loading can fail only through the timeout of waitFor.
        if (found.size() <= n) {
            Shop.waitFor(() -> {
                found.clear();
                find(root, label, found);
                return found.size() > n;
            });
        }
        found.get(n).performClick();
    }

    private static void find(View v, String label, List<View> found) {
        // A view that is not VISIBLE prunes its whole subtree, so buttons in hidden rows are never
        // counted.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first, parent before children, so matching buttons come in the order
        // the rows are laid out.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), label, found);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog. The order actions above run only once
        // it is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRowTappedWhileAPullDownReloadsTheListDoesNotCrashTheList() {
        String[] s = {Shop.signIn(context, "13900013006", "secret6")};
        order(s, "W2101", "S", "蓝色碎花", false, 0);
        order(s, "W2102", "M", "米白", false, 1);
        order(s, "S3201", "38", "白色", false, 2);
        // Each row gives an activity, its list id and the groups expected after the reload: all
        // three orders in the all list, and one each to pay, to ship and to receive.
        Object[][] lists = {{MyOrderActivity.class, R.id.myOrder_listView, 3}, {ObligationActivity.class, R.id.payment_listView, 1},
                {DeliverGoodsActivity.class, R.id.deliver_goods_listView, 1}, {GoodsReceiptActivity.class, R.id.goods_receipt_listView, 1}};
        for (Object[] l : lists) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            PullToRefreshExpandableListView pull = a.findViewById((int) l[1]);
            ExpandableListView list = pull.getRefreshableView();
            Shop.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
            // The position of the first order's first row is taken before the reload starts.
            int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
            Shop.pull(pull, true);
            // the row still on the screen is tapped before the reload answers
            list.performItemClick(null, at, at);
            Shop.waitFor(() -> !pull.isRefreshing());
            // The count after the reload must equal the one before the tap.
            assertEquals(l[0].toString(), l[2], list.getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void aTapRightAfterAPullDownOpensNoOrderAndTheListComesBack() {
        String[] s = {Shop.signIn(context, "13900013008", "secret6")};
        order(s, "W2102", "M", "酒红", false, 2);
        order(s, "M1003", "L", "米白", false, 3);
        Shop.post("order/cancelOrder", s, "orderNo", (String) order(s, "W2101", "S", "蓝色碎花", false, 0).get("orderNo"));
        Shop.post("experience/abandonBuy", s, "orderId", "" + order(s, "S3101", "40", "白色", true, 2).get("orderId"));
        ViewPager pager = tabs(new Intent());
        // Each pair is a tab and its orders: four in all, and one each to receive, to review,
        // cancelled and abandoned.
        for (int[] tab : new int[][]{{0, 4}, {3, 1}, {4, 1}, {6, 1}, {7, 1}}) {
            View list = page(pager, tab[0], tab[1]);
            PullToRefreshExpandableListView pull = list.findViewById(R.id.payment_listView);
            int at = pull.getRefreshableView().getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
            Shop.pull(pull, true);
            pull.getRefreshableView().performItemClick(null, at, at);
            Shop.waitFor(() -> groups(list) == tab[1] && !pull.isRefreshing());
            // No screen may have opened from the tapped row.
            assertEquals(null, shadowOf((Activity) pager.getContext()).getNextStartedActivity());
        }
    }

    @Test
    public void receiptConfirmedInTheDetailsOfAnOrderToReceiveOffersTheReview() {
        String[] s = {Shop.signIn(context, "13900013007", "secret7")};
        Map<String, Object> shipped = order(s, "S3201", "38", "白色", false, 2);
        GoodsReceiptActivity receive = Robolectric.buildActivity(GoodsReceiptActivity.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) receive.findViewById(R.id.goods_receipt_listView)).getRefreshableView();
        Shop.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, at, at);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(receive).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> "等待买家收货".equals(text(details, R.id.order_status)));
        // On an order to receive, the pay button confirms receipt after the dialog. Afterwards the
        // same button opens the review for that order.
        details.findViewById(R.id.order_details_pay).performClick();
        confirm();
        Shop.waitFor(() -> "交易完成".equals(text(details, R.id.order_status)));
        assertTrue(Shop.texts(details), Shop.texts(details).endsWith("付款状态|已完成|去评价|"));
        details.findViewById(R.id.order_details_pay).performClick();
        assertEquals(shipped.get("orderId"), shadowOf(details).getNextStartedActivity().getIntExtra("orderId", 0));
    }

    @Test
    public void leavingTheOrdersBeforeTheListsAnswerShowsNothingMore() {
        ActivityController<MyOrderViewPgerFragmentActivity> tabs = Robolectric.buildActivity(MyOrderViewPgerFragmentActivity.class,
                new Intent(context, MyOrderViewPgerFragmentActivity.class).putExtra("evaluate", 4)).setup();
        ViewPager pager = tabs.get().findViewById(R.id.order_view_pager);
        // Moves through tabs 5 to 7 so that their lists start loading before the activity is
        // destroyed.
        for (int tab = 5; tab <= 7; tab++) {
            pager.setCurrentItem(tab);
        }
        tabs.pause().stop().destroy();
        // Holds for three seconds so that answers for the destroyed lists can still arrive. The
        // test has no assertion of its own.
        long answered = System.currentTimeMillis() + 3000;
        Shop.waitFor(() -> System.currentTimeMillis() > answered);
    }
}
