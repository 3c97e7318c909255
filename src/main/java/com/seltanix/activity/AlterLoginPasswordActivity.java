/*
 * Changes the login password and then forces a new login. onResume reads the saved session id, the
 * submit button checks the two fields, and the new password is posted with a JSESSIONID cookie. On
 * "update-success" the same cookie is used for a logout request. On "out-success" the stored user
 * data is wiped, LoginActivity is opened and this screen finishes. onDestroy cancels both
 * requests.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 *
 *
 * */
public class AlterLoginPasswordActivity extends AppCompatActivity{

    //输入新密码
    private EditText mEditTextNew;
    //确认新密码
    private EditText mEditTextConfirm;

    //已登录用户JSESSIONID
    private String sessionId = null,newPassWord,confirmPassWord;
    //服务器请求
    private HttpUtils httpUtils;
    //存储JSESSIONID
    private SharedPreferences sp;

    private HttpHandler<String> updatePwdRequest,logoutRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_login_password);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the session again on each resume so that requests use the id that is stored now.
        sharedPreferences();
    }

    /**
     *
     * View 控件初始化
     *
     * */
    private void initView(){
        httpUtils = new HttpUtils();
        // mEditTextNew is bound to et_old and mEditTextConfirm to et_new; the first holds the new
        // password and the second its confirmation.
        mEditTextNew = (EditText)findViewById(R.id.et_old);
        mEditTextConfirm = (EditText)findViewById(R.id.et_new);

    }

    private void sharedPreferences(){
        sp = getSharedPreferences("usrInfo",MODE_PRIVATE);
        if(sp != null){
            // Falls back to an empty string when no session is saved, and the params builders then
            // send no Cookie header.
            sessionId = sp.getString("JSESSIONID","");
        }
    }

    public void clickButton(View view){
        switch (view.getId()){
            case R.id.callback_background:
                finish();
                break;
            //提交修改密码
            case R.id.bt_change:
                // Trimmed before the checks, so "  abc123 " counts as 6 characters and passes the
                // length rule.
                newPassWord = mEditTextNew.getText().toString().trim();
                confirmPassWord = mEditTextConfirm.getText().toString().trim();
                int newLen = newPassWord.length();
                int confirmLen = confirmPassWord.length();
                // Length is checked before equality, so a short password gets the length message
                // even when both fields differ. The request is sent only when both trimmed values
                // are equal and at least 6 characters long.
                if(newLen < 6){
                    CustomToast.show(getApplicationContext(),"密码不能小于6位");
                }else if(!newPassWord.equals(confirmPassWord)){
                    CustomToast.show(getApplicationContext(),"新密码和确认密码不一致");
                }else if(newLen == confirmLen && newPassWord.equals(confirmPassWord)){
                    updatePwdRequest= httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/user/updatePwdPhone", getPasswordParams(), new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext()))
                                CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                            else
                                CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            String json = arg0.result;
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // A missing "updatePwd" key throws JSONException, which is only
                                // logged, so the user then sees no message.
                                if(jsonObj.getString("updatePwd").equals("update-success")){
                                    //密码修改成功
                                    exitLogin();
                                }else{
                                    CustomToast.show(getApplicationContext(),"修改密码失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * The Cookie header is added only for a non-empty session id; the new password always goes in
     * the body.
     */
    private RequestParams getPasswordParams(){
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null)
            params.addHeader("Cookie","JSESSIONID="+sessionId);
        params.addBodyParameter("newPwd",newPassWord);
        return params;
    }

    /**
     * Runs only after a confirmed password change, and ends the session with the same cookie.
     */
    private void exitLogin(){
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null)
            params.addHeader("Cookie","JSESSIONID="+sessionId);
        logoutRequest = httpUtils.send(HttpRequest.HttpMethod.POST,"https://shop.example/user/outLogin", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext()))
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                else
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String str = arg0.result;
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    if(jsonObj.getString("outUser").equals("out-success")){
                        CustomToast.show(getApplicationContext(),"修改密码成功");
                        // clear wipes every entry in "usrInfo", not just JSESSIONID.
                        SharedPreferences.Editor et = sp.edit();
                        et.clear();
                        et.commit();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing stops Back from returning to this screen after the user is
                        // sent to log in.
                        finish();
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
        // Cancels pending requests so that their callbacks do not run against a destroyed
        // activity.
        if (updatePwdRequest != null){
            updatePwdRequest.cancel();
            updatePwdRequest = null;
        }
        if (logoutRequest != null){
            logoutRequest.cancel();
            logoutRequest = null;
        }
    }
}
