/*
 * Settings screen that shows navigation entries and a log-out action, keeping the stored session
 * id in sync with the "usrInfo" preferences. onCreate decides whether the log-out button is
 * visible, and onResume loads the preferences object and session id that clickButton later depends
 * on. Log-out posts the session as a cookie header, parses the JSON reply, and only on the
 * expected success value clears the stored session keys and closes the screen.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity{
    private HttpUtils httpUtils;
    @ViewInject(R.id.bt_log_out)
    private Button button;
    /**
     * Assigned in onResume and used again inside the log-out success callback to edit the same
     * preferences file.
     */
    private SharedPreferences sp;
    /**
     * Stays null until the first onResume; afterwards it is the stored id, or "" when no id was
     * saved.
     */
    private String sessionId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        httpUtils = new HttpUtils();
        // A missing "layout" extra gives null, which never equals the label, so the button is
        // shown; it is hidden only for that exact label.
        if ("登录/注册".equals(getIntent().getStringExtra("layout"))){
            button.setVisibility(View.GONE);
        }else {
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up a session saved or removed while another screen was
        // in front.
        sharedPreferences();
        super.onResume();
    }

    private void sharedPreferences() {
        sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Dispatches on the clicked view's id; unknown ids fall through to default and do nothing.
     */
    public void clickButton(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.callback_background:
                finish();
                break;
            case R.id.setting_help:
                intent.setClass(getApplicationContext(), WhatActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about:
                intent.setClass(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_clear:
                CustomToast.show(getApplicationContext(), "清除缓存成功");
                break;
            case R.id.bt_log_out:
                RequestParams requestParams = new RequestParams();
                // The cookie is sent only for a non-empty id, so a logged-out user posts with no
                // session header.
                if (!"".equals(sessionId) && sessionId != null) {
                    requestParams.addHeader("Cookie", "JSESSIONID=" + sessionId);
                }
                // The request runs asynchronously, so break is reached before either callback runs
                // and the screen stays open until a reply arrives.
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shopapp.example/user/outLogin", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Separates having no connection at all from a request that failed while
                        // the device was online.
                        if (!NetWorkUtils.isNetworkAvailable(getApplication())){
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        }else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject object = new JSONObject(result);
                            // getString throws JSONException when "outUser" is absent, which lands
                            // in the catch below instead of the failure toast.
                            if (object.getString("outUser").equals("out-success")) {
                                CustomToast.show(getApplicationContext(), "退出登录成功");
                                SharedPreferences.Editor et = sp.edit();
                                et.remove("JSESSIONID");
                                et.remove("loginflag");
                                // commit writes synchronously, so the keys are gone before finish
                                // returns the user to the previous screen.
                                et.commit();
                                finish();
                            }else {
                                CustomToast.show(getApplicationContext(), "退出登录失败");
                            }
                        } catch (JSONException e) {
                            // A malformed reply only prints the trace: no toast is shown and the
                            // screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
