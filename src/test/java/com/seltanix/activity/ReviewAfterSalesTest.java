/*
 * Exercises reviews of completed orders, after-sales requests and their progress screens against
 * the shop server. Each test first builds a completed order with completed(), which adds cart
 * lines, adds an address when one is asked for, orders the cart, pays, has the seller ship and
 * completes the order. Photos go through the same dialog the app shows: album picks are answered
 * with a fresh picture file, and camera shots by writing the picture to the uri the app passed as
 * EXTRA_OUTPUT, with each upload awaited by its toast. The seller's side is played with
 * Shop.seller between screen steps, and screens are reloaded by pausing and resuming them. A very
 * tall screen is configured so that every list row is laid out at once.
 */
package com.seltanix.activity;

import static com.seltanix.activity.AccountUi.toast;
import static com.seltanix.activity.AccountUi.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltanix.bean.AfterSellGoods;
import com.seltanix.testsupport.Shop;
import com.seltanix.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reviews of completed orders, asking for after-sales, and my after-sales with their progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class ReviewAfterSalesTest {
    /**
     * The Robolectric application, used to sign in, to build intents and as the cache directory
     * for album pictures.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
        // Before each test, the camera is permitted, MediaScanner is registered under the
        // MediaStore authority and external storage reports as mounted, so the camera path can
        // write its file and have it named back.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The device's media scanner as a camera intent's file uri meets it (an app built for SDK 28): it names the file back. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle found = new Bundle();
            found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return found;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void reviewRatesEachProductWithTextAndPhotosAndTheShopThenShowsOnTheProductPage() throws IOException {
        // The session sits in a one-element array, the form Shop.post and completed take.
        String[] s = {Shop.signIn(context, "13900014001", "secret1")};
        // Sets the nickname that the product page later shows next to the review.
        Shop.post("mydata/addJudgeMyLike", s, "myNickname", "小雨");
        // Two lines: one skirt in L black and two of the M1201 product.
        Map<String, Object> order = completed(s, "W2201", "L", "黑色", "1", "M1201", "M", "白色", "2");
        ViewPager pager = tabs(new Intent().putExtra("evaluate", 4));
        View toReview = OrdersTest.page(pager, 4, 1);
        OrdersTest.tap(toReview, "去评价", 0);
        Intent intent = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        CommentActivity review = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView rows = review.findViewById(R.id.comment_listview);
        // Waits until both order lines are bound as rows of the form.
        Shop.waitFor(() -> rows.getChildCount() == 2);
        assertTrue(Shop.texts(review), Shop.texts(review).contains("百褶半身裙|￥129.00|评分|"));

        View first = rows.getChildAt(0);
        ((RatingBar) first.findViewById(R.id.comment_number)).setRating(5);
        ((TextView) first.findViewById(R.id.edit_info)).setText("垂感很好，颜色正，尺码标准");
        // The photo button opens the choice dialog. The camera path writes a picture where the
        // camera intent asked, then delivers a result without data.
        first.findViewById(R.id.phone_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(review).getNextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        assertEquals("图片上传成功", untilToast(review, () -> shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null)));
        first.findViewById(R.id.phone_image).performClick();
        album(review);
        // One camera shot plus one album pick give two of five.
        assertEquals("2/5", ((TextView) first.findViewById(R.id.comment_phone_number)).getText().toString());
        ((RatingBar) rows.getChildAt(1).findViewById(R.id.comment_number)).setRating(4);
        // Setting four stars on the second row changes its score label.
        assertEquals("很喜欢", ((TextView) rows.getChildAt(1).findViewById(R.id.goods_comment_score)).getText().toString());
        int[] bars = {R.id.describe_number, R.id.service_number, R.id.delivery_number, R.id.flow_number};
        // 5 - i % 2 gives 5, 4, 5, 4 for describe, service, delivery and logistics, the values
        // read back from the order below.
        for (int i = 0; i < bars.length; i++) {
            ((RatingBar) review.findViewById(bars[i])).setRating(5 - i % 2);
        }
        assertEquals("发表评论成功", untilToast(review, () -> review.findViewById(R.id.sumbit_comment).performClick()));
        // The form answers RESULT_OK, which the orders tab receives next.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // The map returned by completed is read again here and now holds the submitted shop
        // ratings, with evaluateStatus at 0.
        assertEquals(List.of(0, 5, 4, 5, 4), List.of(order.get("evaluateStatus"), order.get("describeMatch"),
                order.get("serviceAttitude"), order.get("deliverySpeed"), order.get("logisticsService")));

        // the list to review follows, and the review shows on the product page with its photos
        shadowOf((Activity) pager.getContext()).receiveResult(intent, Activity.RESULT_OK, null);
        OrdersTest.page(pager, 4, 0);
        // Opens the product page of the first line; the extras name that product.
        GoodsDetailsActivity product = Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent()
                .putExtra("productId", 6).putExtra("ptypeId", 2).putExtra("clothingId", 22).putExtra("productNo", "W2201")).setup().get();
        Shop.waitFor(() -> product.findViewById(R.id.goods_content).getVisibility() == View.VISIBLE);
        assertTrue(Shop.texts(product), Shop.texts(product).contains("商品评价(1)|查看全部评价|小雨|垂感很好，颜色正，尺码标准|"));
        // Stored with grade 5, the text, two images under "upload/" named by digits, an empty
        // third slot, and the line's size and colour.
        String saved = Shop.post("evaluate/queryEvaluate", new String[1], "productNo", "W2201");
        assertTrue(saved, saved.matches(".*\"wholeGrade\":\"5\",\"myidea\":\"垂感很好，颜色正，尺码标准\",\"eimagesPath\":\"upload/\\d+\\.jpg\","
                + "\"eimagesTwo\":\"upload/\\d+\\.jpg\",\"eimagesThree\":\"\",.*\"sku1\":\"L\",\"sku2\":\"黑色\".*"));
        String m = Shop.post("evaluate/queryEvaluate", new String[1], "productNo", "M1201");
        // The second product's review has grade 4 and empty text, so text is not required.
        assertTrue(m, m.contains("\"wholeGrade\":\"4\",\"myidea\":\"\""));
    }

    @Test
    public void reviewFormAsksForEachRatingAndLongerTextKeepsFivePhotosAndAnOrderIsReviewedOnce() throws IOException {
        Intent open = new Intent(context, CommentActivity.class);
        // Not signed in, the review screen leads to login.
        CommentActivity out = Robolectric.buildActivity(CommentActivity.class, open.putExtra("orderId", 1)).setup().get();
        Shop.waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        String[] s = {Shop.signIn(context, "13900014002", "secret2")};
        Map<String, Object> order = completed(s, "W2201", "S", "黑色", "1", "M1201", "L", "白色", "1");
        open.putExtra("orderId", (int) order.get("orderId"));
        CommentActivity review = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        // A second form of the same order is opened before the first is sent, to be submitted
        // after it.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView rows = review.findViewById(R.id.comment_listview);
        Shop.waitFor(() -> rows.getChildCount() == 2 && ((ListView) again.findViewById(R.id.comment_listview)).getChildCount() == 2);
        View submit = review.findViewById(R.id.sumbit_comment);
        ((TextView) rows.getChildAt(1).findViewById(R.id.edit_info)).setText("太小了");
        // Three characters fail the ten-character minimum for the second product; emptying the
        // text then drops that check.
        assertEquals("第2个商品描述不可少于10个字符", untilToast(review, submit::performClick));
        ((TextView) rows.getChildAt(1).findViewById(R.id.edit_info)).setText("");
        // Each submit names the first rating still missing, in this order; setting that bar to 3
        // moves the check on to the next one.
        String[] asked = {"请为第1个商品打分", "请为第2个商品打分", "请为描述相符打分", "请为服务态度打分", "请为发货速度打分", "请为物流服务打分"};
        RatingBar[] bars = {rows.getChildAt(0).findViewById(R.id.comment_number), rows.getChildAt(1).findViewById(R.id.comment_number),
                review.findViewById(R.id.describe_number), review.findViewById(R.id.service_number),
                review.findViewById(R.id.delivery_number), review.findViewById(R.id.flow_number)};
        for (int i = 0; i < asked.length; i++) {
            assertEquals(asked[i], untilToast(review, submit::performClick));
            bars[i].setRating(3);
        }

        View first = rows.getChildAt(0);
        // Five album picks fill the first row, and a sixth tap is refused.
        for (int i = 1; i <= 5; i++) {
            first.findViewById(R.id.phone_image).performClick();
            album(review);
        }
        assertEquals("暂时只能上传五张图片", untilToast(review, () -> first.findViewById(R.id.phone_image).performClick()));
        GridView photos = first.findViewById(R.id.comment_gridView);
        // Long-pressing the second photo and confirming removes it, which leaves four of five and
        // four grid cells.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("4/5", 4), List.of(((TextView) first.findViewById(R.id.comment_phone_number)).getText().toString(),
                photos.getAdapter().getCount()));
        assertEquals("发表评论成功", untilToast(review, submit::performClick));
        // Four images remain after the removal, so the fourth slot is filled and the fifth is
        // empty.
        assertTrue(Shop.post("evaluate/queryEvaluate", new String[1], "productNo", "W2201")
                .matches(".*\"eimagesFour\":\"upload/\\d+\\.jpg\",\"eimagesFive\":\"\",\"sku1\":\"S\".*"));

        // a second form of the same order is refused, and the order now says it was reviewed
        for (int i = 0; i < bars.length; i++) {
            // The product bars of the second form sit in its list rows and the shop bars in its
            // window; each is found by the id of the matching bar in the first form.
            View row = i < 2 ? ((ListView) again.findViewById(R.id.comment_listview)).getChildAt(i) : again.getWindow().getDecorView();
            ((RatingBar) row.findViewById(bars[i].getId())).setRating(4);
        }
        // The second form of the already reviewed order is refused.
        assertEquals("发表评论失败", untilToast(again, () -> again.findViewById(R.id.sumbit_comment).performClick()));
        // Opening the form once more shows the already-reviewed alert at once.
        Robolectric.buildActivity(CommentActivity.class, open).setup();
        assertEquals("该商品您已评价过了！", alert());
    }

    @Test
    public void afterSalesRequestChoosesOrderAndProductThenQuantityProblemAndPhotos() throws IOException {
        String[] s = {Shop.signIn(context, "13900014003", "secret3")};
        // Two skirts and one pair of shoes, so the skirt line has two pieces open to after-sales.
        Map<String, Object> order = completed(s, "W2201", "M", "卡其", "2", "S3201", "39", "白色", "1");
        AfterSellActivity mine = Robolectric.buildActivity(AfterSellActivity.class).setup().get();
        // With no requests the empty view shows, and its button leads to choosing an order.
        Shop.waitFor(() -> mine.findViewById(R.id.sell_null).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.sell_btn).performClick();
        ApplyAllOrderActivity choose = Robolectric.buildActivity(ApplyAllOrderActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Waits for the last row's quantity and button as the sign that the list is bound.
        Shop.waitFor(() -> Shop.texts(choose).contains("X1|申请售后|"));
        assertTrue(Shop.texts(choose), Shop.texts(choose).contains("订单单号：" + order.get("orderNo") + "|下单时间：" + order.get("orderTime")
                + "|城市衣橱旗舰店|百褶半身裙|M|卡其|合计：￥129.00|X2|申请售后|经典帆布鞋|39|白色|合计：￥159.00|X1|申请售后|"));
        OrdersTest.tap(choose.getWindow().getDecorView(), "申请售后", 0);
        ApplySellServiceActivity form = Robolectric.buildActivity(ApplySellServiceActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> text(form, R.id.product_name).equals("百褶半身裙"));
        assertTrue(Shop.texts(form), Shop.texts(form).contains("城市衣橱旗舰店|订单号：" + order.get("orderNo") + "|"));
        String counts = "";
        // The quantity starts at 1 and stays between 1 and the ordered 2: add gives 2, add stays
        // 2, reduce gives 1, reduce stays 1, add gives 2, hence "22112".
        for (int id : new int[]{R.id.add, R.id.add, R.id.reduce, R.id.reduce, R.id.add}) {
            form.findViewById(id).performClick();
            counts += text(form, R.id.sellgoods_number);
        }
        assertEquals("22112", counts);
        ((TextView) form.findViewById(R.id.edit_info)).setText("裙摆有一处脱线，想要退货");
        // Each grid click opens the photo dialog. While under five photos, the grid holds one cell
        // more than the photos, so two photos give three cells.
        GridView photos = form.findViewById(R.id.gridView1);
        photos.performItemClick(null, 0, 0);
        album(form);
        photos.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        assertEquals("图片上传成功", untilToast(form, () -> shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null)));
        assertEquals(List.of("2/5", 3), List.of(text(form, R.id.sell_phone_number), photos.getAdapter().getCount()));
        // Submitting finishes the form and starts the submitted screen. The skirt line's applyNum
        // drops to 0: two ordered, two requested, none left.
        form.findViewById(R.id.sumbit_sell).performClick();
        Shop.waitFor(form::isFinishing);
        Intent done = shadowOf(form).getNextStartedActivity();
        assertEquals(0, ((Map<?, ?>) ((List<?>) order.get("orderProduct")).get(0)).get("applyNum"));

        SubmitSellActivity submitted = Robolectric.buildActivity(SubmitSellActivity.class, done).setup().get();
        // The submitted screen's button opens my after-sales list with the new request under
        // review.
        AccountUi.click(submitted, "查看我的售后");
        AfterSellActivity list = Robolectric.buildActivity(AfterSellActivity.class, shadowOf(submitted).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> Shop.texts(list).contains("审核中"));
        assertTrue(Shop.texts(list), Shop.texts(list).matches(".*\\|\\d+\\|审核中\\|[-: 0-9]+\\|百褶半身裙\\|M\\|卡其\\|￥129.00\\|X2\\|取消申请\\|查看详情\\|.*"));

        // the order's details offer after-sales on the product still open to it, through the product choice
        ViewPager pager = tabs(new Intent());
        ExpandableListView orders = ((PullToRefreshExpandableListView) OrdersTest.page(pager, 0, 1).findViewById(R.id.payment_listView)).getRefreshableView();
        // getFlatListPosition turns group 0, child 0 into the flat position that performItemClick
        // needs.
        int at = orders.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        orders.performItemClick(null, at, at);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf((Activity) pager.getContext()).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> "交易完成".equals(text(details, R.id.order_status)));
        assertTrue(Shop.texts(details), Shop.texts(details).contains("百褶半身裙|M|卡其|￥129.00|X2|经典帆布鞋|39|白色|￥159.00|X1|申请售后|"));
        OrdersTest.tap(details.getWindow().getDecorView(), "申请售后", 0);
        // Only the shoes are offered, the skirt having no pieces left. The comparison starts at
        // the title so that the texts before it are skipped.
        ApplySellActivity pick = Robolectric.buildActivity(ApplySellActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("选择售后商品|城市衣橱旗舰店|订单号：" + order.get("orderNo") + "|下单时间：" + order.get("orderTime")
                + "|经典帆布鞋|￥159.00|X1|申请售后|", Shop.texts(pick).substring(Shop.texts(pick).indexOf("选择")));
        OrdersTest.tap(pick.getWindow().getDecorView(), "申请售后", 0);
        Intent second = shadowOf(pick).getNextStartedActivity();
        Map<?, ?> line = (Map<?, ?>) ((List<?>) order.get("orderProduct")).get(1);
        // The next form is opened with the order id and the shoes line's id.
        assertEquals(List.of(order.get("orderId"), line.get("orderProductId")),
                List.of(second.getIntExtra("orderId", 0), second.getIntExtra("orderProductId", 0)));
    }

    @Test
    public void myAfterSalesCancelsARequestUnderReviewAndFollowsAnotherThroughReturnAndRefund() {
        String[] s = {Shop.signIn(context, "13900014004", "secret4")};
        Map<String, Object> order = completed(s, "W2201", "S", "卡其", "1", "S3201", "40", "红色", "2");
        // Two requests made directly through the app's call: one skirt with no photos, and both
        // pairs of shoes with two photo paths.
        request(s, order, 0, 1, "颜色与图片不符，想要退货");
        request(s, order, 1, 2, "鞋底开胶，两双都有问题", "images/p1.png", "images/detail.png");
        AfterSellActivity mine = Robolectric.buildActivity(AfterSellActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.lv_after_sale)).getRefreshableView();
        // Three adapter entries; position 1 is the shoes request, which the list shows first.
        Shop.waitFor(() -> rows.getCount() == 3);
        String shoes = ((AfterSellGoods) rows.getAdapter().getItem(1)).getRgoodsNo();
        // The second cancel button belongs to the skirt request, and confirming cancels it.
        OrdersTest.tap(mine.getWindow().getDecorView(), "取消申请", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.waitFor(() -> Shop.texts(mine).contains("已取消"));
        assertEquals("取消申请售后成功", toast());
        assertTrue(Shop.texts(mine), Shop.texts(mine).matches(".*\\|审核中\\|.*\\|经典帆布鞋\\|40\\|红色\\|￥159.00\\|X2\\|取消申请\\|查看详情\\|"
                + "\\d+\\|已取消\\|.*\\|百褶半身裙\\|S\\|卡其\\|￥129.00\\|X1\\|查看详情\\|.*"));
        // Cancelling returns the skirt's piece, so applyNum is back to 1.
        assertEquals(1, ((Map<?, ?>) ((List<?>) order.get("orderProduct")).get(0)).get("applyNum"));

        // The seller approves the shoes request, which the details screen then shows as being sent
        // back.
        Shop.seller("approve", shoes);
        OrdersTest.tap(mine.getWindow().getDecorView(), "查看详情", 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(shoes, open.getStringExtra("rgoodsNo"));
        org.robolectric.android.controller.ActivityController<AfterSellDetailsActivity> controller =
                Robolectric.buildActivity(AfterSellDetailsActivity.class, open).setup();
        AfterSellDetailsActivity details = controller.get();
        // Two progress entries: the submission and the approval.
        Shop.waitFor(() -> ((ListView) details.findViewById(R.id.after_sell_schedule)).getCount() == 2);
        assertTrue(Shop.texts(details), Shop.texts(details).matches(".*售后单号：\\|" + shoes + "\\|申请时间：\\|[-: 0-9]+\\|店铺：\\|城市衣橱旗舰店\\|"
                + "售后状态：\\|商品寄回中\\|问题描述：\\|鞋底开胶，两双都有问题\\|提交回寄物流信息\\|售后进度\\|商家已同意，请寄回商品\\|[-: 0-9]+\\|"
                + "售后申请已提交，等待商家审核\\|[-: 0-9]+\\|"));
        // Two photo paths give two visible image views, and the third stays hidden.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), List.of(details.findViewById(R.id.sell_Imgone).getVisibility(),
                details.findViewById(R.id.sell_Imgtwo).getVisibility(), details.findViewById(R.id.sell_Imgthree).getVisibility()));
        details.findViewById(R.id.sell_Imgtwo).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        // The preview gets all five slots, empty ones included, plus the index of the tapped
        // image.
        assertEquals(List.of("images/p1.png", "images/detail.png", "", "", ""), preview.getSerializableExtra("url"));
        assertEquals(1, preview.getIntExtra("position", 0));

        details.findViewById(R.id.sumbit_sell_flow).performClick();
        Intent waybill = shadowOf(details).getNextStartedActivity();
        FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, waybill).setup().get();
        // An empty company and then an empty waybill number are refused in turn before the save
        // goes through.
        assertEquals("物流公司不能为空", untilToast(flow, () -> AccountUi.click(flow, "提交")));
        AccountUi.type(flow, R.id.supplier_id, "顺丰速运");
        assertEquals("物流单号不能为空", untilToast(flow, () -> AccountUi.click(flow, "提交")));
        AccountUi.type(flow, R.id.waybillNo_id, "SF1002003004");
        assertEquals("保存成功", untilToast(flow, () -> AccountUi.click(flow, "提交")));
        // The flow screen's result code goes back to the details, which then show the return as
        // sent and disable the button.
        shadowOf(details).receiveResult(waybill, shadowOf(flow).getResultCode(), null);
        assertEquals(List.of("已提交回寄物流信息", false), List.of(text(details, R.id.sumbit_sell_flow), details.findViewById(R.id.sumbit_sell_flow).isEnabled()));

        Shop.seller("receive", shoes);
        Shop.seller("refund", shoes);
        // Pausing and resuming make the details load again after the seller's steps.
        controller.pause().resume();
        // Five entries: submitted, approved, sent back, received, refunded. 318.00 is the two
        // pairs at 159.00 each.
        Shop.waitFor(() -> "已完成".equals(text(details, R.id.after_sell_status)) && ((ListView) details.findViewById(R.id.after_sell_schedule)).getCount() == 5);
        assertTrue(Shop.texts(details), Shop.texts(details).matches(".*\\|售后进度\\|退款已完成：￥318.00\\|[-: 0-9]+\\|商家已收到退回的商品，等待退款\\|[-: 0-9]+\\|"
                + "售后商品已寄还，顺丰速运 SF1002003004\\|.*"));
        // Once the request is finished, the waybill button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.sumbit_sell_flow).getVisibility());
    }

    @Test
    public void afterSalesAskToLogInCheckTheFormKeepFivePhotosAndRefuseStaleOrUsedUpRequests() throws IOException {
        // Signed out, my after-sales list leads to login, and choosing an order shows the login
        // alert.
        AfterSellActivity out = Robolectric.buildActivity(AfterSellActivity.class).setup().get();
        Shop.waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        ApplyAllOrderActivity choose = Robolectric.buildActivity(ApplyAllOrderActivity.class).setup().get();
        assertEquals("请登录", alert());
        // the waybill screen reads its please-login answer under "applyList"
        FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, new Intent().putExtra("rgoodsNo", "1")).setup().get();
        AccountUi.type(flow, R.id.supplier_id, "顺丰速运");
        AccountUi.type(flow, R.id.waybillNo_id, "SF1");
        AccountUi.click(flow, "提交");
        Shop.waitFor(() -> shadowOf(flow).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());

        String[] s = {Shop.signIn(context, "13900014005", "secret5")};
        Map<String, Object> order = completed(s, "W2201", "L", "卡其", "1", "M1201", "M", "黑色", "1");
        List<?> lines = (List<?>) order.get("orderProduct");
        // The form is opened for the first order line, the skirt, with one piece.
        Intent open = new Intent().putExtra("orderId", (int) order.get("orderId"))
                .putExtra("orderProductId", (int) ((Map<?, ?>) lines.get(0)).get("orderProductId"));
        ApplySellServiceActivity form = Robolectric.buildActivity(ApplySellServiceActivity.class, open).setup().get();
        Shop.waitFor(() -> text(form, R.id.product_name).length() > 0);
        // With one piece ordered, add leaves the quantity at 1.
        form.findViewById(R.id.add).performClick();
        assertEquals("1", text(form, R.id.sellgoods_number));
        // Empty text, then text under ten characters, are refused in turn.
        assertEquals("请描述问题内容", untilToast(form, () -> form.findViewById(R.id.sumbit_sell).performClick()));
        AccountUi.type(form, R.id.edit_info, "有点小");
        assertEquals("描述问题少于10个字符", untilToast(form, () -> form.findViewById(R.id.sumbit_sell).performClick()));
        GridView photos = form.findViewById(R.id.gridView1);
        // Five picks fill the grid, which then shows exactly five cells and no extra one.
        for (int i = 0; i < 5; i++) {
            photos.performItemClick(null, i, i);
            album(form);
        }
        assertEquals(List.of("5/5", 5), List.of(text(form, R.id.sell_phone_number), photos.getAdapter().getCount()));
        // Removing one photo gives 4/5 while the grid still has five cells, the extra cell having
        // come back.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("4/5", 5), List.of(text(form, R.id.sell_phone_number), photos.getAdapter().getCount()));
        AccountUi.type(form, R.id.edit_info, "腰围偏小，穿不上，想换大一码");
        form.findViewById(R.id.sumbit_sell).performClick();
        Shop.waitFor(form::isFinishing);

        // all of it asked for: the form says so, and with the other product asked for too, no order is left to choose
        ApplySellServiceActivity used = Robolectric.buildActivity(ApplySellServiceActivity.class, open).setup().get();
        // The form for a line with nothing left shows this alert, and its negative button closes
        // the form.
        assertEquals("您已申请完该商品的全部数量！", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(used.isFinishing());
        // The other product is requested too, so no order has anything left to choose.
        request(s, order, 1, 1, "领口有污渍，需要退货");
        org.robolectric.android.controller.ActivityController<ApplyAllOrderActivity> all = Robolectric.buildActivity(ApplyAllOrderActivity.class).setup();
        Shop.waitFor(() -> all.get().findViewById(R.id.order_null_img).getVisibility() == View.VISIBLE);

        // refused meanwhile: no longer to be cancelled, and the product may be asked for again
        AfterSellActivity mine = Robolectric.buildActivity(AfterSellActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.lv_after_sale)).getRefreshableView();
        Shop.waitFor(() -> rows.getCount() == 3);
        // Position 1 is the newest request, the shirt request made just above; the seller refuses
        // it with a reason.
        Shop.seller("refuse", ((AfterSellGoods) rows.getAdapter().getItem(1)).getRgoodsNo(), "商品已洗过");
        // Cancelling the refused request, shown first, fails.
        OrdersTest.tap(mine.getWindow().getDecorView(), "取消申请", 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.waitFor(() -> "取消申请售后失败".equals(toast()));
        // Reloaded, the order choice offers the shirt again, while the skirt stays used up.
        all.pause().resume();
        Shop.waitFor(() -> Shop.texts(all.get()).contains("纯棉圆领T恤|M|黑色|合计：￥59.00|X1|申请售后|"));
        assertTrue(!Shop.texts(all.get()).contains("百褶半身裙"));
    }

    /** A request for n pieces of an order's product line, made with the app's call, with photo paths. */
    private static void request(String[] s, Map<String, Object> order, int line, int n, String problem, String... photos) {
        // Reads the line's ids from the order map and fills up to five photo paths, leaving the
        // rest as empty strings; more than five paths would make arraycopy throw. The server must
        // answer add-success.
        Map<?, ?> p = (Map<?, ?>) ((List<?>) order.get("orderProduct")).get(line);
        String[] images = {"", "", "", "", ""};
        System.arraycopy(photos, 0, images, 0, photos.length);
        assertEquals("{\"addReturnGoods\":\"add-success\"}", Shop.post("asserve/addReturnGoods", s, "orderProductId", "" + p.get("orderProductId"),
                "productId", "" + p.get("productId"), "rgoodsNumber", "" + n, "rgoodsProblem", problem, "rgimagesPath", images[0],
                "rgimagesTwo", images[1], "rgimagesThree", images[2], "rgimagesFour", images[3], "rgimagesFive", images[4], "rgoodsAmount", "0"));
    }

    /** The message of the alert the app shows, once it shows one (not its loading dialog). */
    private static String alert() {
        // Polls until a showing AlertDialog exists that is not the LoadingDialog, so a progress
        // dialog is never mistaken for the message.
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A completed order of the user with these cart lines (productNo, sku1, sku2, quantity each). */
    private static Map<String, Object> completed(String[] s, String... lines) {
        // Steps four at a time: productNo, sku1, sku2, quantity. For example, eight values give
        // two cart lines.
        for (int i = 0; i < lines.length; i += 4) {
            Shop.post("cart/addCart", s, "productNo", lines[i], "sku1", lines[i + 1], "sku2", lines[i + 2], "quantity", lines[i + 3]);
        }
        // An address is added only when the place-order query's reply contains "fill-single".
        if (Shop.post("order/queryPlaceOrderId", s).contains("fill-single")) {
            Shop.post("porder/addPlaceOrder", s, "consigneeName", "钱七", "receivingAddress", "北京市,北京市,海淀区",
                    "detailAddress", "学院路2号", "cellPhone", "13800000007", "status", "1", "email", "");
        }
        // Every cartId in the cart goes into the order, joined as {cartId:n} items.
        Matcher id = Pattern.compile("\"cartId\":(\\d+)").matcher(Shop.post("cart/showCart", s));
        String items = "";
        while (id.find()) {
            items += (items.isEmpty() ? "" : ",") + "{cartId:" + id.group(1) + "}";
        }
        // The place-order id is cut out of the query's reply by the regex and put into the order
        // JSON.
        Shop.post("order/addCartOrderDispose", s, "orderJson", "{items:[" + items + "],placeOrderId:"
                + Shop.post("order/queryPlaceOrderId", s).replaceAll(".*\"placeOrderId\":(\\d+).*", "$1") + "}");
        // The last order in the user's list is taken as the one just made.
        List<Map<String, Object>> orders = Shop.orders(s[0]);
        Map<String, Object> o = orders.get(orders.size() - 1);
        String no = (String) o.get("orderNo");
        // Paid, shipped by the seller with a waybill built from the order number, then completed
        // by the user.
        Shop.pay(s, no);
        Shop.seller("ship", no, "SF", "SF" + no);
        Shop.post("order/completeOrder", s, "orderNo", no);
        return o;
    }

    /** A small picture written where the app will read it. */
    private static File picture(File file) throws IOException {
        // Creates the directories the camera uri points into, then writes a 40 by 30 PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks a picture from the album in the photo dialog the screen shows, and waits for its upload. */
    private void album(Activity a) throws IOException {
        // The album choice must start a GET_CONTENT pick; answering it with a fresh picture's file
        // uri triggers the upload whose toast is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.fromFile(picture(new File(context.getCacheDir(), "picked.png")));
        assertEquals("图片上传成功", untilToast(a, () -> shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked))));
    }

    /** My orders opened at the tab the extras ask for. */
    private ViewPager tabs(Intent extras) {
        // The "evaluate" extra, where given, picks the starting tab; the view pager is returned so
        // tests can reach its pages and its activity.
        Activity tabs = Robolectric.buildActivity(MyOrderViewPgerFragmentActivity.class,
                new Intent(context, MyOrderViewPgerFragmentActivity.class).putExtras(extras)).setup().get();
        return tabs.findViewById(R.id.order_view_pager);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachReviewShowsOnlyItsOwnPhotosOnTheProductPageAndAmongAllReviews() {
        String[] s = {Shop.signIn(context, "13900014027", "secret7")};
        // Photos per order line. The six lines are reviewed at once, so the newest-first order is
        // these counts reversed.
        int[] photos = {2, 1, 5, 1, 3, 1};
        Map<String, Object> order = completed(s, "S3201", "36", "白色", "1", "S3201", "37", "白色", "1", "S3201", "38", "白色", "1",
                "S3201", "39", "白色", "1", "S3201", "40", "白色", "1", "S3201", "36", "红色", "1");
        String items = "";
        for (int i = 0; i < photos.length; i++) {
            // Builds one item per line with grade 5 and a text naming its index, followed by its
            // photo fields.
            items += (i == 0 ? "{" : ",{") + "orderProductId:" + ((Map<?, ?>) ((List<?>) order.get("orderProduct")).get(i)).get("orderProductId")
                    + ",wholeGrade:5,myidea:\"第" + i + "双\"";
            for (int k = 0; k < photos[i]; k++) {
                // Slots fill in the order Path, Two, Three, Four, Five; even k get p8 and odd k
                // get detail, so three photos fill Path, Two and Three.
                items += ",eimages" + new String[]{"Path", "Two", "Three", "Four", "Five"}[k] + ":\"images/" + (k % 2 == 0 ? "p8" : "detail") + ".png\"";
            }
            items += "}";
        }
        assertEquals("{\"addEvaluate\":\"add-success\"}", Shop.post("evaluate/addEvaluate", s, "evaluateJson", "{orderId:" + order.get("orderId")
                + ",describeMatch:5,serviceAttitude:5,deliverySpeed:5,logisticsService:5,items:[" + items + "]}"));

        // the product page shows the two newest; once their photos are at hand, a second visit binds them at once
        Intent open = new Intent().putExtra("productId", 8).putExtra("ptypeId", 3).putExtra("clothingId", 32).putExtra("productNo", "S3201");
        GoodsDetailsActivity seen = Robolectric.buildActivity(GoodsDetailsActivity.class, open).setup().get();
        // The first page only gets the photos loaded; it waits until the second row shows its
        // three.
        Shop.waitFor(() -> photos(seen.findViewById(R.id.goods_evaluate_listView)).endsWith("1:3 "));
        GoodsDetailsActivity page = Robolectric.buildActivity(GoodsDetailsActivity.class, open).setup().get();
        Shop.waitFor(() -> ((ListView) page.findViewById(R.id.goods_evaluate_listView)).getChildCount() == 2);
        assertEquals("0:1 1:3 ", photos(page.findViewById(R.id.goods_evaluate_listView)));

        // all reviews, newest first, scrolled to the end so that rows are reused (the footer shows none)
        page.findViewById(R.id.comment_layout).performClick();
        // Lets the all-reviews screen open and lay out during 400 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView all = page.findViewById(R.id.evaluate_listView);
        // Photo counts newest first, 1 3 1 5 1 2, followed by a footer row with none.
        int[] newestFirst = {1, 3, 1, 5, 1, 2, 0};
        // Each pass checks the rows on screen against newestFirst and then scrolls 150 pixels. The
        // pass that already shows the last row is the final one, so reused rows are checked after
        // every scroll.
        for (boolean end = false; !end; ) {
            end = all.getLastVisiblePosition() == all.getCount() - 1;
            String expected = "";
            for (int p = all.getFirstVisiblePosition(); p <= all.getLastVisiblePosition(); p++) {
                expected += p + ":" + newestFirst[p] + " ";
            }
            assertEquals(expected, photos(all));
            all.scrollListBy(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each row on screen of a review list: its position and the number of photos it shows. */
    private static String photos(ListView list) {
        // A photo counts when its view exists, is shown and has a drawable. For example, rows at
        // positions 0 and 1 with one and three photos give "0:1 1:3 ".
        String out = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            int n = 0;
            for (int id : new int[]{R.id.sell_Imgone, R.id.sell_Imgtwo, R.id.sell_Imgthree, R.id.sell_Imgfoure, R.id.sell_Imgfive}) {
                ImageView photo = list.getChildAt(i).findViewById(id);
                n += photo != null && photo.isShown() && photo.getDrawable() != null ? 1 : 0;
            }
            out += (list.getFirstVisiblePosition() + i) + ":" + n + " ";
        }
        return out;
    }

    @Test
    public void reviewTextWithQuotesCommasBracesAndEqualsIsSavedAsTyped() {
        String[] s = {Shop.signIn(context, "13900014006", "secret6")};
        Map<String, Object> order = completed(s, "M1003", "M", "米白", "1");
        CommentActivity review = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("orderId", (int) order.get("orderId"))).setup().get();
        ListView rows = review.findViewById(R.id.comment_listview);
        Shop.waitFor(() -> rows.getChildCount() == 1);
        // Quotes, a comma, braces, an equals sign and a backslash, all of which must come back
        // exactly as typed.
        String text = "面料\"很软\", {尺码}=标准 \\ 推荐";
        ((RatingBar) rows.getChildAt(0).findViewById(R.id.comment_number)).setRating(5);
        ((TextView) rows.getChildAt(0).findViewById(R.id.edit_info)).setText(text);
        for (int id : new int[]{R.id.describe_number, R.id.service_number, R.id.delivery_number, R.id.flow_number}) {
            ((RatingBar) review.findViewById(id)).setRating(5);
        }
        assertEquals("发表评论成功", untilToast(review, () -> review.findViewById(R.id.sumbit_comment).performClick()));
        // Parsed with fastjson; the last element of allEvaluate is taken as this review.
        com.alibaba.fastjson.JSONArray all = com.alibaba.fastjson.JSON.parseObject(Shop.post("evaluate/queryEvaluate", new String[1],
                "productNo", "M1003")).getJSONObject("evaluateInfo").getJSONArray("allEvaluate");
        assertEquals(text, all.getJSONObject(all.size() - 1).getString("myidea"));
    }
}
