/*
 * Delivery-option screen that inflates its layout and, when bt_confirm is clicked, only shows a
 * confirmation toast.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.seltanix.view.CustomToast;

public class PayDeliveryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_delivery);
    }

    /**
     * Clicks on any view other than bt_confirm do nothing.
     */
    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                CustomToast.show(getApplicationContext(), "选择成功");
                break;
        }

    }
}
