/*
 * Shows the agreement layout and closes the screen from its button.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The user agreement, shown from registration.
 */
public class UseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use);
    }

    /**
     * Ignores which view was clicked and just finishes, so any view wired to this method closes
     * the screen.
     */
    public void clickButton(View view) {
        finish();
    }
}
