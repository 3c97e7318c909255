package com.seltanix.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltanix.testsupport.Shop;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** What the account tests do on the screens: type, click by label, the captcha dialog, toasts. */
public final class AccountUi {

    private AccountUi() {
    }

    /** The text of the app's last toast (CustomToast puts it in its own view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.content_tv)).getText().toString();
    }

    /** Runs an action, then the app until it shows a new toast (or the screen closes). */
    public static String untilToast(Activity a, Runnable action) {
        Toast before = ShadowToast.getLatestToast();
        action.run();
        Shop.waitFor(() -> ShadowToast.getLatestToast() != before || a.isFinishing());
        return toast();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** Clicks the view (e.g. a button bound by android:onClick) showing this label. */
    public static void click(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The captcha dialog the app opens (or refreshes, from the image before): waits for its image. */
    public static Dialog captchaDialog(Drawable before) {
        Shop.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ImageView iv = d == null ? null : d.findViewById(R.id.iv_dialog);
            return iv != null && iv.getDrawable() != null && iv.getDrawable() != before;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the captcha dialog with a code and presses its OK. */
    public static void answer(Dialog d, String code) {
        type(d.getWindow().getDecorView(), R.id.register_img_captcha, code);
        d.findViewById(R.id.ok).performClick();
    }

    /** The intent of the next screen the app started. */
    public static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Adds a record to a table of the server stand-in (outside the sandbox), e.g. an order. */
    public static void serverInsert(String table, String idKey, Object... kv) {
        try {
            Class<?> state = Class.forName("shopserver.State", true, ClassLoader.getSystemClassLoader());
            Method insert = state.getMethod("insert", String.class, String.class, Object[].class);
            synchronized (state.getField("LOCK").get(null)) {
                insert.invoke(null, table, idKey, kv);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
