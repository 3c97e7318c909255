/*
 * Wraps the platform AlertDialog.Builder so that calls can chain. builder() must run before any
 * setter, because each setter writes to the builder it creates. The buttons are added with null
 * listeners. Their real click handlers are bound only after show(), once the created dialog
 * exposes its Button views. Cancelability is stored so that it applies whether it is set before or
 * after show().
 */
package com.seltanix.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Confirm dialog: builder() starts it, the setters chain, show() opens it. Only the buttons
 * whose setter was called are shown; a tap closes the dialog, then runs that button's listener.
 */
public class AlertDialog {
    private Context context;
    private android.app.AlertDialog.Builder builder;
    private android.app.AlertDialog dialog;
    private View.OnClickListener positiveListener, negativeListener;
    private boolean cancelable = true;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        builder = new android.app.AlertDialog.Builder(context);
        return this;
    }

    public AlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        // Passing null makes the builder only create the button; the stored listener is attached
        // later by bind, which wraps it with the dismiss.
        builder.setPositiveButton(text, null);
        positiveListener = listener;
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
        return this;
    }

    /** Works before or after show(). */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show() {
        dialog = builder.create();
        // create() builds a new dialog on every show(), so the stored flag has to be applied to
        // each one.
        dialog.setCancelable(cancelable);
        dialog.show();
        // getButton only has views once dialog.show() has run, which is why binding comes last; a
        // button whose setter was never called comes back null and bind skips it.
        bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
        bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
    }

    private void bind(Button button, final View.OnClickListener listener) {
        if (button == null || listener == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }
}
