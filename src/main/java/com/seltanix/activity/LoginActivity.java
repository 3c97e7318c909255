/*
 * Signs a user in with name and password over HTTPS, or hands off to the WXAPI for a third-party
 * login. login() posts the form on a worker thread, parses the first value of the JSON reply, and
 * posts a result code to handler, which shows a toast and updates the UI on the main thread. After
 * two name-or-password failures the captcha row appears; getCaptchaImg fetches the image and
 * stores the session cookie in the static JSESSIONID so later posts carry it. On success the name
 * and session are saved to preferences and the activity finishes with RESULT_OK.
 */
package com.seltanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.JsonReader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltanix.BaseApplication;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.utils.TextFromStream;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends AppCompatActivity {

    /**
     * Result codes passed as Message.what from worker threads to handler; the unnamed code 8 means
     * a fresh captcha image is ready.
     */
    protected static final int NAMEORPWD_ERROR = 0;
    protected static final int LOGIN_SUCCESS = 1;
    protected static final int NULLNAME = 2;
    protected static final int NULLPWD = 3;
    protected static final int CONNECT_FAIL = 4;
    protected static final int CAPTCHA_ERROR = 5;
    protected static final int SERVER_DOWN = 6;
    protected static final int CAPTCHA_NULL = 7;
    /**
     * Static, so the session cookie lasts beyond one activity instance; it is set from the cookie
     * store after a login or captcha response and sent back as a Cookie header on the next login.
     */
    protected static String JSESSIONID = null;
    private RelativeLayout captcha_rl;
    private EditText password;
    private CheckBox eye_cb;
    private EditText name, captcha;
    private SharedPreferences sp;
    private SharedPreferences.Editor et;
    private ImageView iv, delete_bt;
    private String userName;
    /**
     * Counts name-or-password failures in this instance; at 2 or more the captcha is required and
     * shown.
     */
    protected int loginTimes = 0;
    private IWXAPI api;
    private LoadingDialog dialog;
    private SendAuth.Req req;
    private BaseApplication baseApplication;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * touch views; msg.obj carries a Bitmap for the captcha codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    CustomToast.show(getApplicationContext(), "登录成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case NAMEORPWD_ERROR:
                    CustomToast.show(getApplicationContext(), "用户名或者密码错误");
                    // The bitmap is only attached once the counter has reached 2, the same
                    // threshold login() uses to fetch it.
                    if (loginTimes >= 2) {
                        iv.setImageBitmap((Bitmap) msg.obj);
                        captcha_rl.setVisibility(View.VISIBLE);
                    }
                    break;
                case NULLNAME:
                    CustomToast.show(getApplicationContext(), "用户名不能为空");
                    break;
                case NULLPWD:
                    CustomToast.show(getApplicationContext(), "密码不能为空");
                    break;
                case CONNECT_FAIL:
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                    break;
                case CAPTCHA_ERROR:
                    CustomToast.show(getApplicationContext(), "验证码错误");
                    // Shows the replacement image fetched by login() and clears the rejected
                    // entry.
                    iv.setImageBitmap((Bitmap) msg.obj);
                    captcha.setText("");
                    break;
                case SERVER_DOWN:
                    CustomToast.show(getApplicationContext(), "服务器出错");
                    break;
                case CAPTCHA_NULL:
                    CustomToast.show(getApplicationContext(), "验证码不能为空");
                    break;
                case 8:
                    //对验证码图片进行初始化
                    iv.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilter = new IntentFilter();
        // A local broadcast with this action lets another component in the app close this screen;
        // the receiver is unregistered in onDestroy.
        intentFilter.addAction("android.intent.weixin.login");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoginActivity.this.finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        dialog = new LoadingDialog(this, R.style.progress_dialog, "登录中...");
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        baseApplication = (BaseApplication) getApplication();
        // init() runs after setContentView, which its findViewById calls need.
        init();
    }

    @OnClick({R.id.new_user_register, R.id.captcha_img, R.id.weixin_login, R.id.find_password})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.captcha_img:
                // Network work cannot run on the main thread, so the image is fetched here and
                // delivered through handler with code 8.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 8;
                        getCaptchaImg(msg);
                        handler.sendMessage(msg);
                    }
                }).start();
                break;
            case R.id.new_user_register:
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                break;
            case R.id.find_password:
                startActivity(new Intent(getApplicationContext(), FindActivity.class));
                break;
            case R.id.weixin_login:
                // Both checks return before the loading dialog is shown, so no dialog is left open
                // when this login cannot start.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), "网络不可用");
                    return;
                }
                if (!api.isWXAppInstalled()) {
                    CustomToast.show(getApplicationContext(), "请安装微信客户端");
                    return;
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                sendAuth();
                break;
        }
    }

    /**
     * Builds and sends an authorization request for the user-info scope; the dialog shown before
     * this call is dismissed in onResume when the activity returns to the foreground.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_state";
        api.sendReq(req);
    }

    private void init() {
        sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        et = sp.edit();
        captcha_rl = (RelativeLayout) findViewById(R.id.login_user_captcha);
        iv = (ImageView) findViewById(R.id.captcha_img);
        captcha = (EditText) findViewById(R.id.user_captcha);
        name = (EditText) findViewById(R.id.userName);
        delete_bt = (ImageView) findViewById(R.id.delete_bt);
        password = (EditText) findViewById(R.id.userPwd);
        eye_cb = (CheckBox) findViewById(R.id.eye_cb);
        // Starts masked; TextClickListener switches the transformation when the eye checkbox is
        // toggled.
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eye_cb.setOnClickListener(new TextClickListener());
        delete_bt.setOnClickListener(new TextClickListener());
    }

    /**
     * Reads the fields on the main thread, then does the request on a new thread so the UI is not
     * blocked; the view argument is not used.
     */
    public void login(View v) {
        userName = name.getText().toString();
        final String userPwd = password.getText().toString();
        final String mCaptcha = captcha.getText().toString();
        Thread t = new Thread() {
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://www.shop.example/user/login");
                try {
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    BasicNameValuePair p1 = new BasicNameValuePair("userName", userName);
                    BasicNameValuePair p2 = new BasicNameValuePair("userPwd", userPwd);
                    BasicNameValuePair p3;
                    BasicNameValuePair p4 = new BasicNameValuePair("loginChannel", String.valueOf(2));
                    BasicNameValuePair p5 = new BasicNameValuePair("clientId", baseApplication.getClientid());
                    // num is 0 for the first two attempts and the failure count afterwards; for
                    // example, after two failures loginTimes is 2, so num=2 and the captcha field
                    // are both sent.
                    if (loginTimes == 0 || loginTimes == 1) {
                        p3 = new BasicNameValuePair("num", String.valueOf(0));
                        parameters.add(p3);
                    } else {
                        p3 = new BasicNameValuePair("num", String.valueOf(loginTimes));
                        parameters.add(p3);
                    }
                    if (loginTimes >= 2) {
                        BasicNameValuePair p6 = new BasicNameValuePair("captcha", mCaptcha);
                        parameters.add(p6);
                    }
                    parameters.add(p1);
                    parameters.add(p2);
                    parameters.add(p4);
                    parameters.add(p5);
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
                    post.setEntity(entity);
                    // Reuses the session from an earlier captcha or login response, if there is
                    // one.
                    if (JSESSIONID != null) {
                        post.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                    }
                    HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String res = TextFromStream.getText(response.getEntity().getContent());
                        // Takes the first JSESSIONID cookie the client received, replacing the
                        // static value.
                        List<Cookie> cookies = client.getCookieStore().getCookies();
                        for (int i = 0; i < cookies.size(); i++) {
                            if ("JSESSIONID".equals(cookies.get(i).getName())) {
                                JSESSIONID = cookies.get(i).getValue();
                                break;
                            }
                        }
                        StringReader sr = new StringReader(res);
                        JsonReader jr = new JsonReader(sr);
                        // Only the first member of the top-level object is read, and its value
                        // must be a string; any other shape throws and ends in CONNECT_FAIL.
                        jr.beginObject();
                        jr.nextName();
                        String login = jr.nextString();
                        // obtainMessage leaves what at 0, so a reply string that matches none of
                        // the branches below is handled as NAMEORPWD_ERROR without changing
                        // loginTimes.
                        Message msg = handler.obtainMessage();
                        if (login.equals("login-success")) {
                            // Saves the name and session to the usrInfo preferences; commit writes
                            // synchronously here on the worker thread.
                            et.putString("userName", userName);
                            et.putString("JSESSIONID", JSESSIONID);
                            et.putInt("loginflag", 0);
                            et.commit();
                            msg.what = LOGIN_SUCCESS;
                        } else if (login.equals("userName-or-userPwd-error")) {
                            msg.what = NAMEORPWD_ERROR;
                            // Increment before the check, so the second failure (0 to 1, then 1 to
                            // 2) already fetches a captcha into msg.obj for the handler to show.
                            loginTimes++;
                            if (loginTimes >= 2) {
                                getCaptchaImg(msg);
                            }
                        } else if (login.equals("captcha-error")) {
                            msg.what = CAPTCHA_ERROR;
                            // A wrong captcha always gets a new image, which also refreshes
                            // JSESSIONID.
                            getCaptchaImg(msg);
                        } else if (login.equals("captcha-null")) {
                            msg.what = CAPTCHA_NULL;
                        } else if (login.equals("userName-null")) {
                            msg.what = NULLNAME;
                        } else if (login.equals("userPwd-null")) {
                            msg.what = NULLPWD;
                        }
                        jr.close();
                        handler.sendMessage(msg);
                    } else {
                        // Any status other than 200 is reported the same way as a network failure.
                        Message msg = handler.obtainMessage();
                        msg.what = CONNECT_FAIL;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Exceptions, including network and JSON parse errors, are reported as a
                    // connection failure.
                    e.printStackTrace();
                    handler.sendEmptyMessage(CONNECT_FAIL);
                }
            }
        };
        t.start();
    }

    /**
     * Runs synchronously on the caller's thread, so it must not be called from the main thread;
     * the callers are the worker threads in OnClick and login(). Fills msg.obj with the decoded
     * image and records the JSESSIONID cookie from this response; on a non-200 status or an
     * exception, msg is left unchanged and the caller still sends it.
     */
    public void getCaptchaImg(Message msg) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://www.shop.example/captcha/captchaShow");
        try {
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                // decodeStream returns null if the body is not a decodable image, and that null
                // becomes msg.obj.
                Bitmap bm = BitmapFactory.decodeStream(is);
                msg.obj = bm;
                CookieStore store = client.getCookieStore();
                List<Cookie> cookies = store.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        JSESSIONID = cookies.get(i).getValue();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen without setting a result, so a caller waiting for one gets
     * RESULT_CANCELED.
     */
    public void clickButton(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate and dismisses the dialog if it is still
        // visible.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shared by the clear button and the eye checkbox, dispatching on the clicked view id.
     */
    class TextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_bt:
                    name.setText("");
                    break;
                case R.id.eye_cb:
                    if (eye_cb.isChecked()) {
                        password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // Puts the cursor back at the end after the text is redrawn in its other
                        // form.
                        password.setSelection(password.getText().length());
                    } else {
                        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        password.setSelection(password.getText().length());
                    }
                    break;
            }
        }
    }
}
