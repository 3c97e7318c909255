/*
 * Robolectric tests of the cart, seen both as the main screen's cart tab and as the separate cart
 * screen. Each test signs a shopper in through Shop, fills the cart with cart/addCart posts, and
 * only then builds the activity, so the list loads that shopper's lines. It then clicks views and
 * reads their text back: ticks, quantity buttons, edit mode and checkout. The private helpers find
 * a list row by its text, read a TextView, and catch the message of the next toast.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.seltanix.bean.Cart;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** The cart (the tab and the cart screen): lines grouped by shop, ticking lines, shops and all, quantities, and checkout with the ticked lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest {
    /**
     * The application context is used both to sign in and to read the "goodsallnumber" shared
     * preferences that the cart screen updates.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    /**
     * Prices used below: shirt ￥129 ×2 = 258, T-shirt ￥59 ×1, cap ￥69 ×1. Ticking the T-shirt
     * gives 59, the accessories shop adds 69 (128), and all gives 258+59+69 = 386. Then +1 cap
     * gives 455, −1 shirt gives 326, and unticking the shirt leaves 197, which is the checkout
     * sum.
     */
    @Test
    public void cartTabTicksLinesShopsAndAllChangesQuantitiesAndChecksOutTheTicked() {
        String[] s = {Shop.signIn(context, "13900012001", "secret1")};
        Shop.post("cart/addCart", s, "productNo", "M1001", "sku1", "M", "sku2", "白色", "quantity", "2");
        Shop.post("cart/addCart", s, "productNo", "M1201", "sku1", "L", "sku2", "黑色", "quantity", "1");
        Shop.post("cart/addCart", s, "productNo", "A5201", "sku1", "黑色", "quantity", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_cart)).performClick();
        // The accessories shop is the last group to appear, so the wait lasts until the whole list
        // is drawn. Without it the row lookups below would miss it.
        Shop.waitFor(() -> Shop.texts(main).contains("优品配饰店|"));
        assertTrue(Shop.texts(main).contains("城市衣橱旗舰店|牛津纺长袖衬衫|M|白色|￥129.00|-|2|+|小计：￥258.00|纯棉圆领T恤|"));
        // This counter sums quantities, 2+1+1 = 4, rather than counting lines. It is still 4 later
        // because one cap was added and one shirt removed.
        assertEquals("4", text(main, R.id.shopper_number));

        row(main, "纯棉圆领T恤").findViewById(R.id.shoppergoods_checked_state_layout).performClick();
        assertEquals("59.00", text(main, R.id.shopper_price_all));
        row(main, "优品配饰店").findViewById(R.id.shopper_checked_state_layout).performClick();
        assertEquals("128.00", text(main, R.id.shopper_price_all));
        main.findViewById(R.id.shopper_all_select_layout).performClick();
        assertEquals("386.00", text(main, R.id.shopper_price_all));

        row(main, "棒球帽").findViewById(R.id.shopper_add).performClick();
        // The quantity change goes through the server first, so the total has to be polled instead
        // of read right away.
        Shop.waitFor(() -> "455.00".equals(text(main, R.id.shopper_price_all)));
        row(main, "牛津纺长袖衬衫").findViewById(R.id.shopper_reduce).performClick();
        Shop.waitFor(() -> "326.00".equals(text(main, R.id.shopper_price_all)));
        assertEquals("4", text(main, R.id.shopper_number));
        row(main, "牛津纺长袖衬衫").findViewById(R.id.shoppergoods_checked_state_layout).performClick();
        assertEquals("197.00", text(main, R.id.shopper_price_all));

        // Only the ticked lines are handed to the order screen. The first shop keeps just the
        // T-shirt, because the shirt was unticked, and the cap line carries the raised quantity of
        // 2.
        main.findViewById(R.id.shopper_settle_all).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderEnsureActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("197.00", order.getStringExtra("sumprice"));
        assertEquals(List.of("城市衣橱旗舰店", "优品配饰店"), order.getSerializableExtra("key"));
        // This unchecked cast matches the shape the extra is read back as: one map per shop, from
        // shop name to its ticked lines, in the same order as the "key" list.
        List<HashMap<String, List<Cart>>> list = (List<HashMap<String, List<Cart>>>) order.getSerializableExtra("list");
        assertEquals("纯棉圆领T恤", list.get(0).get("城市衣橱旗舰店").get(0).getProductName());
        assertEquals(1, list.get(0).get("城市衣橱旗舰店").size());
        assertEquals(2, list.get(1).get("优品配饰店").get(0).getQuantity());
    }

    @Test
    public void cartScreenDeletesTheTickedInEditModeRefusesPastStockAndShowsEmptyAndLoggedOut() {
        // Nobody is signed in yet, so the screen hides the list and shows only the login prompt.
        // Its button starts a screen for result with request code 520.
        ShopperCartsActivity out = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
        Shop.waitFor(() -> out.findViewById(R.id.shopper_listview).getVisibility() == View.GONE);
        assertEquals("返回|购物袋|登录后可查看购物袋中的商品|登录|", Shop.texts(out));
        out.findViewById(R.id.shopper_cart_login).performClick();
        assertEquals(520, shadowOf(out).getNextStartedActivityForResult().requestCode);

        String[] s = {Shop.signIn(context, "13900012002", "secret2")};
        // A quantity of 15 puts this line at the edge of its stock, so the "+" tap further down is
        // refused with a stock toast.
        Shop.post("cart/addCart", s, "productNo", "M1002", "sku1", "M", "sku2", "蓝白条", "quantity", "15");
        Shop.post("cart/addCart", s, "productNo", "L4101", "sku1", "黑色", "quantity", "1");
        ShopperCartsActivity cart = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
        Shop.waitFor(() -> Shop.texts(cart).contains("通勤双肩包"));
        // Settling with nothing ticked gives a toast and does not open the order screen.
        assertEquals("请选择要结算的商品", toastAfter(() -> cart.findViewById(R.id.shopper_settle_all).performClick()));
        assertEquals("库存不足", toastAfter(() -> row(cart, "条纹休闲衬衫").findViewById(R.id.shopper_add).performClick()));

        // Tapping the edit toggle turns its label into the finish text and hides the settle
        // button. The delete action is then used in its place.
        cart.findViewById(R.id.shopper_alter_background).performClick();
        assertEquals("完成", text(cart, R.id.shopper_alter));
        assertEquals(View.GONE, cart.findViewById(R.id.shopper_settle_all).getVisibility());
        assertEquals("请选中需要删除的商品", toastAfter(() -> cart.findViewById(R.id.shopper_delete).performClick()));
        row(cart, "通勤双肩包").findViewById(R.id.shoppergoods_checked_state_layout).performClick();
        cart.findViewById(R.id.shopper_delete).performClick();
        // The toast only comes after the positive button of the confirm dialog is pressed, so the
        // toast wait wraps that press.
        assertEquals("删除成功", toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Shop.waitFor(() -> !Shop.texts(cart).contains("通勤双肩包"));
        // The stored item count drops from 16 to 15, since the one-piece backpack line went and
        // the 15 shirts stayed. The server cart no longer lists the backpack either.
        assertEquals(15, context.getSharedPreferences("goodsallnumber", 0).getInt("goodsnumber", 0));
        assertTrue(!Shop.post("cart/showCart", s).contains("L4101"));

        cart.findViewById(R.id.shopper_all_select_layout).performClick();
        cart.findViewById(R.id.shopper_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the cart is empty the go-shopping button becomes visible. Reading the count with a
        // default of −1 proves that 0 was actually written, not just missing.
        Shop.waitFor(() -> cart.findViewById(R.id.shopper_select).getVisibility() == View.VISIBLE);
        assertEquals(0, context.getSharedPreferences("goodsallnumber", 0).getInt("goodsnumber", -1));
        cart.findViewById(R.id.shopper_select).performClick();
        // The empty-cart button starts the main screen with homeFragment set to 1 and closes the
        // cart screen.
        assertEquals(1, shadowOf(cart).getNextStartedActivity().getIntExtra("homeFragment", 0));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void cartScreenAndTabPulledAfterALineWasAddedElsewhereShowAndTickIt() {
        for (String phone : new String[]{"13900012003", "13900012004"}) {
            String[] s = {Shop.signIn(context, phone, "secret3")};
            Shop.post("cart/addCart", s, "productNo", "M1001", "sku1", "M", "sku2", "白色", "quantity", "1");
            Activity cart;
            if (phone.endsWith("3")) {
                cart = Robolectric.buildActivity(ShopperCartsActivity.class).setup().get();
            } else {
                cart = Robolectric.buildActivity(MainActivity.class).setup().get();
                ((RadioButton) cart.findViewById(R.id.main_tab_cart)).performClick();
            }
            Shop.waitFor(() -> Shop.texts(cart).contains("牛津纺长袖衬衫"));
            row(cart, "牛津纺长袖衬衫").findViewById(R.id.shoppergoods_checked_state_layout).performClick();
            assertEquals("129.00", text(cart, R.id.shopper_price_all));

            Shop.post("cart/addCart", s, "productNo", "M1201", "sku1", "L", "sku2", "黑色", "quantity", "1");
            // The second line is added behind the screen's back and only shows up after a
            // pull-to-refresh. After the reload the earlier tick is gone (0.00), and selecting all
            // gives 129+59 = 188.
            Shop.pull(cart.findViewById(R.id.shopper_listview), true);
            Shop.waitFor(() -> Shop.texts(cart).contains("纯棉圆领T恤"));
            assertEquals("0.00", text(cart, R.id.shopper_price_all));
            cart.findViewById(R.id.shopper_all_select_layout).performClick();
            assertEquals("188.00", text(cart, R.id.shopper_price_all));
        }
    }

    /**
     * The toasts counted before the action let the wait tell a new toast apart from older ones.
     * The text is read from content_tv in the toast's custom view.
     */
    private static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The list row (shop or line) showing this text, after the list has been laid out anew. */
    private static View row(Activity main, String name) {
        // Idling the main looper for 100 ms lets clicks and data changes re-lay the list before
        // its children are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.shopper_listview)).getRefreshableView();
        // Only rows laid out as children of the list are searched, which is why the tall screen in
        // @Config matters for reaching the lower rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The error message carries the missing text, so a failed lookup names the row.
        throw new AssertionError(name);
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by "|". A TextView
     * subclass that is not a ViewGroup, such as a button, adds its own text and nothing below it.
     */
    private static String texts(View view) {
        String own = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            own += texts(((ViewGroup) view).getChildAt(i));
        }
        return own;
    }
}
