/*
 * Opens the category tab of MainActivity and checks its two parts: the expandable tree of types
 * and sub-categories, and the PullToRefreshGridView of the chosen products, which pages on pull-up
 * and reloads on pull-down. setUp waits until the first page of the default sub-category holds two
 * products, so every test starts from that state. Product taps are checked through the extras of
 * the GoodsDetailsActivity intent.
 */
package com.seltanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.MainActivity;
import com.seltanix.activity.R;
import com.seltanix.bean.Product;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category tab: the type tree, the paged product grid of a sub-category, product taps. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    private MainActivity main;
    private ExpandableListView tree;
    /**
     * pull wraps grid: refresh state is read from pull, products from grid's adapter.
     */
    private PullToRefreshGridView pull;
    private GridView grid;

    @Before
    public void setUp() {
        Shop.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_category).performClick();
        tree = main.findViewById(R.id.category_expandable_listview);
        pull = main.findViewById(R.id.category_gridview);
        grid = pull.getRefreshableView();
        // The first page loads asynchronously; two products mark it as arrived.
        Shop.waitFor(() -> count() == 2);
    }

    @Test
    public void treeOpensOnShirtsPagesOnPullUpAndOpensAProduct() {
        // Group 0 opens expanded, and its shirts are the products listed, as the joined screen
        // text shows.
        assertTrue(tree.isGroupExpanded(0));
        assertTrue(Shop.texts(main).contains("男装|衬衫|T恤|女装|鞋靴|箱包|配饰|下拉刷新|牛津纺长袖衬衫|￥129.00|条纹休闲衬衫|"
                + "￥139.00|上拉加载更多|"));

        // Shop.pull with false pulls up for the next page, and with true pulls down to reload.
        Shop.pull(pull, false);
        Shop.waitFor(() -> !pull.isRefreshing());
        // 2 + 1 = 3: the second page adds one product.
        assertEquals(3, count());
        assertEquals("亚麻短袖衬衫", name(2));

        // Position and id are both 2, the third product, the one the second page added.
        grid.performItemClick(null, 2, 2);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(13, details.getIntExtra("productId", -1));
        assertEquals(1, details.getIntExtra("ptypeId", -1));
        assertEquals(11, details.getIntExtra("clothingId", -1));
        assertEquals("M1003", details.getStringExtra("productNo"));
        // A product without an accessory kind carries accessoryId 0.
        assertEquals(0, details.getIntExtra("accessoryId", -1));
    }

    @Test
    public void lastPageStopsPullDownReloadsAndAccessoriesCarryTheirKind() {
        Shop.pull(pull, false);
        Shop.waitFor(() -> count() == 3 && !pull.isRefreshing());
        // With all 3 products loaded, another pull-up does not start refreshing and the count
        // stays 3.
        Shop.pull(pull, false);
        assertFalse(pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count());
        // Pulling down restarts from the first page, back to 2 products.
        Shop.pull(pull, true);
        Shop.waitFor(() -> !pull.isRefreshing());
        assertEquals(2, count());

        // Flat positions shift with which groups are open, so each is computed from a packed
        // position at tap time; child 1 of group 0 is the T-shirts.
        click(tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        Shop.waitFor(() -> count() == 1);
        assertEquals("纯棉圆领T恤", name(0));

        // Tapping group 3 loads its products at once; the group has one sub-category.
        click(tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)));
        Shop.waitFor(() -> count() == 1 && name(0).equals("通勤双肩包"));
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        assertEquals(1, groups.getChildrenCount(3));
        assertEquals("双肩包", groups.getChild(3, 0));
        assertEquals("项链|手链|帽子", groups.getChild(4, 0) + "|" + groups.getChild(4, 1) + "|" + groups.getChild(4, 2));
        assertEquals(3, groups.getChildrenCount(4));

        click(tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)));
        Shop.waitFor(() -> count() == 1 && name(0).equals("925银项链"));
        grid.performItemClick(null, 0, 0);
        // The necklace from group 4 carries accessoryId 1; the hat from child 2 carries 2, with
        // clothingId 52.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("accessoryId", -1));
        click(tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 2)));
        Shop.waitFor(() -> count() == 1 && name(0).equals("棒球帽"));
        grid.performItemClick(null, 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(2, details.getIntExtra("accessoryId", -1));
        assertEquals(52, details.getIntExtra("clothingId", -1));
    }

    private void click(int flatPosition) {
        // The id passed is the same as the position.
        tree.performItemClick(null, flatPosition, flatPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count() {
        return grid.getAdapter().getCount();
    }

    private String name(int position) {
        // The grid adapter's items are Product beans.
        return ((Product) grid.getAdapter().getItem(position)).getProductName();
    }
}
