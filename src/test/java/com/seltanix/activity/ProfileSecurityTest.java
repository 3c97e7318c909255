/*
 * Drives the profile, account-security and settings screens under Robolectric against the shop
 * server that Shop.post reaches, signing a user in first and then checking both what the screens
 * show and what the server stored. Sub-screens started for a result are built from the intent
 * their caller queued, and their answer is fed back into the caller, so each sub-screen's result
 * reaches the profile as it would on a device. Security steps pass an image captcha and an SMS
 * code, both read from Shop, before each request. Several tests end by trying logins straight
 * against the server.
 */
package com.seltanix.activity;

import static com.seltanix.activity.AccountUi.answer;
import static com.seltanix.activity.AccountUi.captchaDialog;
import static com.seltanix.activity.AccountUi.click;
import static com.seltanix.activity.AccountUi.type;
import static com.seltanix.activity.AccountUi.untilToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The profile, account security (password and phone) and settings with log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSecurityTest {

    /**
     * The Robolectric application context; the app's preferences and the cache directory for test
     * pictures both come from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test; each test then signs in with its own phone number.
        Shop.start();
    }

    /**
     * The preferences file where the app keeps the "JSESSIONID" entry and the "loginflag" entry
     * that the log-out and password tests read back.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tries a login directly against the server, not through the app. The one-element array holds
     * null, so no session is sent, and only a reply containing "login-success" counts as a login.
     */
    private static boolean canLogIn(String phone, String pwd) {
        return Shop.post("user/login", new String[1], "userName", phone, "userPwd", pwd, "num", "0").contains("login-success");
    }

    /** Runs the screen a row opens for a result and hands its answer back. */
    private static <T extends Activity> T forResult(Activity caller, int row, Class<T> screen) {
        // Peeks rather than takes the queued intent, so it stays queued for answerBack to take
        // once the screen has answered.
        caller.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * The sub-screen must already be finishing. Taking the next intent for result pairs this
     * answer with the request that forResult or the test only peeked at, and the sub-screen's
     * result code and intent are delivered to the caller as its onActivityResult.
     */
    private static void answerBack(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private PersonalcenterActivity profile(String expectedName) {
        // Waits until the shown name equals the expected one, the sign that the profile returned
        // by the server has been bound to the views.
        PersonalcenterActivity p = Robolectric.buildActivity(PersonalcenterActivity.class).setup().get();
        Shop.waitFor(() -> expectedName.equals(text(p, R.id.personal_name)));
        return p;
    }

    @Test
    public void profileIsChangedAndSavedWithAnUploadedAvatar() throws IOException {
        String session = Shop.signIn(context, "13900011301", "secret11");
        PersonalcenterActivity p = profile("昵称");

        // The nickname row hands the current name to the editor in the "name" extra.
        p.findViewById(R.id.personal_alter_nickname).performClick();
        Intent nameIntent = shadowOf(p).peekNextStartedActivityForResult().intent;
        assertEquals("昵称", nameIntent.getStringExtra("name"));
        AlterNickeNameActivity name = Robolectric.buildActivity(AlterNickeNameActivity.class, nameIntent).setup().get();
        // Typed with a trailing "!", the name comes back without it, as the assertion after the
        // answer shows.
        type(name, R.id.alter_nickname_editText, "小雨!");
        name.findViewById(R.id.alter_nickname_ensure).performClick();
        answerBack(p, name);
        assertEquals("小雨", text(p, R.id.personal_name));

        p.findViewById(R.id.personal_alter_sex).performClick();
        AlterSexActivity sex = Robolectric.buildActivity(AlterSexActivity.class,
                shadowOf(p).peekNextStartedActivityForResult().intent).setup().get();
        sex.findViewById(R.id.sex_woman).performClick();
        sex.findViewById(R.id.sex_ensure).performClick();
        answerBack(p, sex);
        assertEquals("女", text(p, R.id.personal_sex));

        p.findViewById(R.id.personal_alter_date).performClick();
        // Lets the main looper run the fragment transaction that shows the picker, so that its
        // dialog can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) p.getSupportFragmentManager()
                .findFragmentByTag("SlideDateTimePicker")).getDialog();
        // DatePicker months count from zero, so month 4 is May, which the profile shows as "05".
        datePicker(picker.getWindow().getDecorView()).updateDate(1992, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992年05月06日", text(p, R.id.personal_date));

        p.findViewById(R.id.personal_name_icon).performClick();
        // The avatar dialog's album choice starts a GET_CONTENT pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = png(new File(context.getCacheDir(), "picked.png"), 40);
        byte[] photo = Files.readAllBytes(picked.toPath());
        // Answering the pick with a file uri makes the profile start a crop of that same file,
        // which is the next intent checked.
        shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop app writes its square to the output it was given.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 25);
        // The crop result carries no data intent; the profile reads the cropped square from the
        // output it named and uploads it, and the toast is the upload's answer.
        assertEquals("图片上传成功", untilToast(p, () -> shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null)));
        assertTrue(((ImageView) p.findViewById(R.id.personal_userhead_img)).getDrawable() instanceof BitmapDrawable);
        // The crop wrote to its own output, so the picked file must still hold the bytes read
        // before the pick.
        assertArrayEquals("the picked photo is kept as it was", photo, Files.readAllBytes(picked.toPath()));

        // This profile had never been saved, so the save reports an add; the other profile test
        // stores a profile first and gets the update message instead.
        assertEquals("添加成功", untilToast(p, () -> click(p, "保存")));
        String saved = Shop.post("mydata/queryMyDataId", new String[]{session});
        // The server keeps the name without "!", the chosen sex, the birth date as shown and an
        // image path under "upload/".
        assertTrue(saved, saved.contains("\"myNickname\":\"小雨\"") && saved.contains("\"mySex\":\"女\"")
                && saved.contains("\"myBirth\":\"1992年05月06日\"") && saved.contains("\"myImages\":\"upload/"));
    }

    /**
     * Writes a blank size-by-size ARGB_8888 bitmap as a PNG at quality 100 and returns the same
     * file; try-with-resources closes the stream before anyone reads the file.
     */
    private static File png(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photoFromTheCameraGoesToTheCropAfterTheScreenWasRecreated() {
        Shop.signIn(context, "13900011310", "secret11");
        // The camera permission is granted to the application before the photograph choice is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<PersonalcenterActivity> controller = Robolectric.buildActivity(PersonalcenterActivity.class).setup();
        Shop.waitFor(() -> "昵称".equals(text(controller.get(), R.id.personal_name)));
        controller.get().findViewById(R.id.personal_name_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        // Taken from the first instance; its EXTRA_OUTPUT uri is what the crop must read after the
        // recreation.
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // The system recreates the screen while the camera is in front, then hands it the photo.
        PersonalcenterActivity p = controller.recreate().get();
        // callOnActivityResult invokes onActivityResult on the new instance directly, with request
        // code 15 and no data, so no queued intent has to be matched.
        shadowOf(p).callOnActivityResult(15, Activity.RESULT_OK, null);
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's data equals the uri the first instance gave the camera, so that output
        // location outlived the recreation.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    /**
     * Depth-first search of a view tree. A DatePicker is returned as it is, a ViewGroup's children
     * are searched in order and the first match wins, and a leaf or a group holding no picker
     * gives null.
     */
    private static DatePicker datePicker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        // The instanceof test in the loop condition stops the loop at once for non-groups, so the
        // cast only happens on groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void savedProfileIsUpdatedAndTheSubScreensCheckTheirInput() {
        String session = Shop.signIn(context, "13900011302", "secret11");
        // Stores a profile on the server before the screen opens, so the screen loads saved data
        // and a later save is an update.
        Shop.post("mydata/addJudgeMyLike", new String[]{session}, "myNickname", "阿青", "mySex", "男",
                "myBirth", "1990年01月02日", "myImages", "");
        PersonalcenterActivity p = profile("阿青");
        assertEquals("男", text(p, R.id.personal_sex));

        // Confirming without typing sends the unchanged name back, and the profile still shows it.
        AlterNickeNameActivity same = forResult(p, R.id.personal_alter_nickname, AlterNickeNameActivity.class);
        same.findViewById(R.id.alter_nickname_ensure).performClick();
        answerBack(p, same);
        assertEquals("阿青", text(p, R.id.personal_name));
        AlterNickeNameActivity name = forResult(p, R.id.personal_alter_nickname, AlterNickeNameActivity.class);
        type(name, R.id.alter_nickname_editText, "青");
        // One character is refused with a toast and the editor stays open; two characters then
        // pass and the answer goes back.
        assertEquals("输入字符不可少于2个字符", untilToast(name, () -> name.findViewById(R.id.alter_nickname_ensure).performClick()));
        assertFalse(name.isFinishing());
        type(name, R.id.alter_nickname_editText, "青青");
        name.findViewById(R.id.alter_nickname_ensure).performClick();
        answerBack(p, name);

        AlterSexActivity sex = forResult(p, R.id.personal_alter_sex, AlterSexActivity.class);
        // The sex editor opens with the stored value checked; clearing the group leaves nothing
        // chosen, which is refused while the editor stays open.
        assertTrue(((RadioButton) sex.findViewById(R.id.sex_man)).isChecked());
        ((RadioGroup) sex.findViewById(R.id.alter_sex)).clearCheck();
        assertEquals("请选择性别", untilToast(sex, () -> sex.findViewById(R.id.sex_ensure).performClick()));
        assertFalse(sex.isFinishing());

        assertEquals("修改成功", untilToast(p, () -> click(p, "保存")));
        String saved = Shop.post("mydata/queryMyDataId", new String[]{session});
        assertTrue(saved, saved.contains("\"myNickname\":\"青青\"") && saved.contains("\"mySex\":\"男\""));

        // A session the server no longer knows: the profile asks to log in.
        prefs().edit().putString("JSESSIONID", "GONE").commit();
        PersonalcenterActivity gone = Robolectric.buildActivity(PersonalcenterActivity.class).setup().get();
        // Polls until the latest alert carries the login prompt, which only appears after the
        // server has answered.
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
    }
    /** From the account security menu: the screen one of its rows opens. */
    private static <T extends Activity> T fromSecurityMenu(int row, Class<T> screen) {
        // A fresh menu is built on every call and the screen is built from the plain started
        // intent, so each call gives a new screen whatever earlier calls left behind.
        AlterAccountNumberActivity menu = Robolectric.buildActivity(AlterAccountNumberActivity.class).setup().get();
        menu.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The image captcha dialog a button opens, answered right; returns the toast that follows. */
    private static String smsAfterCaptcha(Activity a, int button) {
        // The button opens the captcha dialog; answering it with Shop.captcha() sends the SMS
        // request, and that request's toast is returned.
        a.findViewById(button).performClick();
        return untilToast(a, () -> answer(captchaDialog(null), Shop.captcha()));
    }

    @Test
    public void passwordIsChangedWithCaptchaAndSmsCodeThenLogInAgain() {
        Shop.signIn(context, "13900011303", "secret11");
        AlterPasswordActivity verify = fromSecurityMenu(R.id.alter_login_password, AlterPasswordActivity.class);
        // The screen masks the middle four digits of the signed-in number.
        assertEquals("139****1303", text(verify, R.id.phone_number));
        assertEquals("验证码发送成功", smsAfterCaptcha(verify, R.id.bt_code));
        // The SMS code the server issued for this number is read from Shop and typed in.
        type(verify, R.id.get_code, Shop.smsCode("13900011303"));
        click(verify, "下一步");
        // Once the code is accepted, the verify screen finishes and starts the change screen,
        // which is built from the started intent below.
        Shop.waitFor(verify::isFinishing);

        AlterLoginPasswordActivity change = Robolectric.buildActivity(AlterLoginPasswordActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The same value in both fields passes the match check, which the refusal test shows fails
        // on differing values.
        type(change, R.id.et_old, "changed11");
        type(change, R.id.et_new, "changed11");
        assertEquals("修改密码成功", untilToast(change, () -> click(change, "确认修改")));
        // After the change, the session id is gone and login is asked for; the server then accepts
        // only the new password.
        assertNull(prefs().getString("JSESSIONID", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(canLogIn("13900011303", "changed11"));
        assertFalse(canLogIn("13900011303", "secret11"));
    }

    @Test
    public void phoneIsChangedWithCodesOnTheOldAndTheNewPhoneThenLogInAgain() {
        Shop.signIn(context, "13900011304", "secret11");
        AlterPhoneActivity old = fromSecurityMenu(R.id.alter_account_layout, AlterPhoneActivity.class);
        // The prompt carries the masked old number.
        assertEquals("请输入139****1304手机短信效验码：", text(old, R.id.alter_old_phone));
        old.findViewById(R.id.alter_old_phone_btn).performClick();
        // No toast is awaited here; the info view turning visible marks the code as sent.
        answer(captchaDialog(null), Shop.captcha());
        Shop.waitFor(() -> old.findViewById(R.id.alter_old_phone_info).getVisibility() == View.VISIBLE);
        type(old, R.id.alter_old_phone_code, Shop.smsCode("13900011304"));
        old.findViewById(R.id.alter_old_phone_next).performClick();
        Shop.waitFor(old::isFinishing);

        AlterPoneTwoActivity two = Robolectric.buildActivity(AlterPoneTwoActivity.class,
                shadowOf(old).getNextStartedActivity()).setup().get();
        // The new number is typed before its SMS is asked for, and the code is then read for that
        // number.
        type(two, R.id.new_phone_code, "13900011305");
        assertEquals("验证码发送成功", smsAfterCaptcha(two, R.id.new_phone_btn));
        type(two, R.id.new_phone_message, Shop.smsCode("13900011305"));
        assertEquals("确认修改手机号码成功", untilToast(two, () -> two.findViewById(R.id.alter_new_phone_next).performClick()));
        assertEquals(LoginActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        // The password is unchanged; the account now logs in under the new number only.
        assertTrue(canLogIn("13900011305", "secret11"));
        assertFalse(canLogIn("13900011304", "secret11"));
    }

    @Test
    public void securityStepsRefuseWrongCodesAndInput() {
        // The second number is signed in so that it already belongs to an account at the later
        // new-phone step, and the last sign-in makes the first account current again.
        Shop.signIn(context, "13900011306", "secret11");
        Shop.signIn(context, "13900011307", "secret11");
        Shop.signIn(context, "13900011306", "secret11");
        AlterPasswordActivity verify = fromSecurityMenu(R.id.alter_login_password, AlterPasswordActivity.class);
        // With no code typed, the next step is refused at once.
        assertEquals("请输入验证码", untilToast(verify, () -> click(verify, "下一步")));
        verify.findViewById(R.id.bt_code).performClick();
        Dialog dialog = captchaDialog(null);
        // The first captcha image is kept so the retry can wait for a different one.
        Drawable first = ((ImageView) dialog.findViewById(R.id.iv_dialog)).getDrawable();
        assertEquals("图形验证码错误", untilToast(verify, () -> answer(dialog, Shop.captcha() + "9")));
        // Passing the old drawable makes the retry wait for the renewed image before the right
        // answer is given to the same dialog.
        captchaDialog(first);
        assertEquals("验证码发送成功", untilToast(verify, () -> answer(dialog, Shop.captcha())));
        type(verify, R.id.get_code, "12345");
        // Five digits that were never issued are refused as a wrong code.
        assertEquals("验证码输入有误", untilToast(verify, () -> click(verify, "下一步")));

        // The last step, reached without the SMS code, and its own input rules.
        AlterLoginPasswordActivity change = Robolectric.buildActivity(AlterLoginPasswordActivity.class).setup().get();
        // Checks run in turn: the length first, then the two fields must match, and only then does
        // the server refuse, since no SMS step was passed.
        type(change, R.id.et_old, "short");
        assertEquals("密码不能小于6位", untilToast(change, () -> click(change, "确认修改")));
        type(change, R.id.et_old, "changed11");
        type(change, R.id.et_new, "changed12");
        assertEquals("新密码和确认密码不一致", untilToast(change, () -> click(change, "确认修改")));
        type(change, R.id.et_new, "changed11");
        assertEquals("修改密码失败", untilToast(change, () -> click(change, "确认修改")));

        AlterPhoneActivity old = fromSecurityMenu(R.id.alter_account_layout, AlterPhoneActivity.class);
        type(old, R.id.alter_old_phone_code, "12345");
        // Five digits fail the six-digit length check; six wrong digits reach the server and are
        // refused.
        assertEquals("请输入6位手机验证码", untilToast(old, () -> old.findViewById(R.id.alter_old_phone_next).performClick()));
        type(old, R.id.alter_old_phone_code, "123456");
        assertEquals("手机验证码错误", untilToast(old, () -> old.findViewById(R.id.alter_old_phone_next).performClick()));
        old.findViewById(R.id.alter_old_phone_btn).performClick();
        answer(captchaDialog(null), Shop.captcha());
        Shop.waitFor(() -> old.findViewById(R.id.alter_old_phone_info).getVisibility() == View.VISIBLE);
        // A second old-phone screen asking right after the first code was sent gets a send
        // failure.
        AlterPhoneActivity second = fromSecurityMenu(R.id.alter_account_layout, AlterPhoneActivity.class);
        assertEquals("验证码发送失败", smsAfterCaptcha(second, R.id.alter_old_phone_btn));
        // Built directly, without passing the old-phone step.
        AlterPoneTwoActivity two = Robolectric.buildActivity(AlterPoneTwoActivity.class).setup().get();
        type(two, R.id.new_phone_code, "13900011307");
        // The number signed in at the start of this test is refused as already in use.
        assertEquals("您输入的手机号码已存在", smsAfterCaptcha(two, R.id.new_phone_btn));
        type(two, R.id.new_phone_code, "13900011308");
        Dialog again = ShadowDialog.getLatestDialog();
        // Tapping the dialog's message view renews the captcha image, which is awaited before the
        // answer.
        again.findViewById(R.id.dialog_message).performClick();
        captchaDialog(((ImageView) again.findViewById(R.id.iv_dialog)).getDrawable());
        assertEquals("验证码发送成功", untilToast(two, () -> answer(again, Shop.captcha())));
        type(two, R.id.new_phone_message, Shop.smsCode("13900011308"));
        // Even with a valid code for a free number, this change is refused, and the account still
        // logs in under its first number.
        assertEquals("确认修改手机号码失败", untilToast(two, () -> two.findViewById(R.id.alter_new_phone_next).performClick()));
        assertTrue(canLogIn("13900011306", "secret11"));
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndInTheApp() {
        String session = Shop.signIn(context, "13900011309", "secret11");
        // The "layout" extra carries the name the settings screen is given; a signed-out label
        // hides the log-out button, as the end of this test checks.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(context, SettingActivity.class).putExtra("layout", "昵称")).setup().get();
        click(settings, "帮助");
        assertEquals(WhatActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "关于");
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logging out finishes the screen and clears both the session id and the login flag (-1 is
        // the default when absent).
        assertEquals("退出登录成功", untilToast(settings, () -> click(settings, "退出登录")));
        assertTrue(settings.isFinishing());
        assertNull(prefs().getString("JSESSIONID", null));
        assertEquals(-1, prefs().getInt("loginflag", -1));
        // The old session now only gets the server's please-login answer.
        assertEquals("{\"queryMyDataId\":\"please-login\"}", Shop.post("mydata/queryMyDataId", new String[]{session}));

        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class,
                new Intent(context, SettingActivity.class).putExtra("layout", "登录/注册")).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.bt_log_out).getVisibility());
    }
}
