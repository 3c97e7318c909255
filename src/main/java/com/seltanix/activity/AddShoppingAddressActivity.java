/*
 * Collects a new delivery address (recipient name, phone, province/city/district and street
 * detail) and posts it to the server as a form. As the user types, TextWatchers copy the three
 * text fields into string fields. The region comes back from AlterAddressActivity through
 * onActivityResult, and the default-address checkbox sets status; getAddressParams later reads all
 * of these. onResume loads the session id from shared preferences, and saveAddress checks the
 * phone and name locally before sending. The reply's status string decides whether the screen
 * finishes, opens login or shows a message, and onDestroy cancels a pending request.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.seltanix.R;
import com.seltanix.bean.AddAddressLogin;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

public class AddShoppingAddressActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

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
    //向服务器提交收货地址
    private HttpUtils httpUtils;
    /**
     * These hold the form values that get submitted; each stays null until its field is first
     * edited or, for userPCD, until a region is picked.
     */
    private String userPhone = null;
    private String userName = null;
    private String userPCD = null;
    private String userDetail = null;
    private String sessionId = null;
    /**
     * Set to 1 when the default checkbox is ticked and 0 otherwise; it starts at 0 because the
     * listener only fires on a change.
     */
    private int status;
    /**
     * Handle of the last save request, kept so onDestroy can cancel it.
     */
    private HttpHandler<String> send;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_shopping_address);
        // Binds the @ViewInject fields and the @OnClick handler; it must run before initView,
        // which uses the bound views.
        ViewUtils.inject(this);
        initView();
    }
    private void initView(){
        httpUtils = new HttpUtils();
        checkBox.setOnCheckedChangeListener(this);
        // Each watcher copies the whole field text on every edit, so the stored value is the
        // untrimmed text as last typed, while saveAddress validates trimmed lengths.
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    userName = s.toString();
                }
            }
        });
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    userPhone = s.toString();
                }
            }
        });

        datailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    userDetail = s.toString();
                }
            }
        });
    }

    /**
     * The back control closes the screen; the region row opens the picker with request code 17 and
     * forwards the caller's oneyuanaddressflag extra, which is false when absent.
     */
    @OnClick({R.id.personal_alter_address,R.id.callback_background})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.callback_background:
                AddShoppingAddressActivity.this.finish();
                break;
            case R.id.personal_alter_address:
                Intent intent = new Intent(getApplicationContext(),AlterAddressActivity.class);
                intent.putExtra("oneyuanaddressflag",getIntent().getBooleanExtra("oneyuanaddressflag",false));
                startActivityForResult(intent,17);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick that returns data is used; cancelling the picker keeps the
        // previous region.
        if (requestCode == 17 && resultCode ==RESULT_OK && data!=null) {
            String mCurrentProviceName = data.getStringExtra("province");
            String mCurrentCityName = data.getStringExtra("city");
            String mCurrentAreaName = data.getStringExtra("district");
            // Joins the three names with commas, so province A, city B and district C give
            // "A,B,C"; a missing extra would appear as the text null.
            addressTv.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentAreaName);
            // userPCD is read back from the view so the submitted value matches what is displayed.
            userPCD = addressTv.getText().toString();
        }
    }

    /**
     * 保存地址，上传服务器
     * @param v
     */
    public void saveAddress(View v){
        // Validation uses trimmed lengths: the phone must be exactly 11 characters and the name at
        // least 2. For example, phone "138" with name "Li" fails and falls to the generic message,
        // while an empty phone is reported first even if the name is empty too.
        int length = phoneText.getText().toString().trim().length();
        int nameLen = nameText.getText().toString().trim().length();
        if(length==11 && nameLen>1){
             send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-api.example/porder/addPlaceOrder",
                    getAddressParams(), new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            // On failure, current connectivity picks the message: no network at
                            // all versus a request that failed while connected.
                            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                            } else {
                                CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                            }
                          }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The reply is parsed into AddAddressLogin and its addPlaceOrder
                            // string selects the outcome: please-login opens login, add-success
                            // closes this screen, and the remaining three codes show messages
                            // about an empty region, an empty detail or the 20-address limit; any
                            // other value leaves the screen as it is.
                            AddAddressLogin addAddressLogin = JSONObject.parseObject(responseInfo.result,AddAddressLogin.class);
                            if(addAddressLogin!=null){
                                if(addAddressLogin.getAddPlaceOrder().equals("please-login")){
                                    Intent intent = new Intent(AddShoppingAddressActivity.this.getApplicationContext(), LoginActivity.class);
                                    AddShoppingAddressActivity.this.startActivity(intent);
                                    return;
                                }else if(addAddressLogin.getAddPlaceOrder().equals("add-success")){
                                    AddShoppingAddressActivity.this.finish();
                                    return;
                                }else if(addAddressLogin.getAddPlaceOrder().equals("receivingAddress-null")){
                                    CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "省市区地址不能为空");
                                    return;
                                }else if(addAddressLogin.getAddPlaceOrder().equals("detailAddress-null")){
                                    CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "详细地址不能为空");
                                    return;
                                }else if(addAddressLogin.getAddPlaceOrder().equals("too-many")){
                                    CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "收货地址不能超过20条");
                                    return;
                                }
                            }
                        }
                    });
        }else{
            // Checks run in order so the first missing field is named; a non-empty but invalid
            // phone, or a one-character name, gets the combined message.
            if(length==0){
                CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "手机号不能为空");
            }else if(nameLen==0){
                CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "收货人不能为空");
            }else{
                CustomToast.show(AddShoppingAddressActivity.this.getApplicationContext(), "请正确输入收货人姓名和手机号");
            }
        }
    }
    //提交地址的请求参数
    private RequestParams getAddressParams() {
        RequestParams params = new RequestParams();
        // After onResume, sessionId is non-null because getString falls back to an empty default,
        // so the Cookie header is sent whenever the screen has resumed.
        if (sessionId!=null) {
            params.addHeader("Cookie", "JSESSIONID="+sessionId);
        }
        params.addBodyParameter("consigneeName", userName);
        params.addBodyParameter("receivingAddress", userPCD);
        params.addBodyParameter("detailAddress", userDetail);
        params.addBodyParameter("cellPhone",userPhone);
        // Sent as "1" or "0", taken from the checkbox state.
        params.addBodyParameter("status",String.valueOf(status));//设置是否默认的收货地址
        // Email is always sent empty.
        params.addBodyParameter("email","");
        return params;
    }
    /**
     * Reads the stored JSESSIONID from the private usrInfo preferences, or an empty string when
     * none is stored.
     */
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up any session id stored while this screen was in the
        // background.
        sharedPreferences();
    }

    /**
     * 判断 是否设置为默认收货地址
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            status = 1;
        }else{
            status = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the most recent save request, the one held in send.
        if (send!=null) {
            send.cancel();
            send = null;
        }
    }
}
