/*
 * Binds a phone number to a session that arrives from WeChat login, or lets the user skip binding.
 * The send button posts the phone to verifyPhone and branches on the exact reply text. An already
 * bound phone is saved to the usrInfo preferences and the screen closes. An unbound phone opens a
 * dialog that loads an image captcha on a worker thread and passes the bitmap to a Handler.
 * Confirming the dialog checks that captcha, then asks for an SMS code and moves to
 * WeiXinMessgaeCheckActivity, and every request carries the JSESSIONID cookie from the launching
 * intent.
 */
package com.seltanix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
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
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras nickname, headUrl and jsessionid; all xUtils calls share one
 * HttpUtils, and their handles are kept so onDestroy can cancel them.
 */
public class WeiXinLoginBindPhoneActivity extends AppCompatActivity {
    @ViewInject(R.id.weixin_user_headimgurl)
    private RoundedImageView headImageView;
    @ViewInject(R.id.weixin_user_name)
    private TextView nameTv;
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.weixin_message_bind)
    private EditText editText;
    /**
     * Sent as the JSESSIONID cookie on every request, including the raw captcha image fetch that
     * bypasses HttpUtils.
     */
    private String jsessionid;
    private HttpUtils httpUtils;
    private String nickname;
    private String headUrl;
    private SharedPreferences sp;
    /**
     * One editor shared by both login-state writes; each write path ends with commit, which stores
     * synchronously.
     */
    private SharedPreferences.Editor et;
    /**
     * lDialog, iv, captchaImg and handler are assigned only in showCustomMessage, so getmCaptcha
     * and sendPhoneCaptcha depend on that dialog having been opened first.
     */
    private Dialog lDialog;
    private ImageView iv;
    private EditText captchaImg;
    /**
     * Last decoded captcha image, written from a worker thread and handed to the UI only through a
     * Message.
     */
    private Bitmap bm;
    private Handler handler;
    /**
     * Handles returned by httpUtils.send, kept only so onDestroy can cancel requests still in
     * flight.
     */
    private HttpHandler<String> checkBindRequest;
    private HttpHandler<String> imgCaptchaRequest;
    private HttpHandler<String> smsCaptchaRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin_login_bind_phone);
        // Injection has to come before init, which writes to the injected nameTv and
        // headImageView.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        nickname = getIntent().getStringExtra("nickname");
        headUrl = getIntent().getStringExtra("headUrl");
        jsessionid = getIntent().getStringExtra("jsessionid");
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        // Both the skip path and the already-bound path write their login state into this usrInfo
        // file.
        sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        et = sp.edit();
        nameTv.setText(nickname);
        // The avatar loads asynchronously through the application-wide BitmapUtils config, not the
        // local HttpUtils.
        bitmapUtils.display(headImageView, headUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the window background with a fixed colour drawable on every resume.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xeeeeeeee));
    }

    @OnClick({R.id.send_message, R.id.skip_bind_phone})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.send_message:
                // Only input shorter than 11 characters is stopped here, so a 12-character entry
                // still goes to the server.
                if (editText.getText().length() < 11) {
                    CustomToast.show(getApplicationContext(), "请输入11位手机号码");
                } else {
                    checkPhoneBind();
                }
                break;
            case R.id.skip_bind_phone:
                // Skipping needs both nickname and jsessionid. Otherwise the tap does nothing, and
                // because the back key is consumed the user stays on this screen.
                if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(jsessionid)) {
                    et.putString("JSESSIONID", jsessionid);
                    // Skip stores loginflag 1 and unbindflag true, whereas the already-bound
                    // branch stores loginflag 0 and a userName instead.
                    et.putInt("loginflag", 1);
                    et.putBoolean("unbindflag", true);
                    et.commit();
                    finish();
                }
                break;
        }
    }

    //验证手机号是否绑定
    private void checkPhoneBind() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userPhone", editText.getText().toString());
        params.addHeader("Cookie", ("JSESSIONID=" + jsessionid));
        checkBindRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/wechatOauth/verifyPhone", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Replies are compared as whole strings, so a reply with any other text matches no
                // branch and shows nothing.
                if (responseInfo.result.equals("{\"verifyPhone\":\"phone-unexists\"}")) {
                    showCustomMessage("请输入图形验证码");
                } else if (responseInfo.result.equals("{\"verifyPhone\":\"phone-exists\"}")) {
                    // The same nickname and jsessionid guard as skip; if either is empty, a bound
                    // phone gives no feedback and the screen stays open.
                    if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(jsessionid)) {
                        et.putString("JSESSIONID", jsessionid);
                        et.putString("userName", editText.getText().toString());
                        et.putInt("loginflag", 0);
                        et.commit();
                        CustomToast.show(getApplicationContext(), "手机号码已绑定");
                        finish();
                    }
                } else if (responseInfo.result.equals("{\"verifyPhone\":\"unqualified\"}")) {
                    CustomToast.show(getApplicationContext(), "您输入的手机号不正确");
                } else if (responseInfo.result.equals("{\"verifyPhone\":\"wxphone-exists\"}")) {
                    CustomToast.show(getApplicationContext(), "微信号已绑定手机号");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure messages tell "no network" apart from "network present but the request
                // failed".
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }
        });


    }

    //手机号未绑定的对话框
    private void showCustomMessage(String pTitle) {
        // Each call builds a new Dialog and Handler and overwrites the fields, so only the latest
        // dialog is reachable from the callbacks.
        lDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.item_dialog);
        final TextView tv = (TextView) lDialog.findViewById(R.id.dialog_title);
        tv.setText(pTitle);
        final Button bt = (Button) lDialog.findViewById(R.id.ok);
        bt.setText("确定");
        iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
        captchaImg = (EditText) lDialog.findViewById(R.id.register_img_captcha);
        // The Handler binds to the looper of the thread running this method, so bitmaps made on
        // worker threads are set on iv there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // msg.obj stays null when the fetch failed, so the image view then
                        // receives null.
                        iv.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        ImageView closeIcon = (ImageView) lDialog.findViewById(R.id.icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        Button bt_get = (Button) lDialog.findViewById(R.id.dialog_message);
        // The refresh button repeats the same worker-thread fetch as the initial load.
        bt_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is obtained first, filled by the blocking getCaptchaImg,
                        // then posted, so the UI only ever sees a finished result.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        getCaptchaImg(msg);
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the server judges whether the captcha is
                // correct.
                if (captchaImg.getText().toString().length() > 0) {
                    getmCaptcha();
                } else {
                    CustomToast.show(getApplicationContext(), "请输入图形验证码");
                }
            }
        });
        // Touching outside does not close the dialog; it closes only through the close icon or a
        // successful SMS send.
        lDialog.setCanceledOnTouchOutside(false);
        // The first fetch starts before show, and the image appears whenever the download
        // finishes.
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
     * Checks the typed image captcha against the session before any SMS is requested.
     */
    public void getmCaptcha() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("captcha", captchaImg.getText().toString());
        params.addHeader("Cookie", ("JSESSIONID=" + jsessionid));
        imgCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/user/phoneImgCaptcha", params, new RequestCallBack<String>() {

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
                // On captcha-error a fresh image is fetched; any other reply, not just a specific
                // success text, goes on to sendPhoneCaptcha.
                if (responseInfo.result.equals("{\"phoneImgCaptcha\":\"captcha-error\"}")) {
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
                } else {
                    sendPhoneCaptcha();
                }
            }


        });
    }

    /**
     * Requests the SMS code for the phone field; the captcha check is assumed done by getmCaptcha.
     */
    public void sendPhoneCaptcha() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userPhone", editText.getText().toString());
        params.addHeader("Cookie", ("JSESSIONID=" + jsessionid));
        smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/wechatOauth/bindingPhone", params, new RequestCallBack<String>() {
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
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // unqualified is read from the parsed field, while the other two replies are
                    // whole-string matches; a reply without bindingPhone throws JSONException,
                    // which is caught and only printed.
                    if (jsonObject.getString("bindingPhone").equals("unqualified")) {
                        CustomToast.show(getApplicationContext(), "您输入的手机号有误");
                    } else if (responseInfo.result.equals("{\"bindingPhone\":\"send-success\"}")) {
                        CustomToast.show(getApplicationContext(), "验证码发送成功");
                        // The dialog is dismissed before the next activity starts and this one
                        // finishes.
                        lDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), WeiXinMessgaeCheckActivity.class);
                        intent.putExtra("phone", editText.getText().toString());
                        intent.putExtra("jsessionid", jsessionid);
                        startActivity(intent);
                        finish();
                    } else if (responseInfo.result.equals("{\"bindingPhone\":\"send-fails\"}")) {
                        CustomToast.show(getApplicationContext(), "验证码发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking HTTP call that Android forbids on the main thread, so it only runs inside the
     * worker threads. The response body is decoded as an image, and a non-200 status or an
     * exception leaves msg.obj unset.
     */
    public void getCaptchaImg(Message msg) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://www.app.example/captcha/captchaShow");
        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionid);
        try {
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                bm = BitmapFactory.decodeStream(is);
                msg.obj = bm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user can leave this screen only through skip or a
        // completed flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Every other key returns false without calling the superclass.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels any of the three xUtils requests still running so their callbacks do not touch a
        // destroyed activity.
        super.onDestroy();
        if (checkBindRequest != null) {
            checkBindRequest.cancel();
            checkBindRequest = null;
        }
        if (imgCaptchaRequest != null) {
            imgCaptchaRequest.cancel();
            imgCaptchaRequest = null;
        }
        if (smsCaptchaRequest != null) {
            smsCaptchaRequest.cancel();
            smsCaptchaRequest = null;
        }
    }
}
