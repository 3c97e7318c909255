/*
 * Lets the user pick one of two sexes and returns the choice to the calling screen. The current
 * value arrives as the "sex" extra and preselects the matching radio button. The group listener
 * copies the checked button's label into sex, and the confirm button returns it with RESULT_OK and
 * closes, but only once a button is checked.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seltanix.view.CustomToast;

public class AlterSexActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener,View.OnClickListener{
    private RadioGroup sexGroup;//容纳单选按钮的容器
    private RadioButton manButton;//单选按钮---男
    private RadioButton womanButton;//单选按钮---女
    private Button button;//确定按钮
    /**
     * Holds the label of the checked radio button, or null while nothing is checked.
     */
    private String sex = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_sex);
        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        sexGroup = (RadioGroup) findViewById(R.id.alter_sex);
        manButton = (RadioButton) findViewById(R.id.sex_man);
        womanButton = (RadioButton) findViewById(R.id.sex_woman);
        button = (Button) findViewById(R.id.sex_ensure);
        button.setOnClickListener(this);
        // The listener is registered before the preselection below, so checking a button from the
        // extra also fills sex; for an extra of 男 the man button is checked and sex becomes its
        // label.
        sexGroup.setOnCheckedChangeListener(this);
        // Any value other than the two labels leaves both buttons unchecked.
        if (getIntent().getStringExtra("sex").equals("男")) {
            manButton.setChecked(true);
        }else if(getIntent().getStringExtra("sex").equals("女")){
            womanButton.setChecked(true);
        }else {
            manButton.setChecked(false);
            womanButton.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.sex_man:
                sex = (String) manButton.getText();
                break;
            case R.id.sex_woman:
                sex = (String) womanButton.getText();
                break;

            default:
                break;
        }
    }
    /***
     * 返回上一界面
     */
    public void clickButton(View view) {
        finish();
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();//将性别回传至上一界面
        intent.putExtra("sex",sex);
        // The result is recorded and the screen closes only when one of the two buttons is
        // checked; otherwise it stays open and prompts.
        if (manButton.isChecked()||womanButton.isChecked()) {
            setResult(RESULT_OK,intent);
            finish();
        }
        // Exactly the opposite of the condition above, so on each click only one of the two
        // branches runs.
        if((!manButton.isChecked())&&(!womanButton.isChecked()))
        {
            CustomToast.show(getApplicationContext(), "请选择性别");
        }
    }
}
