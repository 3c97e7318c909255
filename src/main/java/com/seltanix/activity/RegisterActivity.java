/*
 * Runs phone-number sign-up in two steps: getting an SMS code, then registering. Tapping the code
 * button opens a dialog, and the dialog loads an image captcha on a worker thread. The JSESSIONID
 * cookie from that image fetch is saved and sent with the SMS-code request, so the server checks
 * the typed answer against the same session. A successful SMS request closes the dialog and starts
 * a countdown on the code button. register() posts the phone number, SMS code and password.
 * Requests still pending are cancelled in onDestroy.
 */
package com.seltanix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.seltanix.utils.MyCountTimer;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    @ViewInject(R.id.userPhone)
    private EditText userphone;

    @ViewInject(R.id.userPwd)
    private EditText userpwd;

    @ViewInject(R.id.user_captcha)
    private EditText phonecaptcha;

    @ViewInject(R.id.captcha_btn)
    private Button mButtonCode;


    /**
     * Set only when the captcha dialog is built, so getmCaptcha depends on showCustomMessage
     * having run first.
     */
    private EditText captchaImg;
    private HttpUtils httpUtils;
    /**
     * Replaced each time showCustomMessage runs; image callbacks and the OK handler look up views
     * in whichever dialog is current when they run.
     */
    private Dialog lDialog;
    private MyCountTimer timeCount;
    /**
     * Written on the worker thread in getCaptchaImg and read in the Runnable posted to the UI
     * thread.
     */
    private Bitmap bm;
    private ImageView iv;
    /**
     * Both handles are kept only so onDestroy can cancel requests that are still in flight.
     */
    private HttpHandler<String> registerRequest;
    private HttpHandler<String> smsCaptchaRequest;
    //图形验证码所在的会话
    private String jsessionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Must run before MyCountTimer is built below, because the timer receives the injected
        // mButtonCode.
        ViewUtils.inject(this);
        httpUtils = new HttpUtils();
        timeCount = new MyCountTimer(mButtonCode, 0xfff30008, 0xff969696);
    }

    /**
     * 请求图形验证码的数据(在子线程中请求, 图片回到主线程显示)
     */
    public void getCaptchaImg() {
        // The download runs on its own thread because Android does not allow network calls on the
        // main thread; only the image update is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client per call has a fresh cookie store, so the loop below sees only the
                // cookies set by this one captcha response.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.shop.example/captcha/captchaShow");
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    // Any status other than 200 leaves bm, jsessionid and the shown image
                    // unchanged.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream is = response.getEntity().getContent();
                        // BitmapFactory returns null for undecodable data, and
                        // setImageBitmap(null) then clears the image view.
                        bm = BitmapFactory.decodeStream(is);
                        // 记下图片所在的会话, 校验图形验证码时带上
                        for (Cookie cookie : httpclient.getCookieStore().getCookies()) {
                            // If several JSESSIONID cookies were set, the last one in the store
                            // wins.
                            if ("JSESSIONID".equals(cookie.getName())) {
                                jsessionid = cookie.getValue();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view is looked up when the Runnable runs, so the image lands
                                // in whichever dialog lDialog holds at that moment.
                                ImageView iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
                                iv.setImageBitmap(bm);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors are only logged; the dialog stays open without a new image.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 图形验证码对话框
     *
     * @param pTitle 对话框标题
     */
    private void showCustomMessage(String pTitle) {
        // A new dialog is built on every call; the earlier one is not reused.
        lDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fetch starts before the content view is set, but the result is posted from a
        // background thread and runs after this UI-thread method returns. By then the layout and
        // iv_dialog exist.
        getCaptchaImg();
        lDialog.setContentView(R.layout.item_dialog);
        TextView lTitle = (TextView) lDialog.findViewById(R.id.dialog_title);
        lTitle.setText(pTitle);
        ((Button) lDialog.findViewById(R.id.ok)).setText("确定");

        // Holds the answer field of this dialog; getmCaptcha reads its text.
        captchaImg = (EditText) lDialog.findViewById(R.id.register_img_captcha);

        ImageView imageView = (ImageView) lDialog.findViewById(R.id.icon);
        // The icon is the only way the user can close the dialog, because touches outside are
        // disabled below.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });

        ((Button) lDialog.findViewById(R.id.dialog_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the image; the new fetch's JSESSIONID replaces the stored one, so the
                // new picture and the next answer share a session.
                getCaptchaImg();
            }
        });

        ((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
                // Sends the phone number and the typed captcha answer to request the SMS code.
                getmCaptcha();
            }
        });
        // Apart from the icon, the dialog closes only when the SMS request returns verify-success.
        lDialog.setCanceledOnTouchOutside(false);
        lDialog.show();
    }


    /**
     * 请求验证码的接口
     * 1.如果提交手机号与验证码正确 就关闭对话框并倒计时
     * 2.如果图片验证码错误;输出图片验证码错误并重新请求图形码
     * 3.其他情况提示对应的错误信息
     */
    public void getmCaptcha() {
        // Only the length is checked (exactly 11 characters); the characters themselves are not
        // checked to be digits.
        if (userphone.getText().toString().length() == 11) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userPhone", userphone.getText().toString());
            params.addBodyParameter("captcha", captchaImg.getText().toString());
            if (jsessionid != null) {
                // Without this header the request would arrive outside the session in which the
                // captcha image was issued.
                params.addHeader("Cookie", "JSESSIONID=" + jsessionid);
            }


            smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/mobilesCaptcha",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // The failure toast tells no connectivity apart from other failures
                            // such as a timeout.
                            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                CustomToast.show(
                                        RegisterActivity.this.getApplicationContext(),
                                        getResources().getString(
                                                R.string.network_null));
                            } else {
                                CustomToast.show(
                                        RegisterActivity.this.getApplicationContext(),
                                        getResources().getString(
                                                R.string.network_out_of_date));
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String jsonCode = responseInfo.result;

                            try {
                                JSONObject jsonObject = new JSONObject(jsonCode);
                                // getString throws JSONException when verifyMobiles is missing;
                                // that is caught below and no toast is shown.
                                String mCaptcha = jsonObject.getString("verifyMobiles");

                                // Each known status gets its own toast; a status not listed here
                                // produces no feedback.
                                if (mCaptcha.equals("verify-success")) {
                                    lDialog.dismiss();
                                    // Starts the countdown shown on mButtonCode.
                                    timeCount.start();
                                    CustomToast.show(getApplicationContext(), "验证码发送成功");
                                } else if (mCaptcha.equals("unqualified")) {
                                    //手机格式错误
                                    CustomToast.show(getApplicationContext(), "请输入手机号码有误");
                                } else if (mCaptcha.equals("captcha-null")) {
                                    //图形验证码为空
                                    CustomToast.show(getApplicationContext(), "图形验证码为空");
                                } else if (mCaptcha.equals("captcha-error")) {
                                    //图形验证码错误，重新获取
                                    CustomToast.show(getApplicationContext(), "图形验证码错误");
                                    // After a wrong answer a new image is fetched; the typed
                                    // answer stays in the field.
                                    getCaptchaImg();
                                } else if (mCaptcha.equals("many-request")) {
                                    //请求过于频繁
                                    CustomToast.show(getApplicationContext(), "您的请求过于频繁，请稍后再试");
                                }

                            } catch (JSONException e) {
                                // A response that is not valid JSON is only logged.
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Reached when the phone field does not have exactly 11 characters, for example a
            // 12-character entry that passed the check in getCaptcha.
            CustomToast.show(getApplicationContext(), "请输入11位手机号码");
        }
    }


    //获取手机验证码：先判断用户输入的手机号，再弹出图形验证码对话框
    public void getCaptcha(View v) {
        // This check is looser than the one in getmCaptcha: a 12-character entry opens the dialog,
        // and the length toast appears only when OK is pressed.
        if (userphone.getText().toString().length() < 11) {
            CustomToast.show(getApplicationContext(), "请输入11位手机号码");
        } else {
            //请求图片验证码的接口
            showCustomMessage("请输入图形验证码");

        }
    }

    //关闭当前页面
    public void goBack(View v) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    public void login(View v) {
        // Opens the login screen and closes this one, so Back does not return here.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    //点击注册按钮对用户注册;将数据请求给服务器端
    public void register(View v) {
        // Example: an 11-character phone, an 8-character password and a 6-character SMS code pass
        // the check and send the request.
        if (userphone.getText().toString().length() == 11
                && userpwd.getText().toString().length() >= 6
                && userpwd.getText().toString().length() <= 16
                && phonecaptcha.getText().toString().length() == 6) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("userPhone", userphone.getText().toString());
            params.addBodyParameter("mCaptcha", phonecaptcha.getText().toString());
            params.addBodyParameter("userPwd", userpwd.getText().toString());
            // The channel value is fixed at 2 for every registration from this screen.
            params.addBodyParameter("registerChannel", String.valueOf(2));
            registerRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/register",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                CustomToast.show(
                                        RegisterActivity.this.getApplicationContext(),
                                        getResources().getString(
                                                R.string.network_null));
                            } else {
                                CustomToast.show(
                                        RegisterActivity.this.getApplicationContext(),
                                        getResources().getString(
                                                R.string.network_out_of_date));
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String jsonCode = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonCode);
                                String addUser = jsonObject.getString("adduser");

                                if (addUser.equals("add-success")) {
                                    // When the launching intent carries login=true, the screen
                                    // just closes; otherwise it opens the login screen first.
                                    if (getIntent().getBooleanExtra("login", false)) {
                                        RegisterActivity.this.finish();
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                } else if (addUser.equals("add-fails")) {
                                    //注册失败
                                    CustomToast.show(getApplicationContext(), "注册失败");
                                } else if (addUser.equals("captcha-error")) {
                                    //验证码错误
                                    CustomToast.show(getApplicationContext(), "验证码错误");
                                } else if (addUser.equals("phone-unavailable")) {
                                    //手机号已注册
                                    CustomToast.show(getApplicationContext(), "此手机号已注册");
                                } else if (addUser.equals("unqualified")) {
                                    //手机格式不正确
                                    CustomToast.show(getApplicationContext(), "手机格式不正确");
                                } else if (addUser.equals("user-unavailable")) {
                                    //账户已注册
                                    CustomToast.show(getApplicationContext(), "此手机号已注册");
                                } else if (addUser.equals("mCaptcha-null")) {
                                    //验证码为空
                                    CustomToast.show(getApplicationContext(), " 验证码为空");
                                } else if (addUser.equals("userPwd-null")) {
                                    //密码为空
                                    CustomToast.show(getApplicationContext(), "密码为空");
                                } else if (addUser.equals("userPhone-null")) {
                                    //账户为空
                                    CustomToast.show(getApplicationContext(), "账户为空");
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing adduser key is only logged; the user
                                // sees no message.
                                e.printStackTrace();
                            }
                        }
                    });

        } else if (userphone.getText().toString().length() < 11) {
            // The checks below run in this order, so only the first short field is reported.
            CustomToast.show(getApplicationContext(), "请输入11位手机号码");
        } else if (phonecaptcha.getText().toString().length() < 6) {
            CustomToast.show(getApplicationContext(), "请输入6位手机验证码");
        } else if (userpwd.getText().toString().length() < 6) {
            CustomToast.show(getApplicationContext(), "请输入6-16位登录密码");
        }

    }

    //查看用户协议的界面
    public void agreement(View view) {
        // Opens the user agreement screen; this screen stays on the back stack.
        Intent intent = new Intent(getApplicationContext(), UseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both handles stops their callbacks from touching this activity's views or
        // dialog after it is destroyed.
        super.onDestroy();
        if (smsCaptchaRequest != null) {
            smsCaptchaRequest.cancel();
            smsCaptchaRequest = null;
        }
        if (registerRequest != null) {
            registerRequest.cancel();
            registerRequest = null;
        }
    }
}
