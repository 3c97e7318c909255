package com.seltanix.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.seltanix.activity.R;
import com.seltanix.testsupport.Shop;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the shop server stand-in and the app the way a launcher would, walks a person's first
 * steps and prints what each screen shows. Not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Shop.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the activity the manifest marks as the launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        System.out.println("== First start: " + launcher.getComponent().getClassName());
        Activity splash = start(launcher);
        show("The splash", splash);
        // Advancing the looper clock two seconds lets the splash's delayed work run before the
        // guide is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager guide = splash.findViewById(R.id.splash_viewpager);
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, false);
            show("The guide, page " + (page + 1) + " of " + guide.getAdapter().getCount(), splash);
        }
        System.out.println("-- a tap on the last page enters the app");
        // Every child of the pager that has a click listener is clicked. According to the printed
        // note, only the last page has one.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                guide.getChildAt(i).performClick();
            }
        }
        mainScreen(next(splash));

        System.out.println("== A later start: the splash, then the app");
        splash = start(launcher);
        show("The splash", splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mainScreen(next(splash));
    }

    private static void mainScreen(Activity main) {
        // A "￥" on screen means the product prices have loaded.
        Shop.waitFor(() -> Shop.texts(main).contains("￥"));
        show("The main screen, tab 首页", main);
        int[] tabs = {R.id.main_tab_category, R.id.main_tab_cart, R.id.main_tab_mine};
        for (int tab : tabs) {
            RadioButton button = main.findViewById(tab);
            button.performClick();
            // waitFor with a condition that is always true idles the looper once and returns.
            // idleFor then runs work that is delayed up to one second.
            Shop.waitFor(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show("The main screen, tab " + button.getText(), main);
        }
    }

    /**
     * setup takes the activity through create, start and resume with this intent, so its extras
     * reach the activity.
     */
    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(
                classOf(intent), intent).setup().get();
    }

    /**
     * If from started nothing, the intent is null and classOf fails on it.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // asSubclass throws ClassCastException for a class that is not an Activity. A name
            // that cannot be found becomes an IllegalStateException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String title, Activity activity) {
        // The looper is idled first so pending UI updates show in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- " + title + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(Shop.screen(activity));
    }
}
