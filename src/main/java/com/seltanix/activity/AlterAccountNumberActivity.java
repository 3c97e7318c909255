/*
 * Account settings menu: one listener on three rows either opens the change-password screen, opens
 * the change-phone screen or closes this screen, chosen by the view id of the tapped row.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 修改账户信息
 */
public class AlterAccountNumberActivity extends AppCompatActivity implements View.OnClickListener {

    //修改登录密码布局
    private RelativeLayout alterPasswordLayout;
    //修改手机号布局
    private RelativeLayout alterPhoneLayout;

    /**
     * Reused for whichever screen the tapped row opens.
     */
    private Intent intent;

    //返回
    private RelativeLayout backlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_account_number);
        initView();
    }

    /**
     *
     * View 控件初始化
     *
     * */
    private void initView(){
        alterPasswordLayout = (RelativeLayout)findViewById(R.id.alter_login_password);
        alterPhoneLayout = (RelativeLayout)findViewById(R.id.alter_account_layout);

        alterPasswordLayout.setOnClickListener(this);
        alterPhoneLayout.setOnClickListener(this);

        backlayout = (RelativeLayout)findViewById(R.id.callback_background);
        backlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three rows share this activity as their listener, so the view id decides the action;
        // ids not listed do nothing.
        switch (v.getId()){
            case R.id.callback_background:
                finish();
                break;
            //修改登录密码
            case R.id.alter_login_password:
                intent = new Intent(getApplicationContext(),AlterPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.alter_account_layout:
                intent = new Intent(getApplicationContext(),AlterPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }
}
