/*
 * Static help screen that lists a fixed question string and its answer string, each shown in
 * help_textview inside the item_help_textview layout, with one action that closes the screen.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class WhatActivity extends AppCompatActivity {

    private ListView listView;
    private String[] adapterData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_what);
        listView = (ListView) findViewById(R.id.lv_what);
        adapterData = new String[]{"如何购买商品？","请您先刷新一下；或者检查一下网络是否正常，能否登陆其他网站，如果以上两种方式都无效，还有一种情况是网页正在更新，可能会影响您的浏览，还望能谅解。"};
        listView.setAdapter(new ArrayAdapter(getApplicationContext(),R.layout.item_help_textview,R.id.help_textview,adapterData));
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs, and it
     * simply closes the screen.
     */
    public void clickButton(View view){
        finish();
    }
}
