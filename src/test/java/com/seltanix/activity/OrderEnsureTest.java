/*
 * Runs the checkout screen under Robolectric for cart checkout, buy-now, reservation, logged-out
 * and ended-session cases. The cart, the addresses and the buy-now choice are posted to the server
 * through Shop before the screen opens. Screen contents are compared as the pipe-joined texts from
 * Shop.texts. Results are read from the server's order list and from the intents the screen starts
 * for a result. Starts pile up in the screen's shadow queues, so they are drained before a tap
 * whose start is wanted. Child screens such as AddressManageActivity are built from the captured
 * intent, and their result is handed back with receiveResult.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltanix.testsupport.Shop;
import com.seltanix.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Checkout: the address, the items, freight and total from the server, the expected time of a reservation, submitting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderEnsureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void cartCheckoutShowsAddressFreightAndTotalAndSubmitsOneOrderPerShop() {
        String[] s = {Shop.signIn(context, "13900012201", "secret1")};
        address(s, "张三", "上海市,上海市,浦东新区", "1");
        Shop.post("cart/addCart", s, "productNo", "M1001", "sku1", "M", "sku2", "白色", "quantity", "1");
        Shop.post("cart/addCart", s, "productNo", "M1201", "sku1", "XL", "sku2", "灰色", "quantity", "1");
        Shop.post("cart/addCart", s, "productNo", "A5201", "sku1", "黑色", "quantity", "2");
        ShopperCartsActivity cart = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
        Shop.waitFor(() -> Shop.texts(cart).contains("棒球帽"));
        cart.findViewById(R.id.shopper_all_select_layout).performClick();
        cart.findViewById(R.id.shopper_settle_all).performClick();

        // The checkout screen is built from the intent the cart's settle button started.
        OrderEnsureActivity order = Robolectric.buildActivity(OrderEnsureActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> order.findViewById(R.id.order_details_bottom).getVisibility() == View.VISIBLE);
        String texts = Shop.texts(order);
        assertTrue(texts, texts.contains("张三|13800000000|上海市,上海市,浦东新区世纪大道1号|"));
        assertTrue(texts, texts.contains("城市衣橱旗舰店|￥10.00|牛津纺长袖衬衫|M|白色|￥129.00|X1|纯棉圆领T恤|XL|灰色|￥59.00|X1|优品配饰店|￥8.00|棒球帽|黑色|￥69.00|X2|"));
        // Goods 129 + 59 + 69 × 2 = 326, freight 10 + 8 = 18 from the two shops, total 344.
        assertTrue(texts, texts.contains("商品金额|￥326.00|运费|￥18.00|合计|￥344.00|应付金额:|￥344.00|提交订单|"));

        ShadowActivity.IntentForResult pay = submit(order);
        // Payment is started for a result with request code 88 and the combined price of both
        // orders.
        assertEquals(88, pay.requestCode);
        assertEquals("344.00", pay.intent.getStringExtra("orderprice"));
        List<Map<String, Object>> orders = Shop.orders(s[0]);
        assertEquals(2, orders.size());
        assertEquals(pay.intent.getStringExtra("orderNo"), orders.get(1).get("payNo"));
        // One order per shop: 129 + 59 + 10 = 198 and 69 × 2 + 8 = 146. The payment number matches
        // the payNo of the second order.
        assertEquals(List.of(198.0, 146.0), List.of(orders.get(0).get("sumPayable"), orders.get(1).get("sumPayable")));
        // Submitting empties the cart on the server.
        assertEquals("{\"showCart\":\"cart-null\"}", Shop.post("cart/showCart", s));
        // A cancelled payment leaves the screen in its submitted state, with the button's done
        // text and the button disabled.
        order.onActivityResult(88, Activity.RESULT_CANCELED, null);
        assertEquals("已提交订单", ((TextView) order.findViewById(R.id.order_submit)).getText().toString());
        assertTrue(!order.findViewById(R.id.order_submit).isEnabled());
    }

    @Test
    public void buyNowAndReservationShowTheChoiceAskTheTimeAndSubmit() {
        String[] s = {Shop.signIn(context, "13900012202", "secret2")};
        address(s, "张三", "上海市,上海市,浦东新区", "1");
        address(s, "李四", "北京市,北京市,朝阳区", "0");
        // GoodsDetailsActivity leaves the choice on the server, then opens this screen with its quantity
        Shop.post("immedbuy/queryImmediateBuy", s, "productNo", "M1002", "sku1", "L", "sku2", "灰白条", "quantity", "2");
        // now carries the quantity; flag is false here and true for the reservation below.
        OrderEnsureActivity buy = open(new Intent(context, OrderEnsureActivity.class).putExtra("flag", false).putExtra("now", 2));
        // 139 × 2 = 278 plus 10 freight gives 288.
        shows(buy, "城市衣橱旗舰店|条纹休闲衬衫|L|灰白条|￥139.00|X2|支付配送|在线支付/普通快递|商品金额|￥278.00|运费|￥10.00|合计|￥288.00|应付金额:|￥288.00|");
        assertEquals("288.00", submit(buy).intent.getStringExtra("orderprice"));
        assertEquals(1, Shop.orders(s[0]).get(0).get("orderStatus"));

        Shop.post("immedbuy/queryImmediateBuy", s, "productNo", "S3101", "sku1", "41", "sku2", "白色", "quantity", "1");
        OrderEnsureActivity book = open(new Intent(context, OrderEnsureActivity.class).putExtra("flag", true).putExtra("now", 1));
        // 299 + 20 = 319 for the reservation, shown with the separate deposit line.
        shows(book, "轻便跑步鞋|41|白色|￥299.00|X1|支付配送|在线支付/嗖嗖跑腿|期望送达时间|商品金额|￥299.00|运费|￥20.00|合计|￥319.00|订单总额:|￥319.00|20.00|支付1元定金|");
        // The delivery time is asked for before the address is checked.
        assertEquals("请选择期望送达的时间", toastAfter(() -> book.findViewById(R.id.order_submit).performClick()));
        book.findViewById(R.id.debit_time).performClick();
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // The time dialog lists six slots, and item 1 is the one ending in 14:00-18:00.
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String time = ((TextView) book.findViewById(R.id.debit_and_time)).getText().toString();
        assertTrue(time, time.endsWith(" 14:00-18:00"));
        // With a time chosen, the default address in Shanghai is still refused.
        assertEquals("预约地址仅限北京市5环以内", toastAfter(() -> book.findViewById(R.id.order_submit).performClick()));

        book.findViewById(R.id.edit_order_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("oneyuanaddressflag", false));
        AddressManageActivity places = Robolectric.buildActivity(AddressManageActivity.class, pick.intent).setup().get();
        Shop.waitFor(() -> Shop.texts(places).contains("李四"));
        ((PullToRefreshListView) places.findViewById(R.id.lv_manage)).getRefreshableView().performItemClick(null, 2, 2);
        // Robolectric does not pass results between separately built activities, so the pick
        // screen's result code and intent are handed over by hand.
        shadowOf(book).receiveResult(pick.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        shows(book, "李四|13800000000|北京市,北京市,朝阳区世纪大道1号|");
        Intent pay = submit(book).intent;
        // Only the deposit is charged when the reservation is submitted.
        assertEquals("1", pay.getStringExtra("orderprice"));
        Map<String, Object> reserved = Shop.orders(s[0]).get(1);
        assertEquals(pay.getStringExtra("orderNo"), reserved.get("morderNo"));
        // The server keeps freight 20, deposit 1 and sumPayable 318, that is 299 + 20 − 1, and
        // expectTime is the exact slot text the screen showed.
        assertEquals(List.of(2, time, 20.0, 1.0, 318.0, "李四"), List.of(reserved.get("bookStatus"), reserved.get("expectTime"),
                reserved.get("freight"), reserved.get("deposit"), reserved.get("sumPayable"), ((Map<?, ?>) reserved.get("orderAddress")).get("consigneeName")));
    }

    @Test
    public void checkoutAsksToLogInOffersToAddAnAddressAndReportsShortStock() {
        OrderEnsureActivity out = open(new Intent(context, OrderEnsureActivity.class).putExtra("flag", false).putExtra("now", 1));
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no session the screen asks to log in, and declining finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(out.isFinishing());

        String[] s = {Shop.signIn(context, "13900012203", "secret3")};
        Shop.post("cart/addCart", s, "productNo", "L4101", "sku1", "藏青", "quantity", "25");
        ShopperCartsActivity cart = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
        Shop.waitFor(() -> Shop.texts(cart).contains("通勤双肩包"));
        cart.findViewById(R.id.shopper_all_select_layout).performClick();
        cart.findViewById(R.id.shopper_settle_all).performClick();
        OrderEnsureActivity order = open(shadowOf(cart).getNextStartedActivity());
        // With no saved address, the add-address entry shows and the bottom bar with the prices
        // stays hidden.
        assertEquals(View.VISIBLE, order.findViewById(R.id.edit_add_order_address).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.order_details_bottom).getVisibility());
        // Drains the starts made while the screen loaded, so the next read returns the start from
        // the tap.
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
            shadowOf(order).getNextStartedActivity();
        }
        order.findViewById(R.id.edit_add_order_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        // Adding an address uses request code 100.
        assertEquals(100, pick.requestCode);
        // The address is posted only after checkout opened, so only the manage screen opened next
        // can list it.
        address(s, "王五", "广东省,深圳市,南山区", "0");
        AddressManageActivity places = Robolectric.buildActivity(AddressManageActivity.class, pick.intent).setup().get();
        Shop.waitFor(() -> Shop.texts(places).contains("王五"));
        ((PullToRefreshListView) places.findViewById(R.id.lv_manage)).getRefreshableView().performItemClick(null, 1, 1);
        shadowOf(order).receiveResult(pick.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        Shop.waitFor(() -> order.findViewById(R.id.order_details_bottom).getVisibility() == View.VISIBLE);
        // 189 × 25 = 4725 with no freight.
        shows(order, "优品配饰店|￥0.00|通勤双肩包|藏青|￥189.00|X25|支付配送|在线支付/普通快递|商品金额|￥4725.00|运费|￥0.00|合计|￥4725.00|");

        // meanwhile one bag of that colour is bought at once
        Shop.post("immedbuy/queryImmediateBuy", s, "productNo", "L4101", "sku1", "藏青", "quantity", "1");
        // Keeps only the digits after "placeOrderId": so a reply holding "placeOrderId":57 becomes
        // 57. A reply without that key is returned unchanged.
        String place = Shop.post("order/queryPlaceOrderId", s).replaceAll(".*\"placeOrderId\":(\\d+).*", "$1");
        assertTrue(Shop.post("order/addOrderDispose", s, "sellerId", "2", "freight", "8.0", "placeOrderId", place, "isInvoice", "0",
                "itypeId", "0").contains("add-success"));
        // The direct order has taken a bag, so submitting the 25 is refused and places no order.
        // The single order left on the server is the direct one.
        assertEquals("库存不足", toastAfter(() -> order.findViewById(R.id.order_submit).performClick()));
        assertEquals(1, Shop.orders(s[0]).size());
    }

    private static OrderEnsureActivity open(Intent intent) {
        OrderEnsureActivity order = Robolectric.buildActivity(OrderEnsureActivity.class, intent).setup().get();
        // Waits until the screen settles one way or another: the total filled in, the add-address
        // entry shown, or an alert up that is not the loading dialog. && binds tighter than ||, so
        // the LoadingDialog check applies only to the dialog case.
        Shop.waitFor(() -> ((TextView) order.findViewById(R.id.order_ensure_all_price)).length() > 0
                || order.findViewById(R.id.edit_add_order_address).getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
        return order;
    }

    private static void shows(Activity activity, String texts) {
        // On failure the message is the full page text.
        assertTrue(Shop.texts(activity), Shop.texts(activity).contains(texts));
    }

    private static String toastAfter(Runnable action) {
        // The count taken before the action keeps an older toast from satisfying the wait.
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        // The text is read from content_tv inside the toast's own view, which the app's toasts
        // carry.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    private static void address(String[] s, String name, String area, String status) {
        // Every address shares the same street, phone and empty email. status is passed on as
        // given, and s supplies the session.
        Shop.post("porder/addPlaceOrder", s, "consigneeName", name, "receivingAddress", area, "detailAddress", "世纪大道1号",
                "cellPhone", "13800000000", "status", status, "email", "");
    }

    /** Taps submit and returns the screen it starts for a result (the queue holds every start before). */
    private static ShadowActivity.IntentForResult submit(Activity order) {
        // Each pass drops one pending start-for-result along with one plain start, so the queues
        // hold only starts made by the tap.
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
            shadowOf(order).getNextStartedActivity();
        }
        order.findViewById(R.id.order_submit).performClick();
        // peek waits without removing, so the entry is still there for the get that follows.
        Shop.waitFor(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
        return shadowOf(order).getNextStartedActivityForResult();
    }

    @Test
    public void reservationToABeijingAddressWithoutADistrictIsRefused() {
        String[] s = {Shop.signIn(context, "13900012204", "secret4")};
        address(s, "李四", "北京市,北京市,延庆县", "1");
        Shop.post("immedbuy/queryImmediateBuy", s, "productNo", "S3101", "sku1", "41", "sku2", "白色", "quantity", "1");
        OrderEnsureActivity book = open(new Intent(context, OrderEnsureActivity.class).putExtra("flag", true).putExtra("now", 1));
        book.findViewById(R.id.debit_time).performClick();
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // This Beijing address is refused as well, even with a time slot chosen.
        assertEquals("预约地址仅限北京市5环以内", toastAfter(() -> book.findViewById(R.id.order_submit).performClick()));
    }

    @Test
    public void cartCheckoutWhoseSessionEndedSubmitsAfterLoggingInAgain() {
        String[] s = {Shop.signIn(context, "13900012205", "secret5")};
        address(s, "张三", "上海市,上海市,浦东新区", "1");
        Shop.post("cart/addCart", s, "productNo", "M1001", "sku1", "M", "sku2", "白色", "quantity", "1");
        ShopperCartsActivity cart = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
        Shop.waitFor(() -> Shop.texts(cart).contains("牛津纺长袖衬衫"));
        cart.findViewById(R.id.shopper_all_select_layout).performClick();
        cart.findViewById(R.id.shopper_settle_all).performClick();
        OrderEnsureActivity order = open(shadowOf(cart).getNextStartedActivity());
        // Ends the session on the server while the screen is still open.
        Shop.post("user/outLogin", s);
        // With the session gone, submitting starts the login screen for a result instead of
        // payment.
        ShadowActivity.IntentForResult login = submit(order);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Shop.signIn(context, "13900012205", "secret5");
        // Reporting RESULT_OK for that login lets the next tap submit and start payment with
        // request code 88.
        shadowOf(order).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(88, submit(order).requestCode);
    }
}
