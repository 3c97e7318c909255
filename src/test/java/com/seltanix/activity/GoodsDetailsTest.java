/*
 * Robolectric tests of the product page. Each test opens the page with the extras a product grid
 * would send, or with a url, and waits until the content is visible. Bottom-bar buttons open a
 * spec pop-up, and pick, popup and rows drive the grids inside it. Results are then checked four
 * ways: toasts, the next started activity, server state read back through Shop.post, and the
 * session's pending buy-now entry read by reflection. A shopper signed in through Shop before a
 * page is opened is seen by that page.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.seltanix.view.SlideDetailsLayout;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The product page: viewing, choosing a spec and adding it to the cart, buying now or reserving, favourites. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void productPageShowsGalleryPriceFirstReviewsTabsAndPreview() {
        // HomeFragment's featured grid hands the page the product link turned into this url
        GoodsDetailsActivity page = open(new Intent(context, GoodsDetailsActivity.class).putExtra("url",
                "http://www.shop.example/product/queryPartProduct?productId=1&ptypeId=1&clothingId=11&productNo=M1001"));
        // Three reviews exist, but the page shows only the first two. That is why the third
        // reviewer's name is absent.
        String texts = Shop.texts(page);
        assertTrue(texts, texts.contains("牛津纺长袖衬衫|经典牛津纺，透气舒适|￥129.00|"));
        assertTrue(texts, texts.contains("商品评价(3)|查看全部评价|晴天|颜色和图片一样|阿杰|很挺括，上班穿正合适|"));
        assertFalse(texts.contains("小林"));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.redLayout)).getChildCount());

        // Tapping the reviews block opens the sliding details section. The looper is idled for 400
        // ms so the slide reaches OPEN before its status and text are checked.
        page.findViewById(R.id.comment_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(SlideDetailsLayout.Status.OPEN, ((SlideDetailsLayout) page.findViewById(R.id.slidedetails)).mStatus);
        assertTrue(Shop.texts(page).contains("继续下滑，返回商品详情"));
        assertTrue(Shop.texts(page).contains("晴天|2024-04-06 18:22:00|颜色和图片一样|M|白色|购买日期：2024-04-01 08:40:00|"));
        ListView all = page.findViewById(R.id.evaluate_listView);
        // Footer views are subtracted because the full list counts them too. What is left is the 3
        // reviews.
        assertEquals(3, all.getCount() - all.getFooterViewsCount());
        page.findViewById(R.id.sencond_tab_goods).performClick();
        Shop.waitFor(() -> Shop.texts(page).contains("材质|100%棉|"));

        // Gallery item 1 is the second picture. Clicking it opens the preview with the gallery's
        // picture list, which is why the preview starts on "2/2" out of two images.
        ViewPager gallery = ((PullToRefreshViewPager) page.findViewById(R.id.shopping_details_viewPager)).getRefreshableView();
        ((View) gallery.getAdapter().instantiateItem(gallery, 1)).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(List.of("images/p1.png", "images/detail.png"), preview.getSerializableExtra("url"));
        PicturePreviewActivity pictures = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        assertEquals("2/2", ((TextView) pictures.findViewById(R.id.pager_position)).getText().toString());
    }

    @Test
    public void productWithoutReviewsSaysSoOnThePageAndInTheReviewsTab() {
        // This product has no reviews. The page says so and hides the reviews block, and the
        // reviews tab shows its empty text after loading.
        GoodsDetailsActivity page = open(category(4, 2, 21, "W2101", 0));
        assertTrue(Shop.texts(page).contains("商品评价(暂无评价)"));
        assertEquals(View.GONE, page.findViewById(R.id.comment_layout).getVisibility());
        page.findViewById(R.id.sencond_tab_assessment).performClick();
        Shop.waitFor(() -> Shop.texts(page).contains("暂无评价|"));
    }

    @Test
    public void productTheShopNoLongerHasIsSaidSoAndTheLoadingEnds() {
        // A product id the server does not know gives a toast. The latest dialog, the loading one,
        // must also be dismissed, so the page does not stay stuck loading.
        assertEquals("该商品不存在", toastAfter(() -> Robolectric.buildActivity(GoodsDetailsActivity.class,
                category(999, 1, 11, "M9999", 0)).setup()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chosenSpecGoesIntoTheCartAndTheBadgeFollows() {
        String session = Shop.signIn(context, "13900001001", "secret1");
        // The receiver writes into a one-element array because the anonymous class can only
        // capture a variable that is effectively final.
        int[] badge = {-1};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                badge[0] = intent.getIntExtra("number", -1);
            }
        }, new IntentFilter("android.intent.shopper.number"));
        GoodsDetailsActivity page = open(category(1, 1, 11, "M1001", 0));
        View pop = popup(page, "加入购物袋");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ensure_add_btn).getVisibility());
        // Confirming before any spec is chosen gives a toast and sends nothing.
        assertEquals("请选择商品信息", toastAfter(() -> pop.findViewById(R.id.ensure_add_btn).performClick()));

        pick(pop, R.id.goods_color_list, "白色");
        pick(pop, R.id.goods_size_list, "XL");
        // Choosing white and XL loads that spec's price, ￥139, into both the pop-up and the page.
        // One "+" tap then brings the quantity from 1 to 2.
        Shop.waitFor(() -> "￥139.00".equals(text(pop, R.id.goods_price)));
        assertEquals("已选：白色,XL", text(pop, R.id.goods_select_info));
        assertEquals("￥139.00", text(page.findViewById(android.R.id.content), R.id.shopping_price));
        pop.findViewById(R.id.add_num).performClick();
        assertEquals("添加购物袋成功", toastAfter(() -> pop.findViewById(R.id.ensure_add_btn).performClick()));

        // After the add, the page's cart badge, the local broadcast and the shared preference all
        // hold 2, the shopper's total quantity.
        assertEquals("2", text(page.findViewById(android.R.id.content), R.id.bottom_shopping_number));
        assertEquals(2, badge[0]);
        assertEquals(2, context.getSharedPreferences("goodsallnumber", 0).getInt("goodsnumber", 0));
        String cart = Shop.post("cart/showCart", new String[]{session});
        // On the server, size goes in as sku1 and colour as sku2, with sku3 empty, price 139.0 and
        // quantity 2.
        assertTrue(cart, cart.contains("\"productNo\":\"M1001\"") && cart.contains("\"sku1\":\"XL\",\"sku2\":\"白色\",\"sku3\":\"\",\"price\":139.0,\"quantity\":2"));
    }

    @Test
    public void cartAnswersForNotLoggedInNoStockTooFewAndTooMany() {
        GoodsDetailsActivity out = open(category(1, 1, 11, "M1001", 0));
        View pop = popup(out, "加入购物袋");
        pick(pop, R.id.goods_color_list, "白色");
        pick(pop, R.id.goods_size_list, "M");
        pop.findViewById(R.id.ensure_add_btn).performClick();
        // Confirming without a session opens the login screen. That start comes after the request,
        // so it is waited for.
        Shop.waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        Shop.signIn(context, "13900001002", "secret2");
        // The shopper's cart limit is 50 pieces. 30 shirts are added first, so 21 caps would make
        // 51 and are refused, while 20 caps make exactly 50 and are accepted.
        assertEquals("库存不足", addToCart(category(1, 1, 11, "M1001", 0), 1, "浅蓝", "XL"));
        assertEquals("库存不足", addToCart(category(5, 2, 21, "W2102", 0), 9, "米白", "S"));
        assertEquals("添加购物袋成功", addToCart(category(3, 1, 12, "M1201", 0), 30, "黑色", "L"));
        assertEquals("购物袋商品数量累计不可超过50件", addToCart(category(12, 5, 52, "A5201", 2), 21, "卡其"));
        assertEquals("添加购物袋成功", addToCart(category(12, 5, 52, "A5201", 2), 20, "卡其"));
    }

    @Test
    public void specRowsFollowTheKindOfProduct() {
        String session = Shop.signIn(context, "13900001003", "secret3");
        // a necklace (jewellery 4): length, size and weight, sent as sku1, sku3 and sku2
        GoodsDetailsActivity necklace = open(category(10, 5, 4, "A0401", 1));
        View pop = popup(necklace, "加入购物袋");
        // The necklace's rows are size, length and weight, with no colour row.
        assertEquals("尺寸:|长度:|重量:", rows(pop));
        pick(pop, R.id.goods_length_list, "45cm");
        pick(pop, R.id.goods_weight_list, "5g");
        // Length and weight alone are not enough, and the info line asks for the missing size.
        // Once the size is picked, the price for that spec (￥479) loads.
        assertEquals("请选择：尺寸", text(pop, R.id.goods_select_info));
        pick(pop, R.id.goods_size_list, "小号吊坠");
        Shop.waitFor(() -> "￥479.00".equals(text(pop, R.id.goods_price)));
        assertEquals("已选：小号吊坠,45cm,5g", text(pop, R.id.goods_select_info));
        assertEquals("添加购物袋成功", toastAfter(() -> pop.findViewById(R.id.ensure_add_btn).performClick()));
        // For a necklace, length goes in as sku1, weight as sku2 and size as sku3. Compare the
        // clothing order in the cart test above.
        assertTrue(Shop.post("cart/showCart", new String[]{session}).contains("\"sku1\":\"45cm\",\"sku2\":\"5g\",\"sku3\":\"小号吊坠\",\"price\":479.0"));
        // a bracelet (jewellery 6): colour, size and length
        assertEquals("颜色:|尺寸:|长度:", rows(popup(open(category(11, 5, 6, "A0601", 1)), "加入购物袋")));
        // a cap (ornament, accessory 2) and a backpack: colour only
        View cap = popup(open(new Intent(context, GoodsDetailsActivity.class).putExtra("url",
                "http://www.shop.example/product/queryPartProduct?productId=12&ptypeId=5&accessoryId=2&clothingId=52&productNo=A5201")), "加入购物袋");
        // The cap opened by url with accessoryId 2 and the backpack each show only the colour row.
        // A single colour pick is then a full choice.
        assertEquals("颜色:", rows(cap));
        View bag = popup(open(category(9, 4, 41, "L4101", 0)), "加入购物袋");
        assertEquals("颜色:", rows(bag));
        pick(bag, R.id.goods_color_list, "藏青");
        assertEquals("已选：藏青", text(bag, R.id.goods_select_info));
    }

    @Test
    public void buyNowOpensTheOrderConfirmationWithThatChoice() {
        String session = Shop.signIn(context, "13900001004", "secret4");
        GoodsDetailsActivity page = open(category(2, 1, 11, "M1002", 0));
        View pop = popup(page, "立即购买");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ensure_pay_btn).getVisibility());
        pick(pop, R.id.goods_color_list, "灰白条");
        // With only the colour picked, buy-now gives the choose-spec toast.
        assertEquals("请选择商品信息", toastAfter(() -> pop.findViewById(R.id.ensure_pay_btn).performClick()));
        pick(pop, R.id.goods_size_list, "L");
        pop.findViewById(R.id.add_num).performClick();
        pop.findViewById(R.id.ensure_pay_btn).performClick();

        // Buy now opens the order confirmation with flag false and now set to the chosen quantity,
        // 2. The server session keeps the choice under immediateBuy, with size as sku1 and colour
        // as sku2.
        Intent order = started(page);
        assertEquals(OrderEnsureActivity.class.getName(), order.getComponent().getClassName());
        assertFalse(order.getBooleanExtra("flag", true));
        assertEquals(2, order.getIntExtra("now", -1));
        assertEquals("{productId=2, sku1=L, sku2=灰白条, sku3=, quantity=2}", pendingBuy(session));
    }

    @Test
    public void reservationTakesOneItemToTheOrderConfirmation() {
        String session = Shop.signIn(context, "13900001005", "secret5");
        GoodsDetailsActivity page = open(category(7, 3, 31, "S3101", 0));
        View pop = popup(page, "预约体验");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ensure_reservation_btn).getVisibility());
        pick(pop, R.id.goods_color_list, "白色");
        pick(pop, R.id.goods_size_list, "41");
        pop.findViewById(R.id.add_num).performClick();
        // Reserving caps the quantity at one per person. The tap that gives this toast also resets
        // the count to "1" and goes on to the order confirmation (flag true, now 1), which is why
        // the started screen is checked next.
        assertEquals("每人仅可预约1件商品", toastAfter(() -> pop.findViewById(R.id.ensure_reservation_btn).performClick()));
        assertEquals("1", text(pop, R.id.goods_num));

        Intent order = started(page);
        assertEquals(OrderEnsureActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("flag", false));
        assertEquals(1, order.getIntExtra("now", -1));
        assertEquals("{productId=7, sku1=41, sku2=白色, sku3=, quantity=1}", pendingBuy(session));
    }

    @Test
    public void buyNowAnswersForNotLoggedInAndNoStock() {
        GoodsDetailsActivity out = open(category(1, 1, 11, "M1001", 0));
        View pop = popup(out, "立即购买");
        pick(pop, R.id.goods_color_list, "白色");
        pick(pop, R.id.goods_size_list, "M");
        pop.findViewById(R.id.ensure_pay_btn).performClick();
        // Buy-now without a session starts the login screen, just as the add-to-cart path does.
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());

        Shop.signIn(context, "13900001006", "secret6");
        GoodsDetailsActivity page = open(category(5, 2, 21, "W2102", 0));
        View sold = popup(page, "立即购买");
        pick(sold, R.id.goods_color_list, "酒红");
        pick(sold, R.id.goods_size_list, "L");
        // Wine red in L has no stock, so buy-now is refused with the stock toast.
        assertEquals("库存不足", toastAfter(() -> sold.findViewById(R.id.ensure_pay_btn).performClick()));
    }

    @Test
    public void favouriteSurvivesLeavingAndComingBackAndCanBeUndone() {
        String session = Shop.signIn(context, "13900001007", "secret7");
        GoodsDetailsActivity page = open(category(4, 2, 21, "W2101", 0));
        View heart = page.findViewById(R.id.collecting_img);
        // The heart becomes non-focusable once the page has learned the product is not favoured.
        // Clicking it before that point would be racing the load.
        Shop.waitFor(() -> !heart.isFocusable());
        assertEquals("收藏成功", toastAfter(heart::performClick));
        assertTrue(heart.isFocusable());
        assertTrue(Shop.post("pcollect/queryProductCollect", new String[]{session}).contains("\"productName\":\"碎花连衣裙\""));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());

        GoodsDetailsActivity again = open(category(4, 2, 21, "W2101", 0));
        View heart2 = again.findViewById(R.id.collecting_img);
        // On the second visit, a heart drawable that is no longer collectnull2 shows the favourite
        // state has arrived from the server. Only then is the heart checked and clicked.
        Shop.waitFor(() -> shadowOf(((android.widget.ImageView) heart2).getDrawable()).getCreatedFromResId() != R.drawable.collectnull2);
        assertTrue(heart2.isFocusable());
        assertEquals("取消收藏成功", toastAfter(heart2::performClick));
        assertFalse(heart2.isFocusable());
        // With the last favourite cancelled, the server answers with its collect-null marker
        // instead of a list.
        assertEquals("{\"queryProductCollect\":\"collect-null\"}", Shop.post("pcollect/queryProductCollect", new String[]{session}));
    }

    @Test
    public void loggedOutShopperIsSentToLoginByTheHeartAndSeesNoBadge() {
        GoodsDetailsActivity page = open(category(4, 2, 21, "W2101", 0));
        // Signed out, the page hides the cart count and shows the login_cart background on the
        // cart button. Tapping the heart goes to login.
        Shop.waitFor(() -> page.findViewById(R.id.bottom_shopping_number).getVisibility() == View.GONE);
        assertEquals(R.drawable.login_cart, shadowOf(page.findViewById(R.id.bottom_shopping_cart).getBackground()).getCreatedFromResId());
        page.findViewById(R.id.collecting_img).performClick();
        assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
    }

    // ---- helpers ----

    /** The page as CategoryFragment's product grid starts it. */
    private Intent category(int productId, int ptypeId, int clothingId, String productNo, int accessoryId) {
        // The extras go in as a Bundle of ints plus the product number string. accessoryId is 0
        // except for accessories.
        Bundle bundle = new Bundle();
        bundle.putInt("productId", productId);
        bundle.putInt("ptypeId", ptypeId);
        bundle.putInt("clothingId", clothingId);
        bundle.putString("productNo", productNo);
        bundle.putInt("accessoryId", accessoryId);
        return new Intent(context, GoodsDetailsActivity.class).putExtras(bundle);
    }

    private static GoodsDetailsActivity open(Intent intent) {
        GoodsDetailsActivity page = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        // goods_content turns visible once the product has loaded. Every test waits for this
        // before touching the page.
        Shop.waitFor(() -> page.findViewById(R.id.goods_content).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Taps a button of the page's bottom bar and returns the spec pop-up it shows. */
    private static View popup(GoodsDetailsActivity page, String button) {
        ViewGroup bar = page.findViewById(R.id.goods_bottom);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The bottom bar's TextView children are matched by their exact text. The first match
            // is clicked, and the latest popup window on the application is taken as its spec
            // pop-up.
            if (bar.getChildAt(i) instanceof TextView && button.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        // The error names the button text that was not found.
        throw new AssertionError(button);
    }

    /** Taps a value in one of the pop-up's spec grids. */
    private static void pick(View pop, int grid, String value) {
        GridView g = pop.findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // A fresh view is built from the adapter for each position, so values in cells that
            // are not laid out are found too. The click then passes position i as both position
            // and id.
            View item = g.getAdapter().getView(i, null, g);
            if (value.equals(text(item, R.id.color_size_select))) {
                g.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(value);
    }

    /** The labels of the spec rows the pop-up shows. */
    private static String rows(View pop) {
        StringBuilder out = new StringBuilder();
        // Each pair links a row's container to its label view. The output follows this fixed
        // order: colour, size, length, weight rows, joined with "|", and only rows whose container
        // is VISIBLE are included.
        int[][] rows = {{R.id.goods_linear_color, R.id.color_gridView}, {R.id.goods_linear_size, R.id.size_gridView},
                {R.id.goods_linear_length, R.id.length_gridView}, {R.id.goods_linear_weight, R.id.weight_gridView}};
        for (int[] row : rows) {
            if (pop.findViewById(row[0]).getVisibility() == View.VISIBLE) {
                out.append(out.length() > 0 ? "|" : "").append(text(pop, row[1]));
            }
        }
        return out.toString();
    }

    private String addToCart(Intent intent, int quantity, String... values) {
        View pop = popup(open(intent), "加入购物袋");
        // Values are picked in order, first in the colour grid and then in the size grid. One
        // value picks only colour, and more than two would run past the array.
        int[] grids = {R.id.goods_color_list, R.id.goods_size_list};
        for (int i = 0; i < values.length; i++) {
            pick(pop, grids[i], values[i]);
        }
        // The pop-up starts at quantity 1, so the quantity is reached with quantity − 1 "+" taps.
        // For example, 30 takes 29 taps.
        for (int i = 1; i < quantity; i++) {
            pop.findViewById(R.id.add_num).performClick();
        }
        return toastAfter(() -> pop.findViewById(R.id.ensure_add_btn).performClick());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a toast beyond those already shown and returns its content_tv text.
     */
    private static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        return text(ShadowToast.getLatestToast().getView(), R.id.content_tv);
    }

    private static Intent started(GoodsDetailsActivity page) {
        // Waits for a started activity to appear and then removes it from the queue, so the next
        // call sees the following one.
        Shop.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    /** The buy-now choice the server keeps in the session for the order confirmation. */
    private static String pendingBuy(String session) {
        try {
            // The server's State class is loaded and initialised through the system class loader.
            // Its public static sessions map, keyed by the session string, is then read.
            Class<?> state = Class.forName("shopserver.State", true, ClassLoader.getSystemClassLoader());
            Object s = ((Map<?, ?>) state.getField("sessions").get(null)).get(session);
            // The session object's public attrs map holds the buy-now choice under "immediateBuy".
            // String.valueOf gives the map's text, or "null" when no entry exists.
            return String.valueOf(((Map<?, ?>) s.getClass().getField("attrs").get(s)).get("immediateBuy"));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a missing class or field, is rethrown unchecked so
            // the test fails with the cause attached.
            throw new IllegalStateException(e);
        }
    }
}
