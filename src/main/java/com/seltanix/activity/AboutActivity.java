/*
 * Reads the installed version name from the package manager and shows it after the app's label in
 * one text view; the back button's clickButton only finishes.
 */
package com.seltanix.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * "关于": the app's name and the installed version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty when the package lookup fails, so the text then ends with the version label
        // and nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_info)).setText(getApplicationInfo().loadLabel(getPackageManager())
                + "\n当前版本：" + version);
    }

    public void clickButton(View view) {
        finish();
    }
}
