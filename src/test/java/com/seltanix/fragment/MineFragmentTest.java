package com.seltanix.fragment;

import static com.seltanix.activity.AccountUi.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltanix.activity.AccountUi;
import com.seltanix.activity.AddressManageActivity;
import com.seltanix.activity.AfterSellActivity;
import com.seltanix.activity.AlterAccountNumberActivity;
import com.seltanix.activity.CollectShoppingActivity;
import com.seltanix.activity.LoginActivity;
import com.seltanix.activity.MainActivity;
import com.seltanix.activity.MyOrderViewPgerFragmentActivity;
import com.seltanix.activity.PersonalcenterActivity;
import com.seltanix.activity.R;
import com.seltanix.activity.SettingActivity;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Mine tab: who is logged in, the order counts per state, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * This is the same application context the app uses, so preferences written here are the ones
     * the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        Shop.start();
    }

    private void openMineTab() {
        // A fresh activity is built on each call and replaces main. Later lookups therefore see
        // the newest tab.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
    }

    private TextView text(int id) {
        return main.findViewById(id);
    }

    /**
     * Consumes the started intent. The result is null if the click started nothing.
     */
    private Intent open(int entry) {
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A logged-in shopper's orders on the server: count orders in each regular order state. */
    private static void orders(String session, int state, int count, int evaluateStatus) {
        // The user id is read from the JSON that user/queryUserName returns for the session. The
        // assertion fails if no "userId" number is present.
        Matcher id = Pattern.compile("\"userId\":(\\d+)").matcher(Shop.post("user/queryUserName", new String[]{session}));
        assertTrue(id.find());
        for (int i = 0; i < count; i++) {
            AccountUi.serverInsert("orders", "orderId", "userId", Integer.parseInt(id.group(1)), "orderStatus", state,
                    "bookStatus", 0, "evaluateStatus", evaluateStatus);
        }
    }

    @Test
    public void mineTabShowsTheShopperAndOpensEachEntry() {
        // signIn registers the phone the first time it is seen.
        String session = Shop.signIn(context, "13900011201", "secret11");
        // Sets the nickname that the tab and the settings intent later show.
        Shop.post("mydata/addJudgeMyLike", new String[]{session}, "myNickname", "小林", "mySex", "女",
                "myBirth", "1990年01月02日", "myImages", "images/p1.png");
        // Seeds two orders in state 1, none in state 2, 120 in state 3, and two in state 4 that
        // differ in evaluateStatus. The badges become "2", hidden, "120" and "1": only one of the
        // two state-4 orders is counted.
        orders(session, 1, 2, 1);
        orders(session, 3, 120, 1);
        orders(session, 4, 1, 1);
        orders(session, 4, 1, 0);
        openMineTab();

        // The evaluate badge becoming visible is taken as the sign that the order counts have
        // arrived.
        Shop.waitFor(() -> text(R.id.evalute_number).getVisibility() == View.VISIBLE);
        assertEquals("小林", text(R.id.mine_nickname).getText().toString());
        assertEquals("2", text(R.id.payment_number).getText().toString());
        assertEquals(View.GONE, text(R.id.deliver_number).getVisibility());
        assertEquals("120", text(R.id.receipt_number).getText().toString());
        // The count of 120 gets a different badge background from the count of 1, so the
        // background depends on how large the count is.
        assertEquals(R.drawable.goods_number_many_background,
                shadowOf(text(R.id.receipt_number).getBackground()).getCreatedFromResId());
        assertEquals("1", text(R.id.evalute_number).getText().toString());
        assertEquals(R.drawable.shopper_number_round,
                shadowOf(text(R.id.evalute_number).getBackground()).getCreatedFromResId());
        ImageView avatar = main.findViewById(R.id.mine_img);
        // The avatar loads asynchronously, so the test waits until it holds a bitmap.
        Shop.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        assertEquals(PersonalcenterActivity.class.getName(), open(R.id.login_register_mine_manager).getComponent().getClassName());
        assertEquals(MyOrderViewPgerFragmentActivity.class.getName(), open(R.id.mine_order).getComponent().getClassName());
        // Each order-state entry passes its state number under its own extra key: 1 to 4, matching
        // the seeded orderStatus values. The default of 0 would mean the extra is missing.
        assertEquals(1, open(R.id.prepare_pay).getIntExtra("pay", 0));
        assertEquals(2, open(R.id.prepare_deliver_goods).getIntExtra("deliver", 0));
        assertEquals(3, open(R.id.prepare_goods_receipt).getIntExtra("receipt", 0));
        assertEquals(4, open(R.id.prepare_goods_evaluate).getIntExtra("evaluate", 0));
        assertEquals(CollectShoppingActivity.class.getName(), open(R.id.mine_collect).getComponent().getClassName());
        assertEquals(AfterSellActivity.class.getName(), open(R.id.mine_after_sale).getComponent().getClassName());
        Intent place = open(R.id.mine_place);
        assertEquals(AddressManageActivity.class.getName(), place.getComponent().getClassName());
        assertTrue(place.getBooleanExtra("alter", false));
        assertEquals(AlterAccountNumberActivity.class.getName(), open(R.id.mine_safe).getComponent().getClassName());
        // The settings launch does not happen within the click. peek waits without consuming, and
        // getNextStartedActivity then takes the intent.
        main.findViewById(R.id.setting_mine).performClick();
        Shop.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("小林", setting.getStringExtra("layout"));
    }

    @Test
    public void loggedOutOrWithoutProfile() {
        // No sign-in has happened, so the tab shows the logged-out look: no nickname, no badges,
        // and the account entry leads to login.
        openMineTab();
        assertEquals("登录/注册", text(R.id.mine_nickname).getText().toString());
        assertEquals(View.GONE, text(R.id.payment_number).getVisibility());
        assertEquals(LoginActivity.class.getName(), open(R.id.login_register_mine_manager).getComponent().getClassName());
        // The safety entry refuses while logged out. It shows the toast read through AccountUi and
        // starts nothing.
        main.findViewById(R.id.mine_safe).performClick();
        assertEquals("请登录", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A session the server no longer knows shows the logged-out look too.
        context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit().putString("JSESSIONID", "GONE")
                .putInt("loginflag", 0).commit();
        openMineTab();
        // Both conditions must hold: the stale session falls back to the logged-out look, and it
        // does not show the no-network layout.
        Shop.waitFor(() -> "登录/注册".equals(text(R.id.mine_nickname).getText().toString())
                && main.findViewById(R.id.null_network_layout).getVisibility() == View.GONE);

        // Overwrites the stale session in "usrInfo" with a real one for a shopper who has no
        // profile, so the default nickname "昵称" shows.
        Shop.signIn(context, "13900011202", "secret11");
        openMineTab();
        Shop.waitFor(() -> "昵称".equals(text(R.id.mine_nickname).getText().toString()));
        assertEquals(View.GONE, text(R.id.payment_number).getVisibility());
        assertEquals(AlterAccountNumberActivity.class.getName(), open(R.id.mine_safe).getComponent().getClassName());
    }
}
