/*
 * Checkout screen that pays an order through either the WeChat SDK or the Alipay SDK and then
 * hands the outcome to a result screen. The order number and price arrive as intent extras in
 * onCreate. Tapping a payment row posts the order to the shop server, which returns the parameters
 * each SDK needs: WeChat gets a PayReq, while Alipay's PayTask runs on a background thread. The
 * Alipay result comes back to the main thread through mHandler, is checked by a second server
 * call, and then WXPayEntryActivity is started with extras describing success or failure. A local
 * broadcast with the WeChat pay action closes this screen, and onDestroy cancels the three HTTP
 * handles.
 */
package com.seltanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltanix.activity.wxapi.WXPayEntryActivity;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.utils.PayResult;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {
    /**
     * Reused for each navigation to the result page from the Alipay branches of mHandler.
     */
    private Intent intent;
    @ViewInject(R.id.pay_order_price)
    private TextView orderView;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    private IWXAPI api;
    /**
     * Order amount in hundredths, truncated by the int cast; for example, "12.5" becomes 1250.
     */
    private int price;
    /**
     * Handles of in-flight requests, kept so onDestroy can cancel them if the screen closes before
     * a callback arrives.
     */
    private HttpHandler<String> alipayRequest;
    private HttpHandler<String> weixinPayRequest;
    private HttpHandler<String> verifySignRequest;
    private HttpUtils httpUtils;
    private String orderInfo;
    private String orderNo;
    /**
     * Raw price string from the launching intent; it is passed unchanged to the result screen and
     * saved with the WeChat order.
     */
    private String orderprice;
    /**
     * Preferences file holding the number and price of the latest WeChat order, written in
     * weixinPay after the request is handed to WeChat; et is its editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor et;
    @ViewInject(R.id.weixinzhifu_pay)
    private RelativeLayout wexinLayout;
    @ViewInject(R.id.zhifubao_pay)
    private RelativeLayout zhifubaoLayout;
    private AlertDialog iosdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pag_order);
        ViewUtils.inject(this);
        //初始化广播接收器获得intentfilter
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilter = new IntentFilter();
        // Only this action is listened for, and the receiver ignores the intent's contents and
        // simply closes the screen.
        intentFilter.addAction("android.intent.weixin.pay");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // The receiver is registered on the application-wide local manager, so it must be
        // unregistered in onDestroy, as it is, or the manager keeps referencing this activity.
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        httpUtils = new HttpUtils();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Registration happens once per creation, before any click handler can call
        // isWXAppInstalled or sendReq.
        api.registerApp("YOUR_WECHAT_APP_ID");
        //点击订单获取的订单实付款
        orderprice = getIntent().getStringExtra("orderprice");
        // Parsing assumes the extra is present and numeric; a missing or malformed value throws
        // here and stops onCreate.
        price = (int) (Double.parseDouble(orderprice) * 100);
        // The label uses the parsed double with two decimals, so "12.5" shows as ￥12.50.
        orderView.setText("￥" + String.format("%.2f", Double.parseDouble(orderprice)));
        orderNo = getIntent().getStringExtra("orderNo");
        sp = getSharedPreferences("weixinorderNo", Context.MODE_PRIVATE);
        et = sp.edit();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the confirmation dialog decides, and only its positive
        // button finishes the activity.
        showiosdialog();
    }

    /**
     * Each row disables itself first so a second tap cannot start another payment. The WeChat row
     * is re-enabled on its early exits and when its request fails, and both rows are re-enabled in
     * onResume.
     */
    @OnClick({R.id.weixinzhifu_pay, R.id.zhifubao_pay})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.weixinzhifu_pay:
                wexinLayout.setEnabled(false);
                // If the WeChat client is missing, the row is re-enabled and the handler breaks
                // before any network call.
                if (!api.isWXAppInstalled()) {
                    CustomToast.show(getApplicationContext(), "请安装微信客户端");
                    wexinLayout.setEnabled(true);
                    break;
                }
                // 微信支付所需的最低版本
                if (api.getWXAppSupportAPI() >= 570425345) {
                    weixinPay();
                    break;
                }
                // Reached only when the level is below the threshold, because the branch above
                // breaks.
                if (api.getWXAppSupportAPI() < 570425345) {
                    CustomToast.show(getApplicationContext(), "请升级最新的微信客户端版本");
                    wexinLayout.setEnabled(true);
                }
                break;
            case R.id.zhifubao_pay:
                zhifubaoLayout.setEnabled(false);
                // The server turns the order number into the orderString that PayTask expects;
                // subject and body are fixed labels.
                RequestParams params = new RequestParams();
                params.addBodyParameter("out_trade_no", orderNo);
                params.addBodyParameter("subject", "示例商城订单");
                params.addBodyParameter("body", "示例商城订单");
                alipayRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/payment/appPay", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String sign = null;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // If the body is not JSON or lacks orderString, sign stays null and
                            // the worker thread starts but skips pay, so no message reaches
                            // mHandler.
                            sign = json.getString("orderString");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String finalSign = sign;
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // PayTask.pay blocks until the Alipay flow finishes, so it runs on
                                // this worker thread and reports through mHandler instead of
                                // touching views.
                                PayTask alipay = new PayTask(PayActivity.this);
                                if (finalSign != null) {
                                    String result = alipay.pay(finalSign);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure toasts tell a missing connection apart from any other request
                        // error.
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                    }
                });
                break;
        }
    }
    /**
     * Asks the shop server for a WeChat prepay order and copies its fields into a PayReq; this
     * callback only launches WeChat, and the payment outcome is not seen here.
     */
    private void weixinPay() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderNo", orderNo);
        weixinPayRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechat/appPay", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The fields must be wrapped in an appPay object. Any missing key throws
                    // JSONException, which is logged, and the row then stays disabled until
                    // onResume.
                    JSONObject json1 = json.getJSONObject("appPay");
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = json1.getString("partnerid");
                    request.prepayId =json1.getString("prepayid");
                    request.packageValue = json1.getString("package");
                    request.nonceStr = json1.getString("noncestr");
                    request.timeStamp = json1.getString("timeStamp");
                    request.sign = json1.getString("sign");
                    // sendReq hands control to the WeChat client, and only then are the order
                    // number and price saved to preferences.
                    api.sendReq(request);
                    et.putString("orderNo", orderNo);
                    et.putString("orderprice", orderprice);
                    // commit writes synchronously, so the values are on disk before this callback
                    // returns.
                    et.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                wexinLayout.setEnabled(true);
            }
        });
    }

    /**
     * Asks the Alipay SDK on a worker thread whether an account exists; the boolean is shown as a
     * toast by mHandler's SDK_CHECK_FLAG branch.
     */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PayActivity.this);
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * Runs on the calling thread and shows the Alipay SDK version string in a short toast.
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a 15-character key from a 10-digit month-day-hour-minute-second stamp followed by a
     * random int, cut to the first 15 characters, which may include the int's minus sign. Example:
     * 0315142530 plus -123456789 gives 0315142530-1234.
     */
    public String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    public String getSignType() {
        // Returns a fixed fragment naming RSA as the signature type, with the value in double
        // quotes.
        return "sign_type=\"RSA\"";
    }

    public void clickButton(View v) {
        showiosdialog();
    }

    /**
     * Message codes shared by the worker threads and mHandler; each worker sets what before
     * posting.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * 支付宝的信息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // PayResult parses the Alipay result string. Status 9000 still needs the server to
                // confirm the signature before success is shown.
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("resultInfo", resultInfo);
                        verifySignRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/payment/verifySign", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                               // Success requires this exact body text; any other text, even with
                               // extra whitespace or fields, shows the failure toast.
                               if(responseInfo.result.equals("{\"verifySign\":\"success\"}")){
                                    //支付成功后跳转到定位支付成功页面
                                    intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
                                    // WXPayEntryActivity also serves as the Alipay result page:
                                    // zhifubaoflag true marks success, while the failure branch
                                    // sends the int extra zhifubao instead.
                                    intent.putExtra("zhifubaoflag", true);
                                    intent.putExtra("orderNo", orderNo);
                                    intent.putExtra("orderprice", orderprice);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    CustomToast.show(getApplicationContext(), "订单支付失败");
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                                } else {
                                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                                }
                            }
                        });
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 8000 keeps the screen open and re-enables the row, so the
                            // user can wait or try again.
                            CustomToast.show(getApplicationContext(), "支付结果确认中");
                            zhifubaoLayout.setEnabled(true);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            //支付失败跳转到支付失败页面
                            intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
                            // -9000 is the value the result page receives for any Alipay status
                            // other than 9000 or 8000, including cancellation.
                            intent.putExtra("zhifubao", -9000);
                            intent.putExtra("orderNo", orderNo);
                            intent.putExtra("orderprice", orderprice);
                            startActivity(intent);
                            finish();
                            // This still runs after finish, because finish only schedules the
                            // close.
                            zhifubaoLayout.setEnabled(true);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(PayActivity.this,"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabling both rows undoes the disable from OnClick whenever the screen comes back,
        // including on return from the WeChat or Alipay client.
        zhifubaoLayout.setEnabled(true);
        wexinLayout.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        broadcastManager.unregisterReceiver(broadcastReceiver);
        //取消网络请求
        if (alipayRequest != null) {
            // Cancelling stops late callbacks from running against a destroyed activity; clearing
            // the field prevents a second cancel.
            alipayRequest.cancel();
            alipayRequest = null;
        }
        if (weixinPayRequest != null) {
            weixinPayRequest.cancel();
            weixinPayRequest = null;
        }
        if (verifySignRequest != null) {
            verifySignRequest.cancel();
            verifySignRequest = null;
        }
    }


    /**
     * Creates a new dialog on each call; confirming finishes the activity, and the empty negative
     * listener leaves the user on the payment page.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("确定要离开支付页面？")
                .setPositiveButton("确认离开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton("继续支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iosdialog.setCancelable(false);
        iosdialog.show();
    }
}
