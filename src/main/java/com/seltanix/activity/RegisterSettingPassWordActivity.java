/*
 * Shows the password-setting layout for registration; it has no fields, listeners or network
 * requests of its own.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RegisterSettingPassWordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_setting_pass_word);
    }
}
