/*
 * Robolectric tests of the favourites screen. Shop signs a shopper in and posts favourites to the
 * server before the screen is built, and some tests change server state while the screen is open
 * to check how it reacts. The list is read through the private rows helper. Removal is done by
 * clicking the first button of a row's swipe menu. A toast helper returns the message the screen
 * shows after an action.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Favourites: the list, opening a product, removing by swiping, the empty state, and logging in first. */
@RunWith(RobolectricTestRunner.class)
public class CollectShoppingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void favouritesListOpensAProductAndASwipeRemovesOne() {
        // Favourites are added by product id. The list below shows them as shirt, cap, dress,
        // which is products 1, 12 and 4.
        String[] session = {Shop.signIn(context, "13900015201", "secret15")};
        for (String id : new String[]{"4", "12", "1"}) {
            Shop.post("pcollect/productCollect", session, "productId", id);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The favourites entry on the Mine tab starts the favourites screen. That started intent
        // is then used to build the screen, so it runs exactly as the tab launched it.
        main.findViewById(R.id.mine_collect).performClick();
        CollectShoppingActivity page = Robolectric.buildActivity(CollectShoppingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Shop.waitFor(() -> rows(page) == 3);
        assertTrue(Shop.texts(page), Shop.texts(page).endsWith("我的收藏|牛津纺长袖衬衫|￥129.00|棒球帽|￥69.00|碎花连衣裙|￥199.00|"));

        ListView list = page.findViewById(R.id.lv_collect);
        // Clicking the second row (the cap) starts the product page for result with request code
        // 521. Its extras are the cap's ids: product 12, type 5, clothing 52, accessory 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(521, open.requestCode);
        Intent i = open.intent;
        assertEquals("12 5 52 A5201 2", i.getIntExtra("productId", 0) + " " + i.getIntExtra("ptypeId", 0) + " "
                + i.getIntExtra("clothingId", 0) + " " + i.getStringExtra("productNo") + " " + i.getIntExtra("accessoryId", 0));
        // the product page shows that product; unfavoured there, it is gone from the list on coming back
        GoodsDetailsActivity product = Robolectric.buildActivity(GoodsDetailsActivity.class, open.intent).setup().get();
        // The heart is focusable while the product is favoured, so waiting for it means the
        // favourite state has loaded. Clicking it un-favours the product, and the heart loses
        // focusability once the server agrees.
        Shop.waitFor(() -> Shop.texts(product).contains("棒球帽|") && product.findViewById(R.id.collecting_img).isFocusable());
        product.findViewById(R.id.collecting_img).performClick();
        Shop.waitFor(() -> !product.findViewById(R.id.collecting_img).isFocusable());
        // Returning RESULT_OK to the list makes it reload, and the cap is gone, leaving 2 rows.
        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, null);
        Shop.waitFor(() -> rows(page) == 2);

        assertEquals("删除收藏成功", toastAfter(() -> swipeDelete(page, 0)));
        Shop.waitFor(() -> rows(page) == 1);
        assertTrue(Shop.texts(page).endsWith("我的收藏|碎花连衣裙|￥199.00|"));
        String held = Shop.post("pcollect/queryProductCollect", session);
        // The trailing comma matters: "\"productId\":1," does not match product 12 or 14, so the
        // check really confirms that product 1 is gone.
        assertTrue(held, held.contains("\"productId\":4,") && !held.contains("\"productId\":1,"));
    }

    @Test
    public void removingTheLastShowsTheEmptyStateWhoseButtonGoesShopping() {
        String[] session = {Shop.signIn(context, "13900015202", "secret15")};
        Shop.post("pcollect/productCollect", session, "productId", "7");
        CollectShoppingActivity page = Robolectric.buildActivity(CollectShoppingActivity.class).setup().get();
        Shop.waitFor(() -> rows(page) == 1);
        // The go-shopping button of the empty state stays hidden while there are favourites.
        assertEquals(View.GONE, page.findViewById(R.id.collect_btn).getVisibility());
        swipeDelete(page, 0);
        // Removing the last favourite hides the list itself, so the wait checks the list's
        // visibility instead of its row count.
        Shop.waitFor(() -> page.findViewById(R.id.lv_collect).getVisibility() == View.GONE);
        assertEquals("返回|我的收藏|暂无收藏的商品|去逛逛|", Shop.texts(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.collect_null).getVisibility());

        page.findViewById(R.id.collect_btn).performClick();
        // The empty-state button starts the main screen with homeFragment set to 1.
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("homeFragment", 0));
    }

    @Test
    public void loggedOutGoesToLoginFirstAndAnEndedSessionOrAGoneFavouriteSaysSo() {
        // Without a session the screen starts the login screen for result (request code 520) and
        // keeps the list hidden. The wait is needed because this start does not happen at once.
        CollectShoppingActivity page = Robolectric.buildActivity(CollectShoppingActivity.class).setup().get();
        Shop.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(520, login.requestCode);
        assertEquals(View.GONE, page.findViewById(R.id.lv_collect).getVisibility());

        String[] session = {Shop.signIn(context, "13900015203", "secret15")};
        Shop.post("pcollect/productCollect", session, "productId", "2");
        Shop.post("pcollect/productCollect", session, "productId", "3");
        // Sending RESULT_OK back to the screen after signing in makes it load the two new
        // favourites.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        Shop.waitFor(() -> rows(page) == 2);

        // removed meanwhile on another screen: the server has nothing to remove
        Shop.post("pcollect/cancelProductCollect", session, "productId", "3");
        // The first row's favourite was already cancelled on the server, so the server's failure
        // comes back as the failure toast.
        assertEquals("删除收藏失败", toastAfter(() -> swipeDelete(page, 0)));

        // the session ended on the server (logged out elsewhere): the next removal asks to log in again
        Shop.post("user/outLogin", session);
        swipeDelete(page, 1);
        // A progress dialog shows while the request runs, and the wait skips past it to the login
        // alert that follows.
        Shop.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请登录", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert opens login for result again with request code 520, and the
        // favourites screen stays open.
        assertEquals(520, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertFalse(page.isFinishing());
    }

    /** Taps the first button of the menu a swipe shows on that row (row child 1 holds the buttons). */
    private static void swipeDelete(CollectShoppingActivity page, int row) {
        // Child 1 of a list row holds the swipe menu's buttons. Clicking the first one directly
        // has the same effect as swiping and tapping it.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ((ListView) page.findViewById(R.id.lv_collect)).getChildAt(row)).getChildAt(1);
        menu.getChildAt(0).performClick();
    }

    private static int rows(CollectShoppingActivity page) {
        ListView list = page.findViewById(R.id.lv_collect);
        // Returns −1 while the list is hidden or has no adapter, so a wait for a row count cannot
        // pass on a hidden or empty list. Otherwise it counts the rows laid out.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getChildCount() : -1;
    }

    /**
     * Works like the cart test's helper: it waits for a toast beyond the earlier count and reads
     * the content_tv text of that toast.
     */
    private static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    /**
     * Product 14 costs 459.50, and the row must show both decimals, not a rounded price.
     */
    @Test
    public void aFavouritePricedWithCentsShowsItsCents() {
        String[] session = {Shop.signIn(context, "13900015227", "secret15")};
        Shop.post("pcollect/productCollect", session, "productId", "14");
        CollectShoppingActivity page = Robolectric.buildActivity(CollectShoppingActivity.class).setup().get();
        Shop.waitFor(() -> rows(page) == 1);
        assertTrue(Shop.texts(page), Shop.texts(page).endsWith("我的收藏|登机旅行箱|￥459.50|"));
    }
}
