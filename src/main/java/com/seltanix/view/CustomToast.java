/*
 * Shows a short toast centred on screen, using a view inflated from the toast_cutomer layout with
 * the given text placed in its content_tv TextView; a new layout and Toast are made on each call.
 */
package com.seltanix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltanix.activity.R;

public class CustomToast {
    
    public static void show(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_cutomer,null);
        TextView content = (TextView) layout.findViewById(R.id.content_tv);
        content.setText(text);
        Toast t = new Toast(context);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(layout);
        t.show();
    }
}
