/*
 * Drives the login, registration and password-recovery screens under Robolectric against the shop
 * server, asserting on the toast text each action raises. Accounts are created through Shop.signIn
 * and then logged out on the device by clearing the usrInfo preferences, so a test can open a
 * logged-out screen with a known account. Each test uses its own phone number. Typing into fields,
 * clicking by button text and waiting for the toast go through the AccountUi helpers.
 */
package com.seltanix.activity;

import static com.seltanix.activity.AccountUi.answer;
import static com.seltanix.activity.AccountUi.captchaDialog;
import static com.seltanix.activity.AccountUi.click;
import static com.seltanix.activity.AccountUi.started;
import static com.seltanix.activity.AccountUi.type;
import static com.seltanix.activity.AccountUi.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Log in, register and the forgotten password, through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    private SharedPreferences prefs() {
        // The app stores the logged-in user here, as the login test reads userName, loginflag and
        // JSESSIONID back from this file.
        return context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
    }

    /** A registered shopper, logged out again on this device. */
    private void registered(String phone, String pwd) {
        Shop.signIn(context, phone, pwd);
        // commit writes synchronously, so the cleared state is on disk before the next screen
        // reads the preferences.
        prefs().edit().clear().commit();
    }

    /**
     * Fills both fields, taps the button by its label and returns the text of the toast that the
     * tap raises.
     */
    static String login(LoginActivity login, String name, String pwd) {
        type(login, R.id.userName, name);
        type(login, R.id.userPwd, pwd);
        return untilToast(login, () -> click(login, "登录"));
    }

    private static boolean canLogIn(String phone, String pwd) {
        // Asks the server directly with a fresh, empty session slot, so the answer does not depend
        // on the session the app holds.
        return Shop.post("user/login", new String[1], "userName", phone, "userPwd", pwd, "num", "0").contains("login-success");
    }

    @Test
    public void loginKeepsTheSessionAndReportsToTheCaller() {
        registered("13900011001", "secret11");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("登录成功", login(login, "13900011001", "secret11"));

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900011001", prefs().getString("userName", null));
        assertEquals(0, prefs().getInt("loginflag", -1));
        // The stored session id is reused for a server call, which shows that the app kept the
        // session the server issued and not just the user name.
        String[] session = {prefs().getString("JSESSIONID", null)};
        assertTrue(Shop.post("user/queryUserName", session).contains("\"userPhone\":\"13900011001\""));
    }

    @Test
    public void loginNamesEachErrorAndAsksForTheCaptchaFromTheSecondWrongPassword() {
        registered("13900011002", "secret11");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View captchaRow = login.findViewById(R.id.login_user_captcha);
        ImageView image = login.findViewById(R.id.captcha_img);

        assertEquals("用户名不能为空", login(login, "", "secret11"));
        assertEquals("密码不能为空", login(login, "13900011002", ""));
        assertEquals("用户名或者密码错误", login(login, "13900011002", "wrong-1"));
        // One wrong password leaves the captcha row hidden; the second wrong password reveals it.
        assertEquals(View.GONE, captchaRow.getVisibility());
        assertEquals("用户名或者密码错误", login(login, "13900011002", "wrong-2"));
        assertEquals(View.VISIBLE, captchaRow.getVisibility());
        Drawable first = image.getDrawable();

        // Once the row is shown, a login without a captcha is refused even with the right
        // password.
        assertEquals("验证码不能为空", login(login, "13900011002", "secret11"));
        // Appending a digit makes the answer differ from the real captcha, whatever that is.
        type(login, R.id.user_captcha, Shop.captcha() + "9");
        assertEquals("验证码错误", login(login, "13900011002", "secret11"));
        // A wrong captcha has to load a new image, so the drawable object changes.
        assertNotSame(first, image.getDrawable());
        type(login, R.id.user_captcha, Shop.captcha());
        assertEquals("登录成功", login(login, "13900011002", "secret11"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerWithImageCaptchaAndSmsCodeThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.new_user_register).performClick();
        Intent intent = started(login);
        // The register entry starts the register screen with login set to true.
        assertTrue(intent.getBooleanExtra("login", false));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        type(register, R.id.userPhone, "13900011003");
        click(register, "获取验证码");
        Dialog dialog = captchaDialog(null);
        assertEquals("验证码发送成功", untilToast(register, () -> answer(dialog, Shop.captcha())));
        // A correct image answer closes the dialog and leads to the SMS-sent toast.
        assertFalse(dialog.isShowing());
        type(register, R.id.user_captcha, Shop.smsCode("13900011003"));
        type(register, R.id.userPwd, "secret11");
        click(register, "注册");
        // Registration reports success by finishing the screen. The direct server check then
        // confirms the account works with the chosen password.
        Shop.waitFor(register::isFinishing);
        assertTrue(canLogIn("13900011003", "secret11"));

        // Even after finishing, the agreement link still starts UseActivity from the same screen.
        click(register, "用户协议");
        assertEquals(UseActivity.class.getName(), started(register).getComponent().getClassName());
    }

    @Test
    public void registerShowsItsMistakes() throws Exception {
        registered("13900011004", "secret11");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.userPhone, "1390001100");
        // Ten digits fail the length check on the first tap.
        assertEquals("请输入11位手机号码", untilToast(register, () -> click(register, "获取验证码")));

        type(register, R.id.userPhone, "13900011005");
        // The captcha request is made while the server's lock is held elsewhere, and it has to
        // return without waiting for the server.
        assertTrue("the screen answers while the shop is slow", whileTheShopIsBusy(() -> click(register, "获取验证码")));
        Dialog dialog = captchaDialog(null);
        Drawable first = ((ImageView) dialog.findViewById(R.id.iv_dialog)).getDrawable();
        // A wrong image answer raises its own toast. The same dialog is then answered correctly.
        assertEquals("图形验证码错误", untilToast(register, () -> answer(dialog, Shop.captcha() + "9")));
        captchaDialog(first);
        assertEquals("验证码发送成功", untilToast(register, () -> answer(dialog, Shop.captcha())));

        // Picks a code that is sure to differ from the real one: if the SMS code is 000000 the
        // test sends 111111, otherwise it sends 000000.
        String wrong = Shop.smsCode("13900011005").equals("000000") ? "111111" : "000000";
        type(register, R.id.user_captcha, wrong);
        type(register, R.id.userPwd, "secret11");
        assertEquals("验证码错误", untilToast(register, () -> click(register, "注册")));
        type(register, R.id.userPwd, "short");
        // The wrong code is still typed, yet the password-length message is the one that comes.
        assertEquals("请输入6-16位登录密码", untilToast(register, () -> click(register, "注册")));
        type(register, R.id.userPhone, "13900011004");
        type(register, R.id.userPwd, "secret11");
        // With a registered phone and a valid password, the duplicate-phone message comes even
        // though the code is still wrong.
        assertEquals("此手机号已注册", untilToast(register, () -> click(register, "注册")));
        assertFalse(register.isFinishing());
    }

    /** Runs a step while the shop is busy; true when the step returned before the shop could answer. */
    private static boolean whileTheShopIsBusy(Runnable step) throws Exception {
        Object lock = Class.forName("shopserver.State", true, ClassLoader.getSystemClassLoader()).getField("LOCK").get(null);
        CountDownLatch busy = new CountDownLatch(1), done = new CountDownLatch(1);
        AtomicBoolean free = new AtomicBoolean();
        new Thread(() -> {
            synchronized (lock) {
                busy.countDown();
                try {
                    done.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                free.set(true);
            }
        }).start();
        busy.await();
        step.run();
        boolean returned = !free.get();
        done.countDown();
        return returned;
    }

    /** Find: the phone, the image captcha and the SMS code; returns the reset screen it opens. */
    private ResetActivity find(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_password).performClick();
        FindActivity find = Robolectric.buildActivity(FindActivity.class, started(login)).setup().get();
        type(find, R.id.et_phone_number, phone);
        // The auth-code button opens the image-captcha dialog, and the SMS-sent toast follows only
        // once the dialog is answered.
        find.findViewById(R.id.bt_auth_code).performClick();
        Dialog dialog = captchaDialog(null);
        assertEquals("验证码发送成功", untilToast(find, () -> answer(dialog, Shop.captcha())));
        type(find, R.id.et_auth_code, Shop.smsCode(phone));
        find.findViewById(R.id.bt_next).performClick();
        // The next button starts the reset screen with the phone as the userPhone extra.
        Intent intent = started(find);
        assertEquals(phone, intent.getStringExtra("userPhone"));
        return Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndLogsInAnew() {
        registered("13900011006", "secret11");
        ResetActivity reset = find("13900011006");
        // Both reset fields take the new password; the mismatch test shows the two are compared.
        type(reset, R.id.reset_et_phone_number, "renewed11");
        type(reset, R.id.reset_et_auth_code, "renewed11");
        assertEquals("重置成功", untilToast(reset, () -> reset.findViewById(R.id.bt_complete).performClick()));
        assertTrue(reset.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录成功", login(login, "13900011006", "renewed11"));
        // The old password no longer works after the reset.
        assertFalse(canLogIn("13900011006", "secret11"));
    }

    @Test
    public void forgottenPasswordShowsItsMistakes() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        type(find, R.id.et_phone_number, "13900011099");
        find.findViewById(R.id.bt_auth_code).performClick();
        Dialog dialog = captchaDialog(null);
        // An unknown phone is refused once the image captcha has been answered.
        assertEquals("您输入的手机号码不存在", untilToast(find, () -> answer(dialog, Shop.captcha())));
        type(find, R.id.et_auth_code, "123456");
        assertEquals("验证码输入有误", untilToast(find, () -> find.findViewById(R.id.bt_next).performClick()));
        // After the wrong code, the latest dialog is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        registered("13900011007", "secret11");
        ResetActivity reset = find("13900011007");
        type(reset, R.id.reset_et_phone_number, "renewed11");
        type(reset, R.id.reset_et_auth_code, "renewed12");
        assertEquals("密码不一致", untilToast(reset, () -> reset.findViewById(R.id.bt_complete).performClick()));
        type(reset, R.id.reset_et_phone_number, "short");
        type(reset, R.id.reset_et_auth_code, "short");
        // When both fields agree but are only five characters, the length message comes.
        assertEquals("密码的长度为6-16位", untilToast(reset, () -> reset.findViewById(R.id.bt_complete).performClick()));
        // None of the refused resets changed the password.
        assertTrue(canLogIn("13900011007", "secret11"));
    }
}
