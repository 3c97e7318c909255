/*
 * ProgressDialog that swaps in the view_tips_loading layout and shows a message given at
 * construction.
 */
package com.seltanix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.seltanix.activity.R;

public class LoadingDialog extends ProgressDialog {
    private TextView tips_loading_msg;
    private String message ;
    
    public LoadingDialog(Context context, int theme, String msg) {
        super(context, theme);
        // The message is kept until onCreate, because the TextView only exists after
        // setContentView inflates the layout there.
        message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tips_loading);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(message);
    }
    
}
