package com.seltanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.finddreams.bannerview.ViewFlow;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.MainActivity;
import com.seltanix.activity.R;
import com.seltanix.activity.SearchActivity;
import com.seltanix.activity.WebViewH5Activity;
import com.seltanix.bean.Product;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The home tab: banner, featured and new products from the server, the search box, pulls. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Shop.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shop.texts joins every visible text with '|', so contains only checks that the text
        // appears somewhere. "棒球帽" is the last product before the footer in the expected dump, so
        // both grids have arrived once it shows.
        Shop.waitFor(() -> Shop.texts(main).contains("棒球帽"));
    }

    @Test
    public void homeShowsBannerAndListsAndOpensWhatIsTapped() {
        // The whole text dump is the failure message, so a failing run prints what the screen
        // really held. The order is the featured section, then the new section, then the footer.
        assertTrue(Shop.texts(main), Shop.texts(main).contains("精选|牛津纺长袖衬衫|￥129.00|碎花连衣裙|￥199.00|轻便跑步鞋|"
                + "￥299.00|925银项链|￥399.00|新品|条纹休闲衬衫|￥139.00|针织连衣裙|￥239.00|经典帆布鞋|￥159.00|编织手链|"
                + "￥89.00|棒球帽|￥69.00|已经到底了|"));
        ViewFlow banner = main.findViewById(R.id.viewflow);
        // Pins two adjacent adapter positions, so both the URL order and what follows b3 are
        // checked.
        assertEquals("http://www.images.example/images/b3.png", banner.getAdapter().getItem(2));
        assertEquals("http://www.images.example/images/b1.png", banner.getAdapter().getItem(3));

        // Tapping banner position 1 must start the in-app web page.
        banner.performItemClick(banner.getSelectedView(), 1, 1);
        assertEquals(WebViewH5Activity.class.getName(), next().getComponent().getClassName());

        GridView featured = main.findViewById(R.id.featured_gv);
        // The second featured tile opens the product page. Its "url" extra carries the product's
        // ids and number in a fixed query order.
        featured.performItemClick(featured.getChildAt(1), 1, 1);
        Intent details = next();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://www.shop.example/product/queryPartProduct?productId=4&ptypeId=2&clothingId=21&productNo=W2101",
                details.getStringExtra("url"));
        GridView newest = main.findViewById(R.id.newproduct_gv);
        // The fourth new product's url also carries accessoryId, so the query is built per product
        // and not from a fixed set of keys.
        newest.performItemClick(newest.getChildAt(3), 3, 3);
        assertEquals("http://www.shop.example/product/queryPartProduct?productId=11&ptypeId=5&accessoryId=1&clothingId=6"
                + "&productNo=A0601", next().getStringExtra("url"));

        main.findViewById(R.id.edit_search).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eachCategoryTileOpensTheCategoryTabAtItsType() {
        // The category tab's tree and grid are looked up once. The loop below switches tabs but
        // keeps the same activity.
        ExpandableListView tree = main.findViewById(R.id.category_expandable_listview);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.category_gridview)).getRefreshableView();
        // The tree must be loaded before a tile can expand one of its groups.
        Shop.waitFor(() -> tree.getCount() > 0);
        int[] tiles = {R.id.shoes_category, R.id.sub_category, R.id.jewelry_category};
        String[] first = {"轻便跑步鞋", "通勤双肩包", "925银项链"};
        for (int i = 0; i < tiles.length; i++) {
            // The previous pass left the category tab selected, and the tiles live on the home
            // tab.
            main.findViewById(R.id.main_tab_home).performClick();
            main.findViewById(tiles[i]).performClick();
            assertTrue(((RadioButton) main.findViewById(R.id.main_tab_category)).isChecked());
            // Tiles map to groups in order from index 2. For example, the jewelry tile (i = 2)
            // must expand group 4.
            assertTrue(tree.isGroupExpanded(i + 2));
            String name = first[i];
            // The grid must narrow to exactly one product, named first[i]. name is copied into a
            // local so the lambda can capture it.
            Shop.waitFor(() -> grid.getAdapter().getCount() == 1
                    && name.equals(((Product) grid.getAdapter().getItem(0)).getProductName()));
        }
    }

    @Test
    public void pullDownReloadsAndHidesTheSearchBarWhilePullUpOnlyEnds() {
        PullToRefreshScrollView pull = main.findViewById(R.id.main_page_MyScrollView);
        View searchBar = main.findViewById(R.id.edit_outsider_layout);
        // A pull down only refreshes from the top, so the page is scrolled there first.
        scrollToEnd(pull, -1);
        Shop.pull(pull, true);
        assertTrue(pull.isRefreshing());
        assertEquals(View.GONE, searchBar.getVisibility());
        Shop.waitFor(() -> !pull.isRefreshing());
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        // After the reload the grids hold the same four featured and five new products as the
        // first load.
        assertEquals(4, ((GridView) main.findViewById(R.id.featured_gv)).getCount());
        assertEquals(5, ((GridView) main.findViewById(R.id.newproduct_gv)).getCount());

        scrollToEnd(pull, 1);
        Shop.pull(pull, false);
        assertTrue(pull.isRefreshing());
        // A pull up shows refreshing for about two seconds and loads nothing. It is still
        // refreshing at 1900 ms and has ended by 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(pull.isRefreshing());
    }

    /** Scrolls the home page to its top (-1) or bottom (1), as a user does before pulling there. */
    private static void scrollToEnd(PullToRefreshScrollView pull, int direction) {
        // The scroll is retried on each looper pass because the content may still be laying out.
        // Scrolling by 100000 overshoots any page height, and the loop stops once the view cannot
        // scroll further that way.
        Shop.waitFor(() -> {
            pull.getRefreshableView().scrollTo(0, direction * 100000);
            return !pull.getRefreshableView().canScrollVertically(direction);
        });
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so consecutive calls return
     * launches in order. It returns null when nothing was started.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }
}
