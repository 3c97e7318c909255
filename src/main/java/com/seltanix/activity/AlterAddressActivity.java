/*
 * Checks that all three fields are filled, then returns them as the "province", "city" and
 * "district" extras with RESULT_OK. Leaving by the back button finishes with no result, so the
 * caller keeps the address it already had.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.view.CustomToast;

/**
 * Picks the province, city and district of an address and returns them to the address form.
 * For a reservation order ("oneyuanaddressflag") delivery is within Beijing, so only the district
 * is asked.
 */
public class AlterAddressActivity extends AppCompatActivity {
    @ViewInject(R.id.alter_province)
    private EditText provinceText;
    @ViewInject(R.id.alter_city)
    private EditText cityText;
    @ViewInject(R.id.alter_district)
    private EditText districtText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_address);
        ViewUtils.inject(this);
        // The flag defaults to false, so ordinary callers get three editable fields; with it,
        // province and city are fixed and disabled and only the district is left to type.
        if (getIntent().getBooleanExtra("oneyuanaddressflag", false)) {
            provinceText.setText("北京市");
            provinceText.setEnabled(false);
            cityText.setText("北京市");
            cityText.setEnabled(false);
        }
    }

    public void ensure(View view) {
        String province = provinceText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String district = districtText.getText().toString().trim();
        // Each value was trimmed first, so a field holding only spaces counts as empty and the
        // screen stays open with a toast.
        if (province.length() == 0 || city.length() == 0 || district.length() == 0) {
            CustomToast.show(getApplicationContext(), "请填写完整的省市区");
            return;
        }
        Intent data = new Intent();
        data.putExtra("province", province);
        data.putExtra("city", city);
        data.putExtra("district", district);
        // ModefyAddressActivity joins the three extras with commas, so province A, city B and
        // district C become the single text "A,B,C".
        setResult(RESULT_OK, data);
        finish();
    }

    public void clickButton(View view) {
        finish();
    }
}
