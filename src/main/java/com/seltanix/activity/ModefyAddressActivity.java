/*
 * Fills the form from the DetailAddress extra, lets the user pick a new region through
 * AlterAddressActivity under request code 17, and posts the whole form with the session cookie to
 * the update endpoint. The response's "updatePlaceOrder" field decides the outcome: "please-login"
 * opens LoginActivity, "update-success" closes the form, and any other value shows a failure
 * toast. The pending request handle is kept in send so onDestroy can cancel it.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.bean.DetailAddress;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a saved delivery address ("address" extra) in the address form and saves it on the
 * server under its placeOrderId.
 */
public class ModefyAddressActivity extends AppCompatActivity {
    @ViewInject(R.id.user_num)
    private EditText phoneText;
    @ViewInject(R.id.receiv_address_name)
    private EditText nameText;
    @ViewInject(R.id.alter_area)
    private TextView addressTv;
    @ViewInject(R.id.detailed_area)
    private EditText datailText;
    @ViewInject(R.id.default_area)
    private CheckBox checkBox;
    /**
     * Set from the intent in onCreate; its placeOrderId names the record to update, and its other
     * fields only seed the form.
     */
    private DetailAddress address;
    /**
     * Handle of the save request in flight, null before the first save and after onDestroy has
     * cancelled it.
     */
    private HttpHandler<String> send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_shopping_address);
        ViewUtils.inject(this);
        // The caller must pass a DetailAddress as "address", because each of the following lines
        // reads from it.
        address = (DetailAddress) getIntent().getSerializableExtra("address");
        nameText.setText(address.getConsigneeName());
        phoneText.setText(address.getCellPhone());
        addressTv.setText(address.getReceivingAddress());
        datailText.setText(address.getDetailAddress());
        // Status 1 marks the default address, the same meaning MyAdapter uses for its [默认] tag.
        checkBox.setChecked(address.getStatus() == 1);
    }

    @OnClick({R.id.personal_alter_address, R.id.callback_background})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callback_background:
                finish();
                break;
            case R.id.personal_alter_address:
                // Request code 17 is matched in onActivityResult; no flag extra is passed, so all
                // three region fields are editable there.
                startActivityForResult(new Intent(getApplicationContext(), AlterAddressActivity.class), 17);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick left by the back button arrives without RESULT_OK, so the region shown stays
        // unchanged.
        if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            // The region is held as one comma-joined string, e.g. province A, city B and district
            // C are shown and later sent as "A,B,C".
            addressTv.setText(data.getStringExtra("province") + "," + data.getStringExtra("city") + ","
                    + data.getStringExtra("district"));
        }
    }

    /**
     * 保存修改，上传服务器 (the form's save button)
     */
    public void saveAddress(View v) {
        String phone = phoneText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        // Both values are trimmed, so surrounding spaces don't count; the phone must be exactly 11
        // characters and a one-character name is rejected.
        if (phone.length() != 11 || name.length() <= 1) {
            CustomToast.show(getApplicationContext(), "请正确输入收货人姓名和手机号");
            return;
        }
        RequestParams params = new RequestParams();
        // The cookie header is added only when the "usrInfo" preferences hold a session id;
        // otherwise the request goes out with no cookie.
        String sessionId = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("JSESSIONID", "");
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("placeOrderId", String.valueOf(address.getPlaceOrderId()));
        params.addBodyParameter("consigneeName", name);
        params.addBodyParameter("receivingAddress", addressTv.getText().toString());
        params.addBodyParameter("detailAddress", datailText.getText().toString());
        params.addBodyParameter("cellPhone", phone);
        params.addBodyParameter("status", checkBox.isChecked() ? "1" : "0");
        params.addBodyParameter("email", "");
        send = new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.shop-api.example/porder/updatePlaceOrder",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // Connectivity is checked when the failure arrives, to tell the user
                        // either that there is no network or that the request failed on a working
                        // one.
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // getString throws JSONException when the key is missing or the body
                            // isn't JSON; that is only printed, so the form stays open with no
                            // message.
                            String code = new JSONObject(responseInfo.result).getString("updatePlaceOrder");
                            if (code.equals("please-login")) {
                                // The form is not finished here, so it stays open beneath
                                // LoginActivity.
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            } else if (code.equals("update-success")) {
                                finish();
                            } else {
                                CustomToast.show(getApplicationContext(), "修改地址失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still running when the screen closes is cancelled, since its callback would
        // otherwise act on this finished activity by showing toasts, finishing or starting
        // LoginActivity.
        if (send != null) {
            send.cancel();
            send = null;
        }
    }
}
