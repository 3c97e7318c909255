/*
 * Shows the after-sales submission layout. applysell opens AfterSellActivity, and clickButton just
 * closes the screen.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 描述：提交售后申请
 */
public class SubmitSellActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_sell);
    }

    public void applysell(View v){
        Intent as = new Intent(getApplicationContext(),AfterSellActivity.class);
        // Finishing after the launch removes this screen, so back from AfterSellActivity skips it.
        startActivity(as);
        finish();
    }

    // 点击屏幕
    public void clickButton(View view){
        this.finish();
    }
}
