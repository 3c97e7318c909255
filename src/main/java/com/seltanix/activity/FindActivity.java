/*
 * Drives the first step of password recovery: the user enters an 11-digit phone number, answers an
 * image captcha in a dialog, has the server text a code to that phone, and then moves on to
 * ResetActivity with the phone and the typed code. Tapping the code button opens the dialog, which
 * loads the captcha image on a worker thread and hands the bitmap to the main thread through
 * handler. Confirming the dialog checks the image answer with getmCaptcha, sending back the
 * JSESSIONID cookie captured while the image was fetched. Only an accepted answer leads to
 * sendPhoneCaptcha. captchaPhone stays null until the server reports the SMS sent, and the next
 * button will not continue while it is null.
 */
package com.seltanix.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltanix.utils.MyCountTimer;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEditTextPhoneNumber;
    private EditText mEditTextAuthCode;
    private Button mButtonAuthCode;
    private Button mButtonNext;
    private HttpUtils httpUtils;
    private String mPhoneNumber;
    private MyCountTimer timeCount;
    //已发送验证码的手机号(验证码由服务器在重置密码时核对)
    private String captchaPhone = null;
    // 图形验证码弹窗布局
    private Dialog lDialog;
    //图形验证码显示布局
    private ImageView iv;
    //Handler对象
    private Handler handler;
    /**
     * Last decoded captcha image, written on the worker thread in getCaptchaImg and also passed to
     * the main thread in the Message.
     */
    private Bitmap bm;
    /**
     * Kept so that onDestroy can cancel the pending SMS request.
     */
    private HttpHandler<String> smsCaptchaRequest;
    /**
     * Kept so that onDestroy can cancel the pending image-captcha check.
     */
    private HttpHandler<String> imgCaptchaRequest;
    //图形验证码所在的会话
    private String jsessionid;
    //图形验证码
    private EditText captchaImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        // Must follow setContentView, because initView looks up its views in the inflated layout.
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        httpUtils = new HttpUtils();
        mEditTextPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEditTextAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mButtonAuthCode = (Button) findViewById(R.id.bt_auth_code);
        mButtonNext = (Button) findViewById(R.id.bt_next);
        // The countdown timer is bound to mButtonAuthCode, and it is started only after the server
        // confirms the SMS was sent.
        timeCount = new MyCountTimer(mButtonAuthCode, 0xfff30008,
                0xff969696);
        mButtonNext.setOnClickListener(this);
        mButtonAuthCode.setText("发送验证码");
        mButtonAuthCode.setOnClickListener(this);
        // Only restyles the next button as the code field becomes empty or non-empty. The button
        // stays clickable either way, and onClick repeats the emptiness check.
        mEditTextAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    mButtonNext.setBackgroundResource(R.drawable.rect_cart_pay);
                    mButtonNext.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    mButtonNext.setBackgroundResource(R.drawable.unrect_phone_code);
                    mButtonNext.setTextColor(Color.parseColor("#b2b2b2"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Closes the screen without passing anything on.
     */
    public void clickButton(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_auth_code:
                // Uses the untrimmed length and rejects only fewer than 11 characters. The exact
                // check happens after trimming in sendPhoneCaptcha, so two spaces plus 10 digits
                // (12 here, 10 after trim) opens the dialog but later gets the length toast.
                int length = mEditTextPhoneNumber.getText().toString().length();
                if (length < 11) {
                    CustomToast.show(getApplicationContext(), "请输入11位手机号");
                } else {
                    //图形验证码
                    showCustomMessage("请输入图形验证码");
                }
                break;
            case R.id.bt_next:
                String authCode = mEditTextAuthCode.getText().toString();
                // captchaPhone is set only by a confirmed SMS send, so a code must have been
                // requested. The code itself is not checked here; it is simply forwarded with
                // mPhoneNumber.
                if (captchaPhone != null && authCode.length() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ResetActivity.class);
                    intent.putExtra("userPhone", mPhoneNumber);
                    intent.putExtra("mCaptcha", authCode);
                    startActivity(intent);
                    // Finishing takes this screen off the back stack, so going back from
                    // ResetActivity does not return here.
                    finish();
                } else {
                    CustomToast.show(getApplicationContext(), "验证码输入有误");
                }
                break;

            default:
                break;
        }
    }

    //发送验证码
    private void sendPhoneCaptcha() {
        // Reads the field again instead of reusing the value checked in onClick, so any edit made
        // while the dialog was open is what gets sent.
        mPhoneNumber = mEditTextPhoneNumber.getText().toString().trim();
        int length = mEditTextPhoneNumber.getText().toString().trim().length();
        // Exactly 11 trimmed characters sends the request and fewer shows a toast. More than 11
        // falls through both branches and nothing visible happens.
        if (length == 11) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userPhone", mPhoneNumber);
            smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://www.shop.example/user/passCaptcha", params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // Tells "no connection" apart from a failing server only by a fresh
                            // connectivity check, not by the exception received.
                            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                CustomToast.show(getApplicationContext(), getResources()
                                        .getString(R.string.network_null));
                            } else {
                                CustomToast.show(getApplicationContext(), getResources()
                                        .getString(R.string.network_out_of_date));
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.result);
                                // Only the success case parses the field. The other cases compare
                                // the raw body to exact strings, so different spacing or extra
                                // fields lead to the generic failure toast. A body that is not
                                // JSON, or that lacks passCaptcha, throws JSONException before any
                                // branch runs and shows nothing.
                                if (jsonObject.getString("passCaptcha").equals("success")) {
                                    CustomToast.show(getApplicationContext(), "验证码发送成功");
                                    // Recording the phone here is what lets the next button
                                    // proceed in onClick.
                                    captchaPhone = mPhoneNumber;
                                    // 倒计时
                                    timeCount.start();
                                    // The dialog is dismissed only on success, so after any
                                    // failure it stays open for another attempt.
                                    lDialog.dismiss();
                                } else if (response.result.equals("{\"passCaptcha\":\"unqualified\"}")) {
                                    CustomToast.show(getApplicationContext(), "手机号码非法");
                                } else if (response.result.equals("{\"passCaptcha\":\"no-phone\"}")) {
                                    CustomToast.show(getApplicationContext(), "您输入的手机号码不存在");
                                } else {
                                    CustomToast.show(getApplicationContext(), "验证码发送失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if (length < 11) {
            CustomToast.show(getApplicationContext(), "请输入11位手机号码");
        }
    }

    public void getmCaptcha() {
        //根据图形验证码是否正确,跳转到发送手机验证码
        RequestParams params = new RequestParams();
        // captchaImg is assigned in showCustomMessage, so this runs only after the dialog has been
        // built; it is called from the dialog's confirm button.
        params.addBodyParameter("captcha", captchaImg.getText().toString());
        // The cookie ties this check to the server session that produced the image. jsessionid
        // stays null until a fetch returns 200 with that cookie, and in that case no header is
        // added.
        if (jsessionid != null) {
            params.addHeader("Cookie", "JSESSIONID=" + jsessionid);
        }
        imgCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/phoneImgCaptcha",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // Only this exact body counts as a wrong answer, and it reloads a fresh
                        // image in the same way the dialog does. Any other body, including other
                        // errors, goes on to sendPhoneCaptcha.
                        if (response.result.equals("{\"phoneImgCaptcha\":\"captcha-error\"}")) {
                            CustomToast.show(getApplicationContext(), "图形验证码错误");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 创建Message对象
                                    Message msg = handler.obtainMessage();
                                    // Message对象的what属性,用于区分哪个线程发送过来的
                                    msg.what = 1;
                                    // 从网上获取图片
                                    getCaptchaImg(msg);
                                    // 发送消息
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
     * 自定义弹出框
     *
     * @param pTitle
     */
    private void showCustomMessage(String pTitle) {
        // Every call builds a new dialog and replaces lDialog, iv, captchaImg and handler. The
        // callbacks read these fields when they run, so they act on the latest dialog.
        lDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.item_dialog);
        ((TextView) lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
        ((Button) lDialog.findViewById(R.id.ok)).setText("确定");
        iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
        captchaImg = (EditText) lDialog.findViewById(R.id.register_img_captcha);

        /**
         * 创建Handler对象
         */
        handler = new Handler() {
            // Runs on the main thread, because this Handler was created without a Looper argument
            // inside a UI-thread click callback. That is what lets a bitmap from the worker thread
            // reach the ImageView. A null msg.obj, left by a failed fetch, clears the image.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // 将图片设置到ImageView对象上
                        iv.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };


        ((ImageView) lDialog.findViewById(R.id.icon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog without checking anything or sending a request.
                        lDialog.dismiss();
                    }
                });

        /**
         * 获取验证码图片
         */
        ((Button) lDialog.findViewById(R.id.dialog_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a new image in the same way as on open; the fetch runs on its own thread
                // because Android does not allow network calls on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 创建Message对象
                        Message msg = handler.obtainMessage();
                        // Message对象的what属性,用于区分哪个线程发送过来的
                        msg.what = 1;
                        // 从网上获取图片
                        getCaptchaImg(msg);
                        // 发送消息
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });

        ((Button) lDialog.findViewById(R.id.ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty answer is rejected locally, without a request.
                        if (captchaImg.getText().toString().length() > 0) {
                            getmCaptcha();
                        } else {
                            CustomToast.show(getApplicationContext(), "请输入图形验证码");
                        }
                    }
                });


        // Touches outside the dialog no longer close it.
        lDialog.setCanceledOnTouchOutside(false);
        // Starts loading the first image as the dialog opens; handler applies it whenever the
        // fetch finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建Message对象
                Message msg = handler.obtainMessage();
                // Message对象的what属性,用于区分哪个线程发送过来的
                msg.what = 1;
                // 从网上获取图片
                getCaptchaImg(msg);
                // 发送消息
                handler.sendMessage(msg);
            }
        }).start();
        lDialog.show();
    }


    /**
     * 接口接口, 获取图像
     * @param msg
     */
    public void getCaptchaImg(Message msg) {
        // 获取HttpClient对象
        DefaultHttpClient client = new DefaultHttpClient();
        // 请求路径
        HttpPost post = new HttpPost("https://www.shop.example/captcha/captchaShow");
        // A new client on each call means the cookie store read below holds only this request's
        // cookies. A non-200 status or any exception leaves msg.obj null and jsessionid unchanged.
        try {
            // 获取服务器响应对象
            HttpResponse response = client.execute(post);
            // 获取服务器响应吗
            if (response.getStatusLine().getStatusCode() == 200) {
                // 获取服务器响应对象
                InputStream is = response.getEntity().getContent();
                // 通过特定的工厂类,将流对象转换成图片
                bm = BitmapFactory.decodeStream(is);
                // 将图片存储到Message对象中
                msg.obj = bm;
                // 记下图片所在的会话, 校验图形验证码时带上
                for (Cookie cookie : client.getCookieStore().getCookies()) {
                    // If several JSESSIONID cookies come back, the last one read is kept.
                    if ("JSESSIONID".equals(cookie.getName())) {
                        jsessionid = cookie.getValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever xUtils requests this screen still has pending.
        if(smsCaptchaRequest!=null){ smsCaptchaRequest.cancel();smsCaptchaRequest=null;}
        if(imgCaptchaRequest!=null){ imgCaptchaRequest.cancel();imgCaptchaRequest=null;}
    }


}
