/*
 * Changes the account's phone number in two server-checked steps. Tapping the SMS button opens a
 * dialog that loads an image captcha on a background thread and hands the bitmap to the main
 * thread through a Handler. The typed image code is posted first, and only if it is accepted is an
 * SMS code requested for the new number. The final button then posts the number and SMS code
 * together. Every request sends the JSESSIONID read from preferences in onResume as a cookie, so
 * all of them reach the same server session.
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
import android.text.TextUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.utils.MyCountTimer;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AlterPoneTwoActivity extends AppCompatActivity {
    /**
     * One xUtils client serves the three form POSTs; their pending handles are kept in the fields
     * below so onDestroy can cancel them.
     */
    private HttpUtils httpUtils;
    /**
     * Countdown bound to the SMS button; it is started only after the server confirms the SMS was
     * sent.
     */
    private MyCountTimer timeCount;
    /**
     * Filled by sharedPreferences() from onResume; an empty string means no stored session, and
     * the cookie header is then omitted.
     */
    private String sessionId = null;
    private Dialog lDialog;
    @ViewInject(R.id.new_phone_btn)
    private Button btn;
    @ViewInject(R.id.new_phone_code)
    private EditText newPhone;
    @ViewInject(R.id.new_phone_message)
    private EditText phonemassage;
    @ViewInject(R.id.alter_new_phone_next)
    private Button alterbtn;
    /**
     * iv, handler and captchaImg all belong to the dialog built most recently by showCustomMessage
     * and are replaced each time it is opened.
     */
    private ImageView iv;
    private Bitmap bm;
    private Handler handler;
    private EditText captchaImg;

    private HttpHandler<String> alterPhoneRequest;
    private HttpHandler<String> imgCaptchaRequest;
    private HttpHandler<String> smsCaptchaRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pone_two);
        ViewUtils.inject(this);
        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        httpUtils = new HttpUtils();
        timeCount = new MyCountTimer(btn, -851960, -6908266 );
        // Only restyles the confirm button while the SMS-code field is non-empty; the real length
        // check happens on click.
        phonemassage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    alterbtn.setBackgroundResource(R.drawable.rect_cart_pay);
                    alterbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }else {
                    alterbtn.setBackgroundResource(R.drawable.unrect_phone_code);
                    alterbtn.setTextColor(Color.parseColor("#b2b2b2"));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /***
     * 返回上一界面
     */
    public void clickButton(View view) {
        finish();
    }
    @OnClick({R.id.new_phone_btn,R.id.alter_new_phone_next})
    public void OnClick(View v)
    {
        switch (v.getId()){
            case R.id.new_phone_btn:
                // Only the character count is tested, so any input of 11 or more characters
                // passes.
                if(newPhone.getText().length() < 11){
                    CustomToast.show(getApplicationContext(), "请输入11位手机号码");

                }else{
                    showCustomMessage("请输入图形验证码");
                }
                break;
            case R.id.alter_new_phone_next:
                // Checks run in order, so an empty phone field reports the phone error even when
                // the code field is also empty.
                if(newPhone.getText().length() < 11){
                    CustomToast.show(getApplicationContext(), "请输入11位手机号码");

                }else if(phonemassage.getText().length() < 6){
                    CustomToast.show(getApplicationContext(), "请输入6位手机验证码");

                }else {
                    alterPhone();
                }
                break;
        }
    }

    /***
     * 网络请求- 修改新手机号码/确认修改填写手机验证码
     */
    private void alterPhone(){
        // Sends the new number and the SMS code the user typed; the server checks the code against
        // the one it sent in sendPhoneCaptcha for the same session.
        RequestParams params = new RequestParams();
        params.addBodyParameter("newPhone", newPhone.getText().toString());
        params.addBodyParameter("newCaptcha", phonemassage.getText().toString());
        // sessionId is reloaded from stored prefs in onResume, before any click can reach here. An
        // empty string means no stored session, and the cookie header is left off.
        if(!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        alterPhoneRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/user/newPhoneNext", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String content) {
                        if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                        }else {
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The body is compared as an exact string, so a reply with different
                        // spacing or key order matches no branch and shows nothing.
                        if(responseInfo.result.equals("{\"newPhoneNext\":\"please-login\"}")){
                            CustomToast.show(getApplicationContext(), "请登录");
                        }else if(responseInfo.result.equals("{\"newPhoneNext\":\"captcha-error\"}")){
                            CustomToast.show(getApplicationContext(), "您输入的手机验证码有误");
                        }else if(responseInfo.result.equals("{\"newPhoneNext\":\"success\"}")){
                            CustomToast.show(getApplicationContext(), "确认修改手机号码成功");
                            // After a successful change the login screen is opened and this screen
                            // closes.
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                            finish();
                        }else if(responseInfo.result.equals("{\"newPhoneNext\":\"fails\"}")){
                            CustomToast.show(getApplicationContext(), "确认修改手机号码失败");
                        }else if(TextUtils.isEmpty(responseInfo.result)){
                            CustomToast.show(getApplicationContext(), "您输入的手机验证码有误");
                        }
                    }
                });
    }

    /**
     * 自定义Dialog
     * @param pMessage 对话框标题
     */
    private void showCustomMessage(String pMessage){
        // A new dialog is built on every SMS-button tap with a valid number, replacing the
        // references held from the previous one.
        lDialog =new Dialog(this,R.style.transparentFrameWindowStyle);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.item_dialog);
        //设置标题内容
        TextView lTextViewTitle=(TextView) lDialog.findViewById(R.id.dialog_title);
        lTextViewTitle.setText(pMessage);

        Button btn = (Button)lDialog.findViewById(R.id.ok);
        btn.setText("确定");
        iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
        captchaImg = (EditText)lDialog.findViewById(R.id.register_img_captcha);
        // Created on the main thread, so handleMessage runs there and can touch the ImageView;
        // what 1 carries the captcha bitmap in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        iv.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ImageView closeIcon = (ImageView)lDialog.findViewById(R.id.icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();

            }
        });
        Button btnShow = (Button) lDialog.findViewById(R.id.dialog_message);
        btnShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The refresh button fetches a new image on a fresh thread, because getCaptchaImg
                // blocks on the network.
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
        Button okBtn = (Button) lDialog.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any non-empty entry is sent for server checking; no length is enforced here.
                if (captchaImg.getText().toString().length() > 0) {
                    getmCaptcha();
                }
                else {
                    CustomToast.show(getApplicationContext(), "请输入图形验证码");
                }
            }
        });
        // Tapping outside does not dismiss; the close icon or a successful SMS send does.
        lDialog.setCanceledOnTouchOutside(false);
        //加载图形验证码并显示自定义的提示信息框
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                getCaptchaImg(msg);
                handler.sendMessage(msg);
            }
        }).start();
        // The first image fetch is already running; its message is handled on the main thread
        // after this method returns, when the dialog is showing.
        lDialog.show();
    }

    /***
     * 向服务器验证 图形验证码
     */
    public void getmCaptcha(){
        // Posts the typed image code under the same session cookie used to fetch the image, so the
        // server can compare the two.
        RequestParams params = new RequestParams();
        params.addBodyParameter("captcha", captchaImg.getText().toString());
        if(!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        imgCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/user/phoneImgCaptcha", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String content) {
                        if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                        }else {
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // On a wrong code a fresh image is fetched, so the user retries against a
                        // new captcha.
                        if(responseInfo.result.equals("{\"phoneImgCaptcha\":\"captcha-error\"}")){
                            CustomToast.show(getApplicationContext(),"图形验证码错误");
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
                            // Any reply other than the exact captcha-error string leads on to the
                            // SMS request.
                            sendPhoneCaptcha();
                        }
                    }
                });

    }

    /***
     * 发送新手机验证信息
     */
    private void sendPhoneCaptcha(){
        // Asks the server to text a code to the new number; this runs only after the image captcha
        // was accepted.
        RequestParams params = new RequestParams();
        params.addBodyParameter("newPhone", newPhone.getText().toString());
        if(!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/user/newPhoneCaptcha", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String content) {
                        if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                        }else {
                            CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if(responseInfo.result.equals("{\"newPhoneCaptcha\":\"please-login\"}")){
                            CustomToast.show(getApplicationContext(),"请登录");
                        }else if(responseInfo.result.equals("{\"newPhoneCaptcha\":\"phone-exist\"}")){
                            CustomToast.show(getApplicationContext(),"您输入的手机号码已存在");
                        }else if(responseInfo.result.equals("{\"newPhoneCaptcha\":\"unqualified\"}")){
                            CustomToast.show(getApplicationContext(),"您输入的手机号码有误");
                        }else {
                            try {
                                // Replies not matched above are parsed as JSON; only
                                // newPhoneCaptcha equal to success starts the countdown and closes
                                // the dialog, and an unparseable body is just logged.
                                if((new JSONObject(responseInfo.result)).getString("newPhoneCaptcha").equals("success")){
                                    CustomToast.show(getApplicationContext(),"验证码发送成功");
                                    timeCount.start();
                                    lDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /***
     * [获取 SharedPreferences 存储登录文件内容]
     *
     */
    private void sharedPreferences() {
        // The same preferences file holds the session id saved elsewhere; a missing key yields the
        // empty string.
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps sessionId current whenever the screen returns to the foreground,
        // before any button can be tapped.
        sharedPreferences();
    }

    /**
     * 请求获取图形验证码
     */
    public void getCaptchaImg(Message msg) {

        // Blocking call; it must run off the main thread, which is why every caller wraps it in a
        // new Thread.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://www.shop.example/captcha/captchaShow");
        if(!"".equals(sessionId)){
            httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // For any non-200 status or an exception, msg.obj stays null, so the handler sets a
            // null bitmap on the ImageView.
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever of the three xUtils requests was started and drops the handle.
        if (alterPhoneRequest != null){
            alterPhoneRequest.cancel();
            alterPhoneRequest = null;
        }
        if (imgCaptchaRequest != null){
            imgCaptchaRequest.cancel();
            imgCaptchaRequest = null;
        }
        if (smsCaptchaRequest != null){
            smsCaptchaRequest.cancel();
            smsCaptchaRequest = null;
        }
    }
}
