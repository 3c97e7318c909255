/*
 * Opens the settings and register screens with Robolectric, taps the help, about and agreement
 * entries, and checks the texts of each page started. The return-help page is built directly and
 * then closed through its back handler. Each tap leaves one intent in the caller's
 * started-activity queue, and texts() takes the oldest one. So every tap has to be followed by one
 * texts() call, in the same order.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.seltanix.testsupport.Shop;

/** The help, about, user-agreement and return-help pages open with their texts. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndRegistrationOpenHelpAboutAndAgreementPages() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(context, SettingActivity.class).putExtra("layout", "登录/注册")).setup().get();
        settings.findViewById(R.id.setting_help).performClick();
        assertEquals("返回|帮助|如何购买商品？|请您先刷新一下；或者检查一下网络是否正常，能否登陆其他网站，如果以上两种方式都无效，"
                + "还有一种情况是网页正在更新，可能会影响您的浏览，还望能谅解。|", texts(WhatActivity.class, settings));
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals("返回|关于|Seltanix 商城\n当前版本：1.0|", texts(AboutActivity.class, settings));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(context, RegisterActivity.class).putExtra("login", true)).setup().get();
        // The agreement link is found by its visible text rather than by id, through the recursive
        // click helper below.
        click(register.findViewById(android.R.id.content), "用户协议");
        assertTrue(texts(UseActivity.class, register).startsWith("返回|用户协议|注册即表示您同意本协议："));
    }

    @Test
    public void returnHelpShowsBothParagraphsAndBackCloses() {
        ReturnActivity page = Robolectric.buildActivity(ReturnActivity.class).setup().get();
        String texts = Shop.texts(page);
        assertTrue(texts, texts.startsWith("返回|帮助|当你发现宝贝有质量问题、与描述不符等问题时，你又想要该宝贝，就进行换货。"));
        assertTrue(texts, texts.contains("交易成功了|退货的过程运费是由买家承担的，"));
        assertTrue(texts, texts.endsWith("多一个心眼总是好的。|"));
        // The back handler is given a null view, so the page has to finish without reading its
        // argument.
        page.clickButton(null);
        assertTrue(page.isFinishing());
    }

    /** The texts of the page the caller just started, opened with the intent it sent. */
    private static String texts(Class<? extends Activity> page, Activity caller) {
        // Pops the oldest unread start from the caller's queue. The class check fails the test if
        // a different page was started, for example when an earlier tap was never read.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page is built with the very intent the caller sent, so any extras it set reach the
        // new screen.
        return Shop.texts(Robolectric.buildActivity(page, intent).setup().get());
    }

    /**
     * Searches depth-first from view for a TextView whose text equals text exactly, and stops at
     * the first match whose performClick returns true. A match with no click listener returns
     * false, so the search goes on to later siblings. Returns false when nothing was matched and
     * clicked.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof check in the condition makes the loop run zero times for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
