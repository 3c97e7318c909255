/*
 * Checks the Mine tab's customer-service entry. Tapping it fetches a chat token from the server
 * and opens an "在线客服" dialog whose message names the service and, for a signed-in shopper, their
 * nickname. A guest gets the dialog too, while leaving the screen before the answer arrives opens
 * none. kefu() finds the new dialog by comparing it with the latest one from before the tap.
 */
package com.seltanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.seltanix.activity.MainActivity;
import com.seltanix.activity.R;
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

/** The Mine tab's customer service: a chat token from the shop server, then the chat opens for the shopper. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void customerServiceOpensTheChatForTheShopperAndForAGuest() {
        // signIn returns the session id, held in an array as Shop.post takes it.
        String[] session = {Shop.signIn(context, "13900015101", "secret15")};
        // a profile the shopper saved (nickname, picture): the Mine tab then knows the user
        Shop.post("mydata/addJudgeMyLike", session, "myNickname", "小安", "myImages", "images/p1.png");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        Shop.waitFor(() -> "小安".equals(((TextView) main.findViewById(R.id.mine_nickname)).getText().toString()));

        AlertDialog chat = kefu(main);
        assertTrue(message(chat).contains("用户：小安"));
        // No toast means the token request met no error.
        assertEquals(0, ShadowToast.shownToastCount());

        // after logging out the same tab still opens the chat, as a guest
        context.getSharedPreferences("usrInfo", 0).edit().clear().commit();
        controller.pause().resume();
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.mine_nickname)).getText().toString());
        kefu(main);
    }

    /** Taps 联系客服 and returns the chat it opened once the server's token connected. */
    private static AlertDialog kefu(MainActivity main) {
        // ShadowAlertDialog keeps the latest dialog across taps, so only one that differs from
        // this counts as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.mine_kefu).performClick();
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chat.isShowing());
        assertEquals("在线客服", shadowOf(chat).getTitle().toString());
        // The message opens with the service line, with the user line after it.
        assertTrue(message(chat).startsWith("客服：KEFU_ID_PLACEHOLDER"));
        return chat;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void leavingRightAfterTappingCustomerServiceOpensNoChat() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_mine).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        controller.get().findViewById(R.id.mine_kefu).performClick();
        // The activity is destroyed before the server's answer can arrive.
        controller.pause().stop().destroy();
        // Waiting three seconds of wall-clock time gives the answer time to come back.
        long answered = System.currentTimeMillis() + 3000;
        Shop.waitFor(() -> System.currentTimeMillis() > answered);
        // The latest dialog is still the one from before the tap, so the late answer opened
        // nothing.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
