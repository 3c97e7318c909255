/*
 * Exercises the search flow under Robolectric across SearchActivity, SubcategoryActivity and
 * SearchResultActivity: typing or tapping a word starts SubcategoryActivity with the word in the
 * searchProductInfo extra, and the tests then build that screen from the captured intent. Screen
 * contents are loaded asynchronously, so each check first polls a condition with Shop.waitFor.
 * Visible text is matched as one contiguous "|"-separated run inside Shop.texts. The helpers at
 * the end take hold of the focused search box, wait for a result list to show given rows, and read
 * the latest toast's text.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search: hot words, a user's recent searches, and the results with their sorting and layouts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void typedSearchSortsSwitchesLayoutAndOpensAProductThenShowsAsRecent() {
        Shop.signIn(context, "13900009001", "secret9");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        GridView hot = search.findViewById(R.id.gv_hot_search);
        View recent = search.findViewById(R.id.recent_search_layout);
        // Seven hot words load, matching the seven words listed after the heading in the next
        // assertion. This user has no searches yet, so the recent section stays hidden.
        Shop.waitFor(() -> hot.getAdapter().getCount() == 7 && recent.getVisibility() == View.GONE);
        assertTrue(Shop.texts(search).contains("热门搜索|衬衫|连衣裙|跑步鞋|双肩包|项链|帽子|针织连衣裙|"));
        assertEquals(View.GONE, recent.getVisibility());

        box(search, R.id.et_search).setText("衬衫");
        search.findViewById(R.id.bt_search).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SubcategoryActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("衬衫", results.getStringExtra("searchProductInfo"));

        SubcategoryActivity list = Robolectric.buildActivity(SubcategoryActivity.class, results).setup().get();
        // With no sort chosen, rows come in the server's order, 109, 139, 129. Sales order moves
        // the 129 shirt first.
        assertShows(list, "亚麻短袖衬衫|￥109.00|条纹休闲衬衫|￥139.00|牛津纺长袖衬衫|￥129.00|");
        list.findViewById(R.id.sell_button).performClick();
        assertShows(list, "牛津纺长袖衬衫|￥129.00|亚麻短袖衬衫|￥109.00|条纹休闲衬衫|￥139.00|");
        // The first price tap sorts ascending (109, 129, 139) and shows the up tip. The second tap
        // reverses to descending and swaps it for the down tip.
        list.findViewById(R.id.price_button).performClick();
        assertShows(list, "亚麻短袖衬衫|￥109.00|牛津纺长袖衬衫|￥129.00|条纹休闲衬衫|￥139.00|");
        assertEquals(View.VISIBLE, list.findViewById(R.id.price_tips_up).getVisibility());
        list.findViewById(R.id.price_button).performClick();
        assertShows(list, "条纹休闲衬衫|￥139.00|牛津纺长袖衬衫|￥129.00|亚麻短袖衬衫|￥109.00|");
        assertEquals(View.GONE, list.findViewById(R.id.price_tips_up).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.price_tips_down).getVisibility());

        box(list, R.id.et_subcategory).setText("连衣裙");
        list.findViewById(R.id.subcategory_search_bt).performClick();
        assertShows(list, "针织连衣裙|￥239.00|碎花连衣裙|￥199.00|");
        // style_conversion switches the grid to a LinearLayoutManager while keeping the same rows
        // and order.
        list.findViewById(R.id.style_conversion).performClick();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        assertTrue(recycler.getLayoutManager() instanceof LinearLayoutManager);
        assertShows(list, "针织连衣裙|￥239.00|碎花连衣裙|￥199.00|");
        // Child 1 is the second row, the 199.00 dress. Every id it carries must reach
        // GoodsDetailsActivity as an extra, with accessoryId 0 rather than the -1 default.
        recycler.getChildAt(1).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(4, details.getIntExtra("productId", -1));
        assertEquals(2, details.getIntExtra("ptypeId", -1));
        assertEquals(21, details.getIntExtra("clothingId", -1));
        assertEquals("W2101", details.getStringExtra("productNo"));
        assertEquals(0, details.getIntExtra("accessoryId", -1));

        // Pausing and resuming the original search screen reloads recent searches newest first:
        // the dress search made on the result screen comes before the shirt search.
        controller.pause().resume();
        Shop.waitFor(() -> Shop.texts(search).contains("最近搜索|连衣裙|衬衫|清空搜索记录|"));
    }

    @Test
    public void recentSearchesOpenDeleteAndClearAndMistakesAreRefused() {
        // The session returned by signIn is wrapped in an array because Shop.post takes it that
        // way. The two posts seed recent searches before the screen opens.
        String[] session = {Shop.signIn(context, "13900009002", "secret9")};
        Shop.post("product/searchProduct", session, "searchName", "帽子");
        Shop.post("product/searchProduct", session, "searchName", "跑步鞋");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView recent = search.findViewById(R.id.gv_recent_search);
        Shop.waitFor(() -> recent.getAdapter().getCount() == 2);
        // Posted in the order hats, then running shoes, the recent list shows newest first, so
        // position 1 is the hat word.
        assertTrue(Shop.texts(search).contains("最近搜索|跑步鞋|帽子|"));
        EditText box = box(search, R.id.et_search);

        recent.performItemClick(null, 1, 1);
        assertEquals("帽子", shadowOf(search).getNextStartedActivity().getStringExtra("searchProductInfo"));
        GridView hot = search.findViewById(R.id.gv_hot_search);
        // Hot-grid position 1 is the second hot word. Position 6 is the seventh, whose extra is
        // expected to be only its first three characters.
        hot.performItemClick(null, 1, 1);
        assertEquals("连衣裙", shadowOf(search).getNextStartedActivity().getStringExtra("searchProductInfo"));
        hot.performItemClick(null, 6, 6);
        assertEquals("针织连", shadowOf(search).getNextStartedActivity().getStringExtra("searchProductInfo"));
        // An empty word shows the prompt toast, and no activity is started.
        box.setText("");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入要搜索的商品名称", toast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Long-pressing position 0, the newest entry, opens a confirm dialog. Confirming it
        // shrinks the list to the one remaining word.
        recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shop.waitFor(() -> recent.getAdapter().getCount() == 1);
        assertEquals("删除成功", toast());
        assertTrue(Shop.texts(search).contains("最近搜索|帽子|"));

        // A second delete dialog is opened but left pending while the clear button hides the whole
        // recent section. Confirming that stale dialog afterwards must report the delete-failure
        // toast.
        recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
        search.findViewById(R.id.bt_null_search).performClick();
        Shop.waitFor(() -> search.findViewById(R.id.recent_search_layout).getVisibility() == View.GONE);
        assertEquals("清除历史搜索记录成功", toast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shop.waitFor(() -> "删除失败".equals(toast()));
    }

    @Test
    public void nothingFoundShowsTheNoGoodsTextAndAnEmptyWordIsRefused() {
        SubcategoryActivity list = Robolectric.buildActivity(SubcategoryActivity.class,
                new Intent(context, SubcategoryActivity.class).putExtra("searchProductInfo", "潜水服")).setup().get();
        // A word with no matches hides the recycler and shows the no-goods view instead.
        Shop.waitFor(() -> list.findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_search_goods).getVisibility());
        box(list, R.id.et_subcategory).setText("");
        list.findViewById(R.id.subcategory_search_bt).performClick();
        assertEquals("请输入要搜索的商品名称", toast());
    }

    @Test
    public void resultScreenSearchesAgainFromItsBoxAndListsWhatItFinds() {
        // SearchResultActivity is built without an intent and searches only from its own box.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        PullToRefreshListView list = results.findViewById(R.id.lv_search);
        ((EditText) results.findViewById(R.id.et_search)).setText("连衣裙");
        results.findViewById(R.id.bt_search).performClick();
        // The pull-to-refresh list must finish refreshing before its rows or the empty view are
        // checked.
        Shop.waitFor(() -> !list.isRefreshing());
        Shop.waitFor(() -> Shop.texts(results).contains("针织连衣裙|￥239.00|碎花连衣裙|￥199.00|"));
        assertEquals(View.GONE, results.findViewById(R.id.null_search_goods).getVisibility());

        ((EditText) results.findViewById(R.id.et_search)).setText("潜水服");
        results.findViewById(R.id.bt_search).performClick();
        Shop.waitFor(() -> !list.isRefreshing());
        assertEquals(View.VISIBLE, results.findViewById(R.id.null_search_goods).getVisibility());
        // With nothing found, the empty view replaces the list itself.
        assertEquals(View.GONE, list.getVisibility());
    }

    /** The search box, which has focus as its screen opens; Robolectric's activity reports a focus only when told. */
    private static EditText box(Activity screen, int id) {
        EditText box = screen.findViewById(id);
        // The layout must give the box focus when the screen opens. Setting current focus
        // afterward makes the activity report that same view.
        assertTrue(box.isFocused());
        shadowOf(screen).setCurrentFocus(box);
        return box;
    }

    private static void assertShows(SubcategoryActivity list, String texts) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // A null adapter means no results have been bound yet, so the wait keeps polling until
        // rows exist and show the expected run.
        Shop.waitFor(() -> recycler.getAdapter() != null && Shop.texts(list).contains(texts));
    }

    private static String toast() {
        // Idling the main looper first runs any posted work, so a toast queued by a click or
        // callback is already shown. Null means no toast was shown. Text is read from the toast
        // view's content_tv, so toasts built without that view cannot be read here.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }
}
