/*
 * Shows the phone-binding step in which the user enters a six-character SMS code sent to the
 * number passed in by the previous screen. Pressing resend posts the phone number to the server's
 * bindingPhone endpoint, and submitting posts the code and phone to bindingPhoneNext. Both
 * requests send the same JSESSIONID cookie, read from this activity's intent extra "jsessionid",
 * so they run in the server session opened before this screen. On a success reply it opens
 * WeiXinLoginSettingPasswordActivity with the phone and session id and closes itself, and
 * onDestroy cancels any request handle still held.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.seltanix.utils.MyCountTimer;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinMessgaeCheckActivity extends AppCompatActivity {

    @ViewInject(R.id.weixin_message_number)
    private EditText editText;
    @ViewInject(R.id.message_phone)
    private TextView tv;
    @ViewInject(R.id.again_send)
    private Button button;
    /**
     * Countdown tied to the resend button; it is started on entry and started again only when a
     * resend returns send-success.
     */
    private MyCountTimer timeCount;
    /**
     * The request handles are kept so that onDestroy can cancel whichever call is still pending.
     */
    private HttpHandler<String> checkCodeRequest;
    /**
     * A single client is shared by both requests, and it is created in onCreate, so it exists
     * before any click can arrive.
     */
    private HttpUtils httpUtils;
    private HttpHandler<String> smsCaptchaRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin_messgae_check);
        //初始化注解工具
        ViewUtils.inject(this);
        //获取上个activity传过来的手机号 设置到textview
        tv.setText(getIntent().getStringExtra("phone"));
        // The timer gets the resend button and two colour values, and starts at once on entry
        // before this screen has made any request.
        timeCount=new MyCountTimer(button,0xFFF30008,0xFF969696);
        timeCount.start();
        httpUtils = new HttpUtils();
    }

    @OnClick({R.id.again_send,R.id.send_message_again})
    public void OnClick(View view){
        switch (view.getId()){
            //重新发送
            case R.id.again_send:
                sendPhoneCaptcha();
                break;
            //提交短信验证码
            case R.id.send_message_again:
                // Only the character count is checked: "12345" is rejected, but any six or more
                // characters are sent without a check that they are digits.
                if (editText.getText().length()<6) {
                    CustomToast.show(getApplicationContext(),"请输入6位短信验证码");
                    return;
                }
                checkPhoneCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定手机号
     */
    private void checkPhoneCaptcha(){
        RequestParams params = new RequestParams();
        //验证码和手机号
        params.addBodyParameter("captcha", editText.getText().toString());
        params.addBodyParameter("userPhone", tv.getText().toString());
        //请求头中带入JSESSIONID
        params.addHeader("Cookie","JSESSIONID="+getIntent().getStringExtra("jsessionid"));
        // Replies are matched against the exact raw body text, so a body with extra spaces or
        // fields matches no branch and shows nothing.
        checkCodeRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechatOauth/bindingPhoneNext", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result.equals("{\"bindingPhoneNext\":\"captcha-error\"}")) {//验证码错误
                    CustomToast.show(getApplicationContext(),"手机验证码错误");
                }else if (responseInfo.result.equals("{\"bindingPhoneNext\":\"fails\"}")){//绑定失败
                    CustomToast.show(getApplicationContext(),"绑定手机号码失败");
                }else if (responseInfo.result.equals("{\"bindingPhoneNext\":\"success\"}")){//绑定成功
                    CustomToast.show(getApplicationContext(),"绑定手机号码成功");
                    // The session id is read again from this screen's intent and passed on, so the
                    // password screen keeps the same server session.
                    Intent intent = new Intent(getApplicationContext(),WeiXinLoginSettingPasswordActivity.class);
                    intent.putExtra("phone",tv.getText().toString());
                    intent.putExtra("jsessionid",getIntent().getStringExtra("jsessionid"));
                    startActivity(intent);
                    // Finishing here keeps Back from returning to code entry after a successful
                    // bind.
                    finish();
                }else if (TextUtils.isEmpty(responseInfo.result)){
                    CustomToast.show(getApplicationContext(),"手机验证码错误");
                }
            }
            //检测网络
            @Override
            public void onFailure(HttpException e, String s) {
                // The failure message depends on connectivity: with no network it shows
                // network_null, and with a network present it shows network_out_of_date.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                }else{
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                }
            }
        });
    }

    /**
     * 发送手机验证码
     */
    public void sendPhoneCaptcha() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userPhone", tv.getText().toString());
        //请求头中带入JSESSIONID
        params.addHeader("Cookie","JSESSIONID="+getIntent().getStringExtra("jsessionid"));
        smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechatOauth/bindingPhone", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Unlike the submit reply, this body is parsed first, and a body without
                    // "bindingPhone" throws JSONException, which is only logged with no toast.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // "unqualified" is tested on the parsed value, while the other two outcomes
                    // compare the whole raw body string.
                    if (jsonObject.getString("bindingPhone").equals("unqualified")) {//不合格
                        CustomToast.show(getApplicationContext(), "您输入的手机号有误");
                    } else if (responseInfo.result.equals("{\"bindingPhone\":\"send-success\"}")) {//验证码发送成功
                        CustomToast.show(getApplicationContext(), "验证码发送成功");
                        // The countdown restarts only after the server confirms the SMS was sent.
                        timeCount.start();
                    } else if (responseInfo.result.equals("{\"bindingPhone\":\"send-fails\"}")) {//验证码发送失败
                        CustomToast.show(getApplicationContext(), "验证码发送失败");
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
        // Each handle is cancelled and cleared so that a late reply is not processed for a
        // destroyed screen.
        if (checkCodeRequest != null) {
            checkCodeRequest.cancel();
            checkCodeRequest = null;
        }
        if (smsCaptchaRequest != null) {
            smsCaptchaRequest.cancel();
            smsCaptchaRequest = null;
        }

    }
}
