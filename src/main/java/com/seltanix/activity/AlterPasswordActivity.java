/*
 * Runs the SMS verification step that has to succeed before the login password can be changed.
 * getCaptcha opens a dialog once a phone number is stored. The dialog loads an image captcha on a
 * worker thread and passes the bitmap to a Handler that updates the ImageView on the UI thread.
 * Submitting the image answer posts it to the server, and only when that reply is not the
 * captcha-error body is an SMS code requested for the stored number; success starts the countdown
 * on the code button. nextUpdate then posts the SMS code and, on an exact success reply, opens
 * AlterLoginPasswordActivity. Every request carries the JSESSIONID read from the "usrInfo"
 * preferences, and onDestroy cancels the pending xUtils requests.
 */
package com.seltanix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AlterPasswordActivity extends AppCompatActivity {

    @ViewInject(R.id.next_btn)
    private Button nextbtn; //确定按钮
    @ViewInject(R.id.get_code)
    private EditText editText;  //短信验证码
    @ViewInject(R.id.bt_code)
    private Button captchabtn;  //获取验证码
    @ViewInject(R.id.phone_number)
    private TextView phone; //手机号

    private MyCountTimer timeCount; //获取验证码计时器
    /**
     * The dialog, its ImageView, its captcha field and the Handler are all recreated each time
     * showCustomMessage runs.
     */
    private Dialog lDialog;
    /**
     * Both values are refreshed from preferences on every onResume. An empty string means the
     * value is absent, and in that case no Cookie header is attached to any request.
     */
    private String userName = null;
    private String sessionId = null;
    private Bitmap bm;
    private ImageView iv;
    private EditText captchaImg; //图形验证码
    private Handler handler;
    /**
     * These handles of in-flight xUtils requests are kept only so that onDestroy can cancel them.
     */
    private HttpHandler<String> imgCaptchaRequest;
    private HttpHandler<String> smsCaptchaRequest;
    private HttpHandler<String> checkCodeRequest;
    private HttpUtils httpUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_password);
        ViewUtils.inject(this);
        initView();
    }

    private void initView(){

        httpUtils = new HttpUtils();
        // The timer drives the code button with the two given ARGB colors. It is started only
        // after the server confirms that the SMS was sent.
        timeCount = new MyCountTimer(captchabtn,0xfff30008,0xff969696);
        //短信验证码输入框变化监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes how the next button looks. nextUpdate checks for empty input
                // again on its own.
                if (s.length()>0){
                    nextbtn.setBackgroundResource(R.drawable.rect_cart_pay);
                    nextbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    nextbtn.setBackgroundResource(R.drawable.unrect_phone_code);
                    nextbtn.setTextColor(Color.parseColor("#b2b2b2"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences();
        // Masks the middle four digits, so "13812345678" is shown as "138****5678". substring(7)
        // requires the stored name to be at least seven characters long.
        if (!"".equals(userName)){
            //手机号显示栏,用*替换掉第4-7位
            phone.setText(userName.substring(0,3) + "****" + userName.substring(7));
        }

    }

    /**
     * 获取本地存储的数据
     */
    private void sharedPreferences(){
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            // Falls back to "", which is the value every later emptiness check compares against.
            userName = sp.getString("userName", ""); //手机号
            sessionId = sp.getString("JSESSIONID", ""); //会话id
        }
    }

    /**
     * 获取验证码的对话框
     */
    private void showCustomMessage(String pTitle) {
        lDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.item_dialog);
        ((TextView)lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
        ((Button)lDialog.findViewById(R.id.ok)).setText("确定");
        iv = (ImageView)lDialog.findViewById(R.id.iv_dialog);
        captchaImg = (EditText) lDialog.findViewById(R.id.register_img_captcha);
        //验证码图片
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        iv.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ((ImageView)lDialog.findViewById(R.id.icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        ((Button)lDialog.findViewById(R.id.dialog_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a fresh image captcha. The call stays on a worker thread because Android
                // does not allow network I/O on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        getCaptchaImg(msg);
                        handler.sendMessage(msg);
                    }
                }).start();

            }
        });

        ((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定之前验证图形验证码是否正确，正确才发送短信验证码
                if (captchaImg.getText().toString().length() > 0) {
                    getmCaptcha();
                }else{
                    CustomToast.show(getApplicationContext(), "请输入图形验证码");
                }
            }
        });
        // The dialog then closes only through the close icon or after a successful SMS request.
        lDialog.setCanceledOnTouchOutside(false); //外部点击不会关闭掉
        //打开对话框时获取一次验证码图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                getCaptchaImg(msg);
                handler.sendMessage(msg);
            }
        }).start();
        lDialog.show();
    }

    /**
     *获取验证码图片
     */
    public void getCaptchaImg(final Message msg) {
        // This call blocks, so it only runs on the worker threads above. It fills msg.obj with the
        // decoded bitmap only for a 200 response; any other status or an exception leaves msg.obj
        // unset. The session cookie ties this image to the same session that later checks the
        // answer.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://www.shop.example/captcha/captchaShow");
        if (!"".equals(sessionId)){
            post.setHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        try {
            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                bm = BitmapFactory.decodeStream(is);
                msg.obj = bm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码按钮
     */
    public void getCaptcha(View view){
        //获取之前需已登录
        if (!"".equals(userName)){
            // The dialog is offered only when a phone number is stored; otherwise only a login
            // prompt is shown.
            showCustomMessage("请输入图形验证码");
        }else{
            CustomToast.show(getApplicationContext(), "请登录");
        }
    }

    /**
     * 返回按钮
     */
    public void clickButton(View view){
        finish();
    }


    /**
    * 发送图形验证码
    */
    public void getmCaptcha() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("captcha", captchaImg.getText().toString());
        if (!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        imgCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/phoneImgCaptcha", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are split by connectivity: having no network gets one message, and any
                // other failure gets another. The same split repeats in the two requests below.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only this exact body counts as a wrong answer, which shows a toast and loads a
                // new image. Any other reply is treated as accepted and goes on to request the SMS
                // code.
                if (responseInfo.result.equals("{\"phoneImgCaptcha\":\"captcha-error\"}")){
                    CustomToast.show(getApplicationContext(), "图形验证码错误");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            getCaptchaImg(msg);
                            handler.sendMessage(msg);
                        }
                    }).start();
                }else {
                    sendPhoneCaptcha();
                }
            }
        });

    }

    /**
     * 发送短信验证码
     */
    public void sendPhoneCaptcha() {
        RequestParams params = new RequestParams();
        // The SMS is sent to the phone number read from preferences, not to anything typed on this
        // screen.
        params.addBodyParameter("userPhone",userName);
        if (!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/updatePwdCaptcha", params, new RequestCallBack<String>() {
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
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // getString throws when the key is missing. That case ends in the catch below
                    // and shows no message at all.
                    if (jsonObject.getString("updatePwdCaptcha").equals("success")){
                        CustomToast.show(getApplicationContext(), "验证码发送成功");
                        // Only on success does the countdown start and the dialog close. In the
                        // other two branches the dialog stays open so the user can try again.
                        timeCount.start();
                        lDialog.dismiss();
                    }else if (responseInfo.result.equals("{\"updatePwdCaptcha\":\"please-login\"}")){
                        CustomToast.show(getApplicationContext(), "请登录");
                    }else {
                        CustomToast.show(getApplicationContext(), "验证码发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 验证手机验证码
     */
    public void checkPhoneCode(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("captcha", editText.getText().toString());
        if (!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        checkCodeRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/updatePwdNext", params, new RequestCallBack<String>() {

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
                // Only this exact body moves on to the password screen. finish removes this step
                // from the back stack.
                if (responseInfo.result.equals("{\"updatePwdNext\":\"success\"}")){
                    startActivity(new Intent(getApplicationContext(),AlterLoginPasswordActivity.class));
                    finish();
                }else {
                    CustomToast.show(getApplicationContext(), "验证码输入有误");
                }
            }
        });
    }

    /**
     * 下一步,验证编辑框是否为空
     */
    public void nextUpdate(View view){
        // The length is not trimmed, so a code made only of spaces is still sent to the server.
        if (editText.getText().toString().length()>0){
            checkPhoneCode();
        }else{
            CustomToast.show(getApplicationContext(), "请输入验证码");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending callbacks from showing toasts, touching the dialog or starting
        // the next activity once this screen is gone.
        super.onDestroy();
        if (imgCaptchaRequest != null) {
            imgCaptchaRequest.cancel();
            imgCaptchaRequest = null;
        }
        if (smsCaptchaRequest != null) {
            smsCaptchaRequest.cancel();
            smsCaptchaRequest = null;
        }
        if (checkCodeRequest != null) {
            checkCodeRequest.cancel();
            checkCodeRequest = null;
        }
    }
}
