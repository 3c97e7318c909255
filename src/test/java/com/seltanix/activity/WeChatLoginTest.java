/*
 * Exercises WeChat login end to end. weChatLogin sets the static WXAPIFactory.account, taps the
 * login button and runs WXEntryActivity on the callback intent, and the next intent decides the
 * path. A new account goes through phone binding, the SMS code and a password to a normal phone
 * login, while an account already bound is logged in at once and starts nothing. Results are read
 * from the "usrInfo" preferences (userName, loginflag, JSESSIONID) and from the server through
 * Shop.
 */
package com.seltanix.activity;

import static com.seltanix.activity.AccountUi.answer;
import static com.seltanix.activity.AccountUi.captchaDialog;
import static com.seltanix.activity.AccountUi.started;
import static com.seltanix.activity.AccountUi.type;
import static com.seltanix.activity.AccountUi.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltanix.activity.wxapi.WXEntryActivity;
import com.seltanix.testsupport.Shop;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat login: the WeChat stand-in, WXEntryActivity, and binding a phone for a new WeChat user. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @After
    public void tearDown() {
        // WXAPIFactory.account is static and outlives each test, so it is set back to "wxuser"
        // after every one.
        WXAPIFactory.account = "wxuser";
    }

    /**
     * "usrInfo" holds the login state the screens write: userName, loginflag and the session id.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
    }

    /** Taps WeChat login as this WeChat account; returns the intent WXEntryActivity then starts, or null. */
    private Intent weChatLogin(String account) {
        // The account set here becomes the nickname and picture path in the bind intent, as the
        // first test checks.
        WXAPIFactory.account = account;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login).performClick();
        Intent callback = started(login);
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        // WXEntryActivity finishes once its server round trip is done; the login screen finishes
        // too, so the flow does not come back to it.
        Shop.waitFor(entry::isFinishing);
        assertTrue(login.isFinishing());
        // Null means the entry activity logged the user in without opening a further screen.
        return started(entry);
    }

    /** On the bind screen: a phone, its image captcha; returns the SMS-code screen. */
    private WeiXinMessgaeCheckActivity bindPhone(Intent bind, String phone) {
        WeiXinLoginBindPhoneActivity screen = Robolectric.buildActivity(WeiXinLoginBindPhoneActivity.class, bind).setup().get();
        type(screen, R.id.weixin_message_bind, phone);
        screen.findViewById(R.id.send_message).performClick();
        // Sending first asks for an image captcha in a dialog; answering it with Shop.captcha()
        // lets the SMS go out, and the test waits for the success toast.
        assertEquals("验证码发送成功", untilToast(screen, () -> answer(captchaDialog(null), Shop.captcha())));
        Intent check = started(screen);
        // The SMS-check screen gets the phone in its "phone" extra and shows it in message_phone.
        assertEquals(phone, check.getStringExtra("phone"));
        return Robolectric.buildActivity(WeiXinMessgaeCheckActivity.class, check).setup().get();
    }

    @Test
    public void newWeChatUserBindsAPhoneSetsAPasswordAndLogsIn() {
        Intent bind = weChatLogin("wx11new");
        assertEquals(WeiXinLoginBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind intent carries the WeChat nickname and a picture URL built from the account
        // name.
        assertEquals("wx11new", bind.getStringExtra("nickname"));
        assertEquals("http://wx.qlogo.cn/mmopen/wx11new/0", bind.getStringExtra("headUrl"));

        WeiXinMessgaeCheckActivity check = bindPhone(bind, "13900011101");
        assertEquals("13900011101", ((TextView) check.findViewById(R.id.message_phone)).getText().toString());
        type(check, R.id.weixin_message_number, Shop.smsCode("13900011101"));
        // On this screen send_message_again submits the typed code; success starts the password
        // screen.
        assertEquals("绑定手机号码成功", untilToast(check, () -> check.findViewById(R.id.send_message_again).performClick()));

        WeiXinLoginSettingPasswordActivity password = Robolectric.buildActivity(
                WeiXinLoginSettingPasswordActivity.class, started(check)).setup().get();
        type(password, R.id.weixin_login_number, "secret11");
        type(password, R.id.weixin_ensure_number, "secret11");
        assertEquals("设置密码成功", untilToast(password,
                () -> password.findViewById(R.id.setting_password_complete).performClick()));

        // After the password is set, the screen starts LoginActivity, which is then used for an
        // ordinary phone login with the new password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(password)).setup().get();
        assertEquals("登录成功", LoginRegisterTest.login(login, "13900011101", "secret11"));
        assertEquals("13900011101", prefs().getString("userName", null));
    }

    @Test
    public void knownWeChatUserIsLoggedInAtOnce() {
        WeiXinMessgaeCheckActivity check = bindPhone(weChatLogin("wx11known"), "13900011102");
        type(check, R.id.weixin_message_number, Shop.smsCode("13900011102"));
        untilToast(check, () -> check.findViewById(R.id.send_message_again).performClick());
        // A bound account with no password still goes on to the password screen; this test stops
        // there, leaving the password unset.
        assertEquals(WeiXinLoginSettingPasswordActivity.class.getName(), started(check).getComponent().getClassName());

        // The second login with the same account starts nothing: the entry activity logs the user
        // in directly.
        assertNull(weChatLogin("wx11known"));
        assertEquals("13900011102", prefs().getString("userName", null));
        // loginflag 0 marks a login under a phone; the skip case below leaves 1.
        assertEquals(0, prefs().getInt("loginflag", -1));
        // The stored session id is sent to the server, and the profile it returns carries the
        // WeChat name as nickname.
        String[] session = {prefs().getString("JSESSIONID", null)};
        assertTrue(Shop.post("user/queryUserName", session).contains("\"myNickname\":\"wx11known\""));
    }

    @Test
    public void bindingRulesAndSkipping() {
        WeiXinMessgaeCheckActivity check = bindPhone(weChatLogin("wx11rules"), "13900011103");
        // With no code typed, the submit is refused with a toast asking for the 6-digit SMS code.
        assertEquals("请输入6位短信验证码", untilToast(check, () -> check.findViewById(R.id.send_message_again).performClick()));
        // The wrong code is chosen to differ from the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        String wrong = Shop.smsCode("13900011103").equals("000000") ? "111111" : "000000";
        type(check, R.id.weixin_message_number, wrong);
        assertEquals("手机验证码错误", untilToast(check, () -> check.findViewById(R.id.send_message_again).performClick()));
        // A failed check keeps the screen open for another try.
        assertFalse(check.isFinishing());

        // A phone that has an account already: the WeChat account joins it, logged in under the phone.
        Shop.signIn(context, "13900011104", "secret11");
        // Clearing the preferences logs out locally, so the userName checked later can only come
        // from the WeChat flow.
        prefs().edit().clear().commit();
        WeiXinLoginBindPhoneActivity screen = Robolectric.buildActivity(WeiXinLoginBindPhoneActivity.class,
                weChatLogin("wx11joins")).setup().get();
        // A number beginning with 2 is refused by the phone check before any SMS is sent.
        type(screen, R.id.weixin_message_bind, "23900011104");
        assertEquals("您输入的手机号不正确", untilToast(screen, () -> screen.findViewById(R.id.send_message).performClick()));
        type(screen, R.id.weixin_message_bind, "13900011104");
        // Binding a phone that already has an account joins the two and saves that phone as
        // userName.
        assertEquals("手机号码已绑定", untilToast(screen, () -> screen.findViewById(R.id.send_message).performClick()));
        assertEquals("13900011104", prefs().getString("userName", null));
        prefs().edit().clear().commit();
        // From then on the WeChat account alone logs in under the joined phone.
        assertNull(weChatLogin("wx11joins"));
        assertEquals("13900011104", prefs().getString("userName", null));

        // Skipping leaves a WeChat-only login (loginflag 1), shown by WeChat name on the Mine tab.
        prefs().edit().clear().commit();
        WeiXinLoginBindPhoneActivity skip = Robolectric.buildActivity(WeiXinLoginBindPhoneActivity.class,
                weChatLogin("wx11skips")).setup().get();
        skip.findViewById(R.id.skip_bind_phone).performClick();
        assertTrue(skip.isFinishing());
        assertEquals(1, prefs().getInt("loginflag", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The Mine tab shows the WeChat name, and its picture is loaded asynchronously into a
        // bitmap.
        Shop.waitFor(() -> "wx11skips".equals(((TextView) main.findViewById(R.id.mine_nickname)).getText().toString()));
        Shop.waitFor(() -> ((ImageView) main.findViewById(R.id.mine_img)).getDrawable() instanceof BitmapDrawable);
    }
}
