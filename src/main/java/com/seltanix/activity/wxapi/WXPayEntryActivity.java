/*
 * Shows whether an order payment succeeded and lets the user retry with WeChat Pay or Alipay.
 * WeChat results arrive through api.handleIntent in onCreate and onNewIntent, which calls onResp.
 * Before a WeChat request is sent, weixinPay stores the order number and price in shared
 * preferences so that onResp can read them back even in a fresh instance. For Alipay, OnClick
 * fetches a signed order string from the server, a background thread runs PayTask.pay, and
 * mHandler checks the result with the server on the main thread. Every outcome is shown by
 * toggling the same result views.
 */
package com.seltanix.activity.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltanix.activity.MyOrderViewPgerFragmentActivity;
import com.seltanix.activity.R;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.utils.PayResult;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with the same app id that weixinPay puts into PayReq. It both dispatches
     * incoming WeChat intents and sends payment requests.
     */
    private IWXAPI api;
    /**
     * 支付宝支付结果码区分
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * 布局组件
     */
    @ViewInject(R.id.other_pay_way)
    private LinearLayout layout;
    /**
     * The view fields are filled by ViewUtils.inject in onCreate and are null before that call.
     * This button opens the order list and is visible only in the success state.
     */
    @ViewInject(R.id.check_order_details)
    private Button button;
    @ViewInject(R.id.pay_result)
    private TextView tv;
    @ViewInject(R.id.success_fail_img)
    private ImageView imageView;
    /**
     * Disabled while a WeChat payment is in progress so a second tap cannot start another request.
     * It is re-enabled on a failed response or a failed server call.
     */
    @ViewInject(R.id.weixinzhifu_pay)
    private RelativeLayout wexinLayout;
    /**
     * Disabled while an Alipay payment runs. It is re-enabled on HTTP failure, on status 8000 and
     * on any other non-9000 status.
     */
    @ViewInject(R.id.zhifubao_pay)
    private RelativeLayout zhifubaoLayout;
    /**
     * Shown together with layout only in the failure state, so the user can retry with another
     * method.
     */
    @ViewInject(R.id.fails_info)
    private TextView failstv;
    /**
     * 微信支付订单
     */
    private String orderNo;
    /**
     * Read from the intent extras or from preferences, and written back in weixinPay. This class
     * never displays it.
     */
    private String price;

    /**
     * One client shared by all four server calls in this class.
     */
    private HttpUtils httpUtils;
    /**
     * Assigned only by the verifySign request in mHandler.
     */
    private HttpHandler<String> send;

    /**
     * 返回按钮
     * @param view
     */
    public void clickButton(View view){
        // Closes the screen and leaves the stored order in preferences untouched.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Must run after setContentView, because injection looks up each annotated id in the
        // inflated layout.
        ViewUtils.inject(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // A private preferences file that outlives this instance. When WeChat returns and the
        // activity is recreated, the order number is recovered from here instead of from fields.
        sp = getSharedPreferences("weixinorderNo", Context.MODE_PRIVATE);
        // The editor is kept so that weixinPay can write without reopening the file.
        et = sp.edit();

        httpUtils = new HttpUtils();

        try{
            // Passes the launching intent to the WeChat SDK so a payment reply can reach onResp.
            api.handleIntent(getIntent(), this);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // A caller can open the screen directly in a given state. With zhifubaoflag=true it shows
        // success. Otherwise, with zhifubao set to a nonzero value such as 1, it shows failure
        // with the retry options. With neither extra, the views keep their layout defaults and
        // orderNo stays null.
        if(getIntent().getBooleanExtra("zhifubaoflag",false)){
            orderNo = getIntent().getStringExtra("orderNo");
            price = getIntent().getStringExtra("orderprice");

            button.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            failstv.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.success);
            tv.setText("订单支付成功");

        }else if(getIntent().getIntExtra("zhifubao",0)!=0){
            orderNo = getIntent().getStringExtra("orderNo");
            price = getIntent().getStringExtra("orderprice");

            button.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            failstv.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.fails);
            tv.setText("订单支付失败");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch rather
        // than the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付返回
        if(resp.getType()== 5) {
            /**
             * 支付成功
             */
            if (resp.errCode == 0) {
                // Reads the saved values, because a recreated instance has null fields. An empty
                // string is returned if weixinPay never stored them.
                orderNo = sp.getString("orderNo", "");
                price = sp.getString("orderprice", "");

                // Local broadcast only, so receivers must be registered in this app's process. It
                // is sent on success and on every failure or cancel.
                Intent intent = new Intent("android.intent.weixin.pay");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                //微信支付成功以后，进行验证订单状态是否成功。
                checkWeiXinPayResult(orderNo);

            } else {
                // Lets the user retry WeChat after a failed or cancelled payment.
                wexinLayout.setEnabled(true);

                orderNo = sp.getString("orderNo", "");
                price = sp.getString("orderprice", "");

                button.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                failstv.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.fails);
                tv.setText("订单支付失败");

                Intent intent = new Intent("android.intent.weixin.pay");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }
    /**
     * 点击事件
     * @param view
     */
    @OnClick({R.id.zhifubao_pay,R.id.weixinzhifu_pay,R.id.check_order_details})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.zhifubao_pay://支付宝支付
                // Blocks repeat taps until this payment finishes or fails.
                zhifubaoLayout.setEnabled(false);
                RequestParams params = new RequestParams();
                // orderNo comes from the extras or from preferences, so it is null if neither
                // supplied it.
                params.addBodyParameter("out_trade_no",orderNo);
                params.addBodyParameter("subject","商城订单");
                params.addBodyParameter("body","商城订单");
                httpUtils.send(HttpRequest.HttpMethod.POST,"https://www.shop.example/payment/appPay",
                        params,new RequestCallBack<String>() {
                           @Override
                           public void onSuccess(ResponseInfo<String> responseInfo) {

                               String sign = null;
                               try {
                                   // The server reply must be JSON with an orderString field. If
                                   // parsing fails, finalSign stays null, the thread returns
                                   // without posting a message, and nothing here re-enables
                                   // zhifubaoLayout.
                                   sign = new JSONObject(responseInfo.result).getString("orderString");
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                               // A final copy, because the anonymous Runnable can only capture
                               // effectively final locals.
                               final String finalSign = sign;
                               Runnable payRunnable = new Runnable() {
                                   @Override
                                   public void run() {
                                       // 构造PayTask 对象
                                       PayTask alipay = new PayTask(WXPayEntryActivity.this);
                                       //finalSign:服务器返回的签名请求字符串
                                       if(finalSign != null) {
                                           // 调用支付接口，获取支付结果
                                           String result = alipay.pay(finalSign);

                                           // pay blocks until Alipay finishes, so it runs off the
                                           // main thread. The result goes back through mHandler so
                                           // that views are only touched on the main thread.
                                           Message msg = new Message();
                                           msg.what = SDK_PAY_FLAG;
                                           msg.obj = result;
                                           mHandler.sendMessage(msg);
                                       }
                                   }
                               };
                               // 必须异步调用
                               Thread payThread = new Thread(payRunnable);
                               payThread.start();
                           }
                           @Override
                           public void onFailure(HttpException e, String s) {
                               // The message depends on whether the device has any network, not on
                               // the HTTP error itself.
                               if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                                   CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                               }else {
                                   CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                               }
                               zhifubaoLayout.setEnabled(true);
                           }
                       });

                break;
            case R.id.weixinzhifu_pay://微信支付
                wexinLayout.setEnabled(false);
                weixinPay();
                break;
            case R.id.check_order_details:
                // Finishes after opening the order list, so Back does not return to this result
                // screen.
                startActivity(new Intent(getApplicationContext(), MyOrderViewPgerFragmentActivity.class));
                finish();
                break;
        }
    }

    /**
     * 微信支付成功以后，验证订单状态
     */
    private void checkWeiXinPayResult(String orderNo){
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("orderNo",orderNo);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechat/queryOrderApi",
        requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body must match exactly, including field order and the absence of spaces.
                // For example, {"queryOrderApi": "success"} with a space matches neither branch,
                // and the views stay as they were.
                if(responseInfo.result.equals("{\"queryOrderApi\":\"success\"}")){
                    button.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    failstv.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.success);
                    tv.setText("订单支付成功");

                }else if(responseInfo.result.equals("{\"queryOrderApi\":\"fails\"}")){
                    button.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    failstv.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.fails);
                    tv.setText("订单支付失败");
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
    }

    /**
     * Both are set in onCreate and must not be used before it runs.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor et;
    /**
     * 微信支付
     */
    private void weixinPay(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderNo",orderNo);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechat/appPay", params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject json1 = json.getJSONObject("appPay");
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = json1.getString("partnerid");
                    request.prepayId= json1.getString("prepayid");
                    request.packageValue = json1.getString("package");
                    request.nonceStr = json1.getString("noncestr");
                    request.timeStamp= json1.getString("timeStamp");
                    request.sign= json1.getString("sign");
                    // Hands the request to WeChat. The outcome comes back later as a new intent,
                    // through onNewIntent or onCreate, into onResp.
                    api.sendReq(request);
                    
                    // Saved with commit, which writes synchronously, so the values are on disk
                    // before WeChat's reply can recreate this activity.
                    et.putString("orderNo", orderNo);
                    et.putString("orderprice", price);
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
                // Re-enables WeChat retry only when the prepay request itself fails. A JSON error
                // in onSuccess leaves the button disabled.
                wexinLayout.setEnabled(true);
            }
        });
    }

    /**
     * 支付宝支付成功以后，服务器验证数据
     */
    private Handler mHandler = new Handler() {
        // The Handler is built during construction on the main thread and binds to that thread's
        // looper, so handleMessage can update views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string from PayTask into the status and result
                    // parts read below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {

                        RequestParams requestParams = new RequestParams();
                        requestParams.addBodyParameter("resultInfo",resultInfo);
                        // The raw result text is sent for server-side signature checking. Only the
                        // server's answer decides which state is shown.
                        send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/payment/verifySign"
                        ,requestParams, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Any body other than this exact string, including an empty one,
                                // is treated as failure.
                                if(responseInfo.result.equals("{\"verifySign\":\"success\"}")){
                                    button.setVisibility(View.VISIBLE);
                                    layout.setVisibility(View.GONE);
                                    failstv.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.success);
                                    tv.setText("订单支付成功");
                                }else{
                                    button.setVisibility(View.GONE);
                                    layout.setVisibility(View.VISIBLE);
                                    failstv.setVisibility(View.VISIBLE);
                                    imageView.setImageResource(R.drawable.fails);
                                    tv.setText("订单支付失败");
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

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Only a toast is shown and the view state is left as it was, so the user
                        // can try again.
                        CustomToast.show(getApplicationContext(),"支付结果确认中");
                        zhifubaoLayout.setEnabled(true);
                    } else {
                        button.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                        failstv.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.fails);
                        tv.setText("订单支付失败");
                        zhifubaoLayout.setEnabled(true);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object the message carries, appended to the label text.
                    Toast.makeText(getApplicationContext(), "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };

}
