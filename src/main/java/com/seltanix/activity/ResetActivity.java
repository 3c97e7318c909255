/*
 * Resets a password from a form that takes the new password twice. It checks that the two entries
 * match and that the password is 6 to 16 characters long. It then posts the password together with
 * the phone number and SMS code passed in through the launching intent's extras. The server's
 * resetPwd status decides whether the screen closes or a failure toast is shown, and any pending
 * request is cancelled in onDestroy.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class ResetActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mButtonComplete;
    private EditText mEditTextPassWord;
    private EditText mEditTextConfirm;
    private String mPassWord;
    private String mPassWordConfirm;
    private HttpUtils httpUtils;
    /**
     * Handle of the reset request, kept so onDestroy can cancel it.
     */
    private HttpHandler<String> send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        initView();
    }

    private void initView() {
        httpUtils = new HttpUtils();
        // The view with id reset_et_phone_number is read as the new password, and
        // reset_et_auth_code is read as its confirmation.
        mEditTextPassWord = (EditText) findViewById(R.id.reset_et_phone_number);
        mEditTextConfirm = (EditText) findViewById(R.id.reset_et_auth_code);
        mButtonComplete = (Button) findViewById(R.id.bt_complete);
        // The activity is its own click listener; onClick handles only bt_complete.
        mButtonComplete.setOnClickListener(this);
    }

    //关闭当前页面
    public void clickButton(View v) {
        finish();

    }

    //密码重置
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_complete:
                // Trimming means "abc123 " and "abc123" count as the same password, and the
                // trimmed value is the one sent.
                mPassWord = mEditTextPassWord.getText().toString().trim();
                mPassWordConfirm = mEditTextConfirm.getText().toString().trim();
                // The match is checked before the length, so two different short entries report a
                // mismatch, not a length error.
                if (mPassWord.equals(mPassWordConfirm)) {

                    // Example: 5 characters fail, while 6 or 16 characters pass.
                    if (mPassWord.length() >= 6 && mPassWord.length() <= 16) {


                        RequestParams params = new RequestParams();
                        // The phone number and SMS code come from intent extras; getStringExtra
                        // returns null when the caller did not supply them.
                        params.addBodyParameter("userPhone", getIntent().getStringExtra("userPhone"));
                        params.addBodyParameter("resetPwd", mPassWord);
                        params.addBodyParameter("mCaptcha", getIntent().getStringExtra("mCaptcha"));

                        send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/resetPwd",
                                params, new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                        // The toast tells no connectivity apart from other request
                                        // failures.
                                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                            CustomToast.show(
                                                    ResetActivity.this.getApplicationContext(),
                                                    getResources().getString(
                                                            R.string.network_null));
                                        } else {
                                            CustomToast.show(
                                                    ResetActivity.this.getApplicationContext(),
                                                    getResources().getString(
                                                            R.string.network_out_of_date));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                        String jsonCode = responseInfo.result;
                                        try {
                                            JSONObject jsonObject = new JSONObject(jsonCode);
                                            String resetPwd = jsonObject.getString("resetPwd");

                                            // Only reset-success closes the screen; every other
                                            // status value shows the same failure toast.
                                            if (resetPwd.equals("reset-success")) {
                                                CustomToast.show(ResetActivity.this.getApplicationContext(), "重置成功");

                                                finish();
                                            } else {
                                                CustomToast.show(ResetActivity.this.getApplicationContext(), "重置失败");
                                            }

                                        } catch (JSONException e) {
                                            // Invalid JSON or a missing resetPwd key is only
                                            // logged, with no toast.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        CustomToast.show(getApplicationContext(), "密码的长度为6-16位");
                    }
                } else {
                    CustomToast.show(getApplicationContext(), "密码不一致");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished reset so its callback does not run against a destroyed activity.
        if (send != null) {
            send.cancel();
            send = null;
        }
    }
}
