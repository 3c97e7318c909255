/*
 * Drives the app's start under Robolectric, from the launcher intent through the splash screen and
 * the four-page first-run guide into MainActivity, whose home tab fills with products from the
 * server. The other tests work on MainActivity alone. They switch the bottom tabs by clicks and by
 * intents re-delivered to the same instance, send cart-count broadcasts to the badge, and press
 * back twice, catching the exit through a temporary SecurityManager. Each test builds its own
 * activities, and the application context and its shared preferences carry state between them.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltanix.BaseApplication;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** The start: the launcher's splash, the first-run guide, and the main screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The one application instance; its package manager and shared preferences are what the
     * activities under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void launcherLeadsThroughSplashAndGuideToHomeFilledFromServer() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The push test casts this same context to BaseApplication, so the run must use the app's
        // own application class.
        assertTrue(context instanceof BaseApplication);
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // Two seconds on the main looper covers the splash delay, which the next test times at
        // 2000 ms; on a first run the guide pager is shown instead of the app moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager guide = splash.findViewById(R.id.splash_viewpager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, guide.getAdapter().getCount());
        // Jumps without animation to index 3, the last of the four guide pages; the idle that
        // follows lets the pager lay that page out.
        guide.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager also keeps neighbouring pages as children, so each child with a click listener
        // is clicked rather than one picked by index; the one that leads on records the
        // MainActivity start.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                guide.getChildAt(i).performClick();
            }
        }

        // getNextStartedActivity removes the recorded intent, which is then passed on unchanged so
        // MainActivity gets what the splash sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home list arrives asynchronously from the server, so the test polls until the
        // product name shows before checking its price.
        Shop.waitFor(() -> Shop.texts(main).contains("牛津纺长袖衬衫"));
        assertTrue(Shop.texts(main).contains("￥129.00"));
    }

    @Test
    public void laterStartSkipsTheGuideAndEntersAfterTheSplash() {
        // A true isFirstFlag in the "startApp" file marks the guide as seen; commit() writes it at
        // once, before the splash is built.
        context.getSharedPreferences("startApp", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstFlag", true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_viewpager).getVisibility());
        // Worked timing: after 1900 ms nothing has started, and the next 100 ms (2000 ms in total)
        // starts MainActivity; peek leaves the record for the get below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsSwitchAndHomeCategoryTileOpensThatCategory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The tab fragments stay added and are hidden or shown, so tab switching is checked
        // through isHidden.
        Fragment home = fragmentOf(main, "HomeFragment");
        assertFalse(home.isHidden());

        ((RadioButton) main.findViewById(R.id.main_tab_mine)).performClick();
        // The idle lets the fragment transaction from the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHidden());
        assertFalse(fragmentOf(main, "MineFragment").isHidden());
        ((RadioButton) main.findViewById(R.id.main_tab_cart)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragmentOf(main, "ShopperFragment").isHidden());
        assertFalse(((RadioButton) main.findViewById(R.id.main_tab_mine)).isChecked());
        // With singleTask, a new start reaches the existing instance through onNewIntent, which
        // controller.newIntent imitates; the "homeFragment" extra selects 1 for home and 2 for the
        // cart.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(MainActivity.class));
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("homeFragment", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isHidden());
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("homeFragment", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHidden());
        assertFalse(fragmentOf(main, "ShopperFragment").isHidden());

        // The category tree must have loaded its groups before the women tile on home can open one
        // of them.
        ExpandableListView tree = main.findViewById(R.id.category_expandable_listview);
        Shop.waitFor(() -> tree.getCount() > 0);
        main.findViewById(R.id.woman_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_category)).isChecked());
        assertFalse(fragmentOf(main, "CategoryFragment").isHidden());
        // Group 1 is the second group of the tree, the women's group, in the order the category
        // test reads: 男装, 女装, 鞋靴, 箱包, 配饰.
        assertTrue(tree.isGroupExpanded(1));
        Shop.waitFor(() -> Shop.texts(main).contains("碎花连衣裙"));
    }

    @Test
    public void cartBadgeIsHiddenRoundOrWide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge sits in the main layout and is driven by local broadcasts with the action
        // "android.intent.shopper.number".
        TextView badge = main.findViewById(R.id.shopper_number);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);

        // A count of 5 shows the badge with the round background.
        broadcasts.sendBroadcast(new Intent("android.intent.shopper.number").putExtra("number", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        assertEquals(R.drawable.shopper_number_round, shadowOf(badge.getBackground()).getCreatedFromResId());

        // A three-digit count, 120, switches to the wide background.
        broadcasts.sendBroadcast(new Intent("android.intent.shopper.number").putExtra("number", 120));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120", badge.getText().toString());
        assertEquals(R.drawable.goods_number_many_background,
                shadowOf(badge.getBackground()).getCreatedFromResId());

        // A broadcast without the "number" extra leaves the text "-1".
        broadcasts.sendBroadcast(new Intent("android.intent.shopper.number"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", badge.getText().toString());

        // A count of zero hides the badge.
        broadcasts.sendBroadcast(new Intent("android.intent.shopper.number").putExtra("number", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is handled in onKeyUp; the first press returns true, consuming the key, and shows a
        // toast asking for a second press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // The second press calls System.exit(0). A SecurityManager whose checkExit throws turns
        // that into an exception, so the test JVM survives and the status can be checked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the manager from denying the test run's ordinary
            // operations; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            // Reached only if onKeyUp returned without trying to exit.
            throw new AssertionError("a second press did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Puts the previous manager back, so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
    }

    /**
     * Reads the launch mode declared in the manifest; an activity that is not declared fails the
     * test through AssertionError.
     */
    private int launchMode(Class<?> activity) {
        try {
            return context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first added fragment whose simple class name matches; if none matches, it throws
     * AssertionError carrying the name.
     */
    private static Fragment fragmentOf(MainActivity main, String simpleName) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(simpleName)) {
                return fragment;
            }
        }
        throw new AssertionError(simpleName);
    }
}
