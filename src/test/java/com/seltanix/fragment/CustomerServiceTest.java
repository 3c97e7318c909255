package com.seltanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.seltanix.activity.MainActivity;
import com.seltanix.activity.R;
import com.seltanix.testsupport.Shop;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The Mine tab's customer service: a chat token from the shop server, then the chat connects. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void customerServiceConnectsTheShopperWithTheTokenTheServerIssued() {
        String[] session = {Shop.signIn(context, "13900015101", "secret15")};
        // a profile the shopper saved (nickname, picture): the Mine tab then knows the user's id
        Shop.post("mydata/addJudgeMyLike", session, "myNickname", "小安", "myImages", "images/p1.png");
        Map<String, Object> user = find("users", "userPhone", "13900015101");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        Shop.waitFor(() -> "小安".equals(((TextView) main.findViewById(R.id.mine_nickname)).getText().toString()));

        String id = String.valueOf(user.get("userId"));
        Map<String, Object> token = kefu(main, id);
        assertEquals("小安", token.get("userName"));
        assertEquals("http://www.shop.example/images/p1.png", token.get("myImages"));
        assertEquals(0, ShadowToast.shownToastCount());

        // after logging out the same tab asks for a guest's token
        context.getSharedPreferences("usrInfo", 0).edit().clear().commit();
        controller.pause().resume();
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.mine_nickname)).getText().toString());
        kefu(main, "0");
    }

    /** Taps the entry; returns the token record the server kept, once the chat holds that user. */
    private static Map<String, Object> kefu(MainActivity main, String userId) {
        main.findViewById(R.id.mine_kefu).performClick();
        Shop.waitFor(() -> connected().containsKey(userId));
        Map<String, Object> token = find("chatTokens", "userId", userId);
        assertTrue(String.valueOf(token.get("token")).startsWith(userId + "|"));
        return token;
    }

    /** The server's record in a table whose field equals value (live, not a copy). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(String table, String key, String value) {
        try {
            return (Map<String, Object>) Class.forName("shopserver.State", true, ClassLoader.getSystemClassLoader())
                    .getMethod("find", String.class, String.class, Object.class).invoke(null, table, key, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat stand-in's users, filled once a connection succeeded. */
    private static Map<?, ?> connected() {
        try {
            java.lang.reflect.Field cache = RongIM.class.getDeclaredField("cache");
            cache.setAccessible(true);
            return (Map<?, ?>) cache.get(RongIM.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
