/*
 * Tests the payment page and its result page under Robolectric, with WeChat Pay and Alipay. The
 * static hooks WXAPIFactory.payAnswer and PayTask.answer decide what each service answers. A test
 * assigns its own lambda, and tearDown puts back the values the fields captured when the test
 * instance was built. The helpers open PayActivity with a price and an order number and pick a way
 * to pay. They then follow the started WXPayEntryActivity or the toast shown, while Shop.orders
 * tells whether the server counted the payment.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.seltanix.activity.wxapi.WXPayEntryActivity;
import com.seltanix.testsupport.Shop;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Payment: WeChat Pay or Alipay; the services answer unpaid unless a test makes them pay, and the server checks a paid answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so these fields capture the hooks as they stand
     * before the test changes them.
     */
    private final WXAPIFactory.PayAnswer wechat = WXAPIFactory.payAnswer;
    private final PayTask.Answer alipay = PayTask.answer;

    @Before
    public void setUp() {
        Shop.start();
    }

    @After
    public void tearDown() {
        WXAPIFactory.payAnswer = wechat;
        PayTask.answer = alipay;
    }

    @Test
    public void weChatPayAndAlipayAnswerUnpaidTheAppSaysSoAndTheOrderStaysUnpaid() {
        String[] s = {Shop.signIn(context, "13900012301", "secret1")};
        String orderNo = Shop.order(s, "W2201", "M", "黑色", 2, false);
        // OrderEnsureActivity opens the payment with the total it shows
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class)
                .putExtra("orderprice", "268.00").putExtra("orderNo", orderNo)).setup().get();
        assertTrue(Shop.texts(pay).contains("应付金额|￥268.00|微信支付|支付宝支付|"));
        pay.findViewById(R.id.weixinzhifu_pay).performClick();
        // WeChat's answer arrives as a started WXPayEntryActivity, built here from the intent that
        // the payment page started.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, started(pay)).setup().get();
        assertEquals("订单支付失败", text(result, R.id.pay_result));
        assertEquals(View.VISIBLE, result.findViewById(R.id.other_pay_way).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.check_order_details).getVisibility());
        // The payment page finishes once it hands over to the result page.
        assertTrue(pay.isFinishing());

        result.findViewById(R.id.zhifubao_pay).performClick();
        // The Alipay button is disabled while the payment runs, and its return to enabled marks
        // the answer.
        Shop.waitFor(() -> result.findViewById(R.id.zhifubao_pay).isEnabled());
        assertEquals("订单支付失败", text(result, R.id.pay_result));

        PayActivity again = Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class)
                .putExtra("orderprice", "268.00").putExtra("orderNo", orderNo)).setup().get();
        again.findViewById(R.id.zhifubao_pay).performClick();
        Intent failed = started(again);
        // Paid straight from the payment page, Alipay's failure reaches the result page as the
        // zhifubao extra -9000.
        assertEquals(-9000, failed.getIntExtra("zhifubao", 0));
        assertEquals("订单支付失败", text(Robolectric.buildActivity(WXPayEntryActivity.class, failed).setup().get(), R.id.pay_result));
        // orderStatus 1 means unpaid; the next test shows it turning to 2 once paid.
        assertEquals(1, Shop.orders(s[0]).get(0).get("orderStatus"));
    }

    @Test
    public void paidAnswersCountOnlyWhenTheServerCanCheckThem() {
        String[] s = {Shop.signIn(context, "13900012302", "secret2")};
        String orderNo = Shop.order(s, "W2201", "S", "卡其", 1, false);
        // WeChat says paid, but WeChat's side was never paid: the server says failed
        WXAPIFactory.payAnswer = req -> 0;
        assertEquals("订单支付失败", weChat(orderNo));
        assertEquals(1, Shop.orders(s[0]).get(0).get("orderStatus"));
        // the WeChat app pays the prepay order the server signed
        WXAPIFactory.payAnswer = req -> Shop.post("wxpay/pay", new String[1], "partnerid", req.partnerId, "prepayid", req.prepayId,
                "noncestr", req.nonceStr, "timestamp", req.timeStamp, "sign", req.sign).contains("SUCCESS") ? 0 : -1;
        assertEquals("订单支付成功", weChat(orderNo));
        assertEquals(2, Shop.orders(s[0]).get(0).get("orderStatus"));

        // Alipay: an answer that alters the order string the server signed, then one that carries it as signed
        String deposit = Shop.order(s, "S3101", "39", "黑色", 1, true);
        // The answer carries total_amount=0.01 in place of 1.00, so it no longer matches the order
        // string the server signed, and the server refuses it.
        PayTask.answer = info -> "resultStatus={9000};memo={};result={" + info.replace("total_amount=1.00", "total_amount=0.01") + "}";
        assertEquals("订单支付失败", toastAfter(() -> alipay(deposit).findViewById(R.id.zhifubao_pay).performClick()));
        // Status 8000 leaves the payment pending: a toast is shown and bookStatus stays 2.
        PayTask.answer = info -> "resultStatus={8000};memo={};result={}";
        assertEquals("支付结果确认中", toastAfter(() -> alipay(deposit).findViewById(R.id.zhifubao_pay).performClick()));
        Map<String, Object> reservation = Shop.orders(s[0]).get(1);
        assertEquals(2, reservation.get("bookStatus"));
        PayTask.answer = info -> "resultStatus={9000};memo={};result={" + info + "}";
        PayActivity pay = alipay(deposit);
        pay.findViewById(R.id.zhifubao_pay).performClick();
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, started(pay)).setup().get();
        assertEquals("订单支付成功", text(result, R.id.pay_result));
        // Only the unaltered answer pays the deposit, giving bookStatus 3 and a prepay time.
        assertEquals(3, reservation.get("bookStatus"));
        assertTrue(reservation.get("prepayTime").toString().length() > 0);
        result.findViewById(R.id.check_order_details).performClick();
        assertEquals(MyOrderViewPgerFragmentActivity.class.getName(), started(result).getComponent().getClassName());
    }

    /** Pays with WeChat from the payment page and returns what the result page says. */
    private String weChat(String orderNo) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class)
                .putExtra("orderprice", "139.00").putExtra("orderNo", orderNo)).setup().get();
        pay.findViewById(R.id.weixinzhifu_pay).performClick();
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, started(pay)).setup().get();
        // Both the success and the failure text start with 订单支付, so the wait ends on either final
        // answer.
        Shop.waitFor(() -> text(result, R.id.pay_result).startsWith("订单支付"));
        return text(result, R.id.pay_result);
    }

    private PayActivity alipay(String orderNo) {
        // The price "1" is the reservation's deposit.
        return Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class)
                .putExtra("orderprice", "1").putExtra("orderNo", orderNo)).setup().get();
    }

    private static Intent started(Activity activity) {
        // The wait only peeks, so the intent is still there to be taken by getNextStartedActivity.
        Shop.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toastAfter(Runnable action) {
        // Counting toasts before the action tells a new toast apart from one left by an earlier
        // step.
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        // The app's toasts use a custom view, and the message sits in its content_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void weChatPayErrorShowsTheFailureAndLetsTheUserTryWeChatAgain() {
        String[] s = {Shop.signIn(context, "13900012303", "secret3")};
        String orderNo = Shop.order(s, "W2201", "L", "黑色", 1, false);
        // An answer of -1 makes WeChat report an error.
        WXAPIFactory.payAnswer = req -> -1;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class)
                .putExtra("orderprice", "139.00").putExtra("orderNo", orderNo)).setup().get();
        pay.findViewById(R.id.weixinzhifu_pay).performClick();
        org.robolectric.android.controller.ActivityController<WXPayEntryActivity> result =
                Robolectric.buildActivity(WXPayEntryActivity.class, started(pay)).setup();
        assertEquals("订单支付失败", text(result.get(), R.id.pay_result));
        assertTrue(pay.isFinishing());
        result.get().findViewById(R.id.weixinzhifu_pay).performClick();
        // The retry's intent comes back to the same result screen through newIntent, after which
        // the WeChat button must be enabled again.
        result.newIntent(started(result.get()));
        assertTrue(result.get().findViewById(R.id.weixinzhifu_pay).isEnabled());
    }
}
