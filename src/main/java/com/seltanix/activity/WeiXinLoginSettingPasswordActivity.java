/*
 * Lets a user set a login password. The complete button validates the two fields, then
 * setWeiXinLoginPassWord posts the phone and password with the JSESSIONID cookie, both taken from
 * the intent extras phone and jsessionid. On the set-success reply it opens LoginActivity and
 * closes, and onDestroy cancels a pending request.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.R;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

public class WeiXinLoginSettingPasswordActivity extends AppCompatActivity {
    @ViewInject(R.id.weixin_login_number)
    private EditText psdEditText;
    @ViewInject(R.id.weixin_ensure_number)
    private EditText ensurepsdEditText;
    @ViewInject(R.id.setting_password_complete)
    private Button button;
    private HttpUtils httpUtils;
    /**
     * Handle of the setPass request, kept only so onDestroy can cancel it.
     */
    private HttpHandler<String> send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin_login_setting_password);
        ViewUtils.inject(this);
        httpUtils = new HttpUtils();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length must be 6 to 16 inclusive: 5 characters are rejected and 16 are accepted.
                if (psdEditText.getText().length()<6||psdEditText.getText().length()>16){
                    CustomToast.show(getApplicationContext(), "请输入6到16位密码");
                }else if (!psdEditText.getText().toString().equals(ensurepsdEditText.getText().toString())){
                    CustomToast.show(getApplicationContext(), "确认密码和设置密码不同");
                } else if (psdEditText.getText().toString().equals(ensurepsdEditText.getText().toString())) {
                    setWeiXinLoginPassWord();
                }
            }
        });
    }

    private void setWeiXinLoginPassWord() {
        RequestParams params = new RequestParams();
        // Extras are read when the request is built, so a missing jsessionid or phone extra is
        // sent as the string null or as an absent value.
        params.addHeader("Cookie", "JSESSIONID=" + getIntent().getStringExtra("jsessionid"));
        params.addBodyParameter("userPhone", getIntent().getStringExtra("phone"));
        // Sends the confirm field, which equals the first field at this point.
        params.addBodyParameter("userPwd", ensurepsdEditText.getText().toString());
        send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/wechatOauth/setPass", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Exact whole-string matches; any other reply shows nothing and keeps the screen
                // open.
                if (responseInfo.result.equals("{\"setPass\":\"set-success\"}")){
                    CustomToast.show(getApplicationContext(),"设置密码成功");
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }else if (responseInfo.result.equals("{\"setPass\":\"set-fails\"}")){
                    CustomToast.show(getApplicationContext(),"设置密码失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Separates a missing network from a reachable network where the request still
                // failed.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), "网络不可用");
                } else {
                    CustomToast.show(getApplicationContext(), "服务器链接异常");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the success callback from starting LoginActivity after this screen is
        // gone.
        if (send != null) {
            send.cancel();
            send = null;
        }
    }
}
