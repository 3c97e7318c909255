/*
 * Shows the product shop layout and contains no logic beyond inflating activity_product_shop.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProductShopActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_shop);
    }
}
