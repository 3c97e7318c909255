/*
 * Shows an order confirmation screen in two modes: cart checkout, chosen when the intent's "now"
 * extra is -1, where grouped Cart lists fill an expandable list; and single-product purchase,
 * where the product is fetched from the server and shown in a fixed panel. A boolean "flag" extra
 * turns the single purchase into a deposit order that needs a chosen delivery time and uses a
 * fixed freight of 20. On start it reads the session id, loads an address, and once both an
 * address id and a goods total exist it fetches or sets freight and refreshes the totals.
 * Submitting posts the order with the session cookie and then opens payment (request 88) or login
 * (520); results from the address picker (99, 100) and login re-run the address and freight steps.
 * Fields such as placeId, allprice, freightSum and product carry state between the asynchronous
 * callbacks, and onDestroy cancels any pending request.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.seltanix.adapter.MyOrderAdapter;
import com.seltanix.bean.Cart;
import com.seltanix.bean.DetailAddress;
import com.seltanix.bean.Freight;
import com.seltanix.bean.ImmediateBuyList;
import com.seltanix.bean.OrderNo;
import com.seltanix.bean.Place;
import com.seltanix.bean.ProductInfo;
import com.seltanix.bean.QueryAddressLogin;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.ExpandListviewForsollview;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderEnsureActivity extends AppCompatActivity {
    // 联网请求
    private HttpUtils httpUtils;
    /**
     * Taken from the application's global config in initView; it loads the product image in single
     * mode and is handed to the list adapter in cart mode.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Each request handle is kept only so that onDestroy can cancel it; a new send overwrites the
     * previous handle of the same kind.
     */
    private HttpHandler<String> immediateBuyRequest, immediateOrderRequest, oneYuanOrderRequest, cartOrderRequest, addressRequest, immediateFreightRequest, freightRequest, expectTimeRequest;

    /**
     * Goods total as a string, without freight. Cart mode reads it from the "sumprice" extra;
     * single mode computes it from quantity times unit price. It stays null until known, and every
     * freight step is skipped while it is null.
     */
    private String allprice = null;
    @ViewInject(value = R.id.order_details_list)
    private ExpandListviewForsollview listView;
    /**
     * One map per seller group. The cart list for group i is read with orderKey.get(i), so
     * orderList and orderKey must have the same length and order.
     */
    private List<HashMap<String, List<Cart>>> orderList;
    private List<String> orderKey;
    /**
     * Built only in cart mode; queryFreight calls it, so that request must only run when
     * nowpaynumber is -1.
     */
    private MyOrderAdapter adapter;
    @ViewInject(value = R.id.order_ensure_all_price)
    private TextView orderallprice;
    @ViewInject(value = R.id.order_ensure_freight)
    private TextView orderallfreight;

    // 提示
    private AlertDialog iosdialog;
    private LoadingDialog dialog;
    // 订单地址与提交
    @ViewInject(value = R.id.order_submit)
    private Button button, suButton;
    @ViewInject(value = R.id.or_address)
    private ImageView orImg;
    @ViewInject(value = R.id.order_ensure_goods_price)
    private TextView ordergoodsprice;
    @ViewInject(value = R.id.refer_order_show)
    private TextView orderensureshow;
    @ViewInject(value = R.id.pag_and_delivery)
    private TextView pay_delivery;
    @ViewInject(value = R.id.debit_and_time)
    private TextView time;
    @ViewInject(value = R.id.debit_time)
    private RelativeLayout timelayout;
    /**
     * Shared by every screen this activity launches; each launch replaces it before starting.
     */
    private Intent intent;
    /**
     * Address currently chosen, set by the address load or the picker result. The deposit-order
     * check reads its receiving address, so it stays null until one of those arrives.
     */
    private DetailAddress detailAddress;
    // 立即支付界面
    @ViewInject(value = R.id.immediately_pay_layout)
    private RelativeLayout rLayout;
    @ViewInject(value = R.id.now_pay_line)
    private View view;
    @ViewInject(value = R.id.shopper_name)
    private TextView shopName;
    @ViewInject(value = R.id.shopper_img)
    private ImageView goodsImageView;
    @ViewInject(value = R.id.shopping_name)
    private TextView goodsName;
    @ViewInject(value = R.id.shopper_num)
    private TextView goodsNum;
    @ViewInject(value = R.id.shopper_price)
    private TextView priceTv;
    @ViewInject(value = R.id.order_details_bottom)
    private RelativeLayout submitlayout;
    @ViewInject(value = R.id.refer_order_allprice)
    private TextView orderpriceTv;
    @ViewInject(value = R.id.refer_order_freight)
    private TextView freView;
    /**
     * Filled by initDatas. freightImmeSum reads its seller and product ids, so the single-purchase
     * freight request depends on this response having arrived first.
     */
    private ProductInfo product;
    /**
     * Quantity for a single purchase; the default of -1 from the intent marks cart mode, and every
     * branch in the class tests this value.
     */
    private int nowpaynumber = 0;
    /**
     * Seller id of the single product, sent as sellerId by both immediate order requests; it stays
     * 0 until initDatas succeeds.
     */
    private int sellId = 0;
    // 地址编辑动态界面
    @ViewInject(value = R.id.edit_order_address)
    private RelativeLayout layout;
    @ViewInject(value = R.id.edit_add_order_address)
    private RelativeLayout addlayout;
    @ViewInject(value = R.id.order_address_name)
    private TextView naddress;
    @ViewInject(value = R.id.order_address_number)
    private TextView numaddress;
    @ViewInject(value = R.id.order_address_detail)
    private TextView dataddress;
    /**
     * Becomes true when the picker returns "select" as true; after that, submitAddress no longer
     * replaces the picked address when the address list is reloaded.
     */
    private boolean selectflag = false;
    /**
     * Row preselected in the delivery-time dialog, updated on each pick so that the next dialog
     * opens on the last choice.
     */
    private int checkedTimeIndex = 0;
    /**
     * Filled from getBooleanExtra with a default of false, so it is never null when unboxed in the
     * branches below.
     */
    private Boolean orderflag;
    /**
     * Total freight shown on screen and sent with immediate orders. The freight callbacks reset it
     * to 0 before summing; deposit mode sets it to 20 directly.
     */
    private double freightSum;
    /**
     * Empty string means no stored session, and each parameter builder then leaves out the Cookie
     * header.
     */
    private String sessionId = null;
    /**
     * Id of the chosen address; 0 means none yet, and every freight step tests for a value other
     * than 0 before it runs.
     */
    private int placeId = 0;

    @ViewInject(value = R.id.goods_sku1)
    private TextView sku1;
    @ViewInject(value = R.id.goods_sku2)
    private TextView sku2;
    @ViewInject(value = R.id.goods_sku3)
    private TextView sku3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ensure);
        // Must run after setContentView so that the annotated fields and the OnClick method bind
        // to the inflated views; initView uses those fields straight away.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Reads the intent extras, sets up the layout for either cart or single mode, loads the
     * session id, and starts the product and address requests.
     */
    private void initView() {
        dialog = new LoadingDialog(OrderEnsureActivity.this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        // 联网工具
        httpUtils = new HttpUtils();
        // Each extra has a fallback: a missing "sumprice" leaves allprice null, a missing "now"
        // gives -1 (cart mode), and a missing "flag" gives false.
        allprice = getIntent().getStringExtra("sumprice");
        nowpaynumber = getIntent().getIntExtra("now", -1);
        orderflag = getIntent().getBooleanExtra("flag", false);


        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();

        // Cart mode hides the single-product panel and shows the grouped list; the else branch
        // does the reverse and picks the button and delivery texts from orderflag.
        if (nowpaynumber == -1) {
            rLayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // With no "sumprice" extra the price labels keep their layout text. The upper label
            // shows the raw string, while the goods label is formatted to two places, for example
            // "12.5" becomes "￥12.50".
            if (allprice != null) {
                orderpriceTv.setText("￥" + allprice);
                ordergoodsprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice)));
            }

            Intent intent = getIntent();
            // The extras are cast without checks; both must be the list types the adapter and
            // itemOrder expect.
            orderList = (List<HashMap<String, List<Cart>>>) intent.getSerializableExtra("list");
            orderKey = (List<String>) intent.getSerializableExtra("key");
            adapter = new MyOrderAdapter(getApplicationContext(), orderList, orderKey, bitmapUtils);
            // 设置ExpandableListView点击没有反应
            listView.setGroupIndicator(null);
            listView.setDivider(null);
            // Returning true consumes every group click, so groups cannot be collapsed by tapping.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
            button.setText("提交订单");
            orderensureshow.setText("应付金额:");
            pay_delivery.setText("在线支付/普通快递");
            timelayout.setVisibility(View.GONE);
            // 给ExpandableListView填充数据
            listView.setAdapter(adapter);
            // Must follow setAdapter, because the loop reads the group count from the adapter.
            getAllExpandListView();
        } else {
            // Deposit order: the delivery-time row and the bottom total bar are shown at once,
            // because freight is a fixed value rather than a server result.
            if (orderflag) {
                button.setText("支付1元定金");
                orderensureshow.setText("订单总额:");
                pay_delivery.setText("在线支付/嗖嗖跑腿");
                timelayout.setVisibility(View.VISIBLE);
                submitlayout.setVisibility(View.VISIBLE);
            }else {
                button.setText("提交订单");
                orderensureshow.setText("应付金额:");
                pay_delivery.setText("在线支付/普通快递");
                timelayout.setVisibility(View.GONE);
            }
            rLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // 取得存储器中的登录信息
        sharedPreferences();
        // 如果是单独购买，展示该商品的详情
        if (nowpaynumber != -1) {
            // initDatas and submitAddress both run asynchronously in either order. Each success
            // callback checks placeId and allprice itself, so whichever one finishes second
            // triggers the freight step.
            initDatas();
        }
        // Runs in both modes; the address it loads is what unlocks freight calculation.
        submitAddress();
    }

    private void initDatas() {
        // Posts with only the session cookie. The response carries immediateBuyList either as the
        // status "please-login" or as a JSON string that has to be parsed a second time.
        immediateBuyRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/immedbuy/immediateBuyList", getParamsAddress(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The same two-way failure toast appears in every request: no network at all, or
                // network present but the request failed.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Skips the loading dialog if the activity is already finishing, because showing a
                // dialog on a finishing activity can fail.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                ImmediateBuyList iList = JSONObject.parseObject(responseInfo.result, ImmediateBuyList.class);
                // On "please-login" nothing is shown here; the address request reports the login
                // state through showiosdialog.
                if (!iList.getImmediateBuyList().equals("please-login")) {
                    try {
                        // The inner string holds two objects, productInfo for display and pricing,
                        // and ImmediateInfo, which is read only for its three sku values.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(iList.getImmediateBuyList());
                        org.json.JSONObject productJson = jsonObject.getJSONObject("productInfo");
                        org.json.JSONObject immediateJson = jsonObject.getJSONObject("ImmediateInfo");

                        product = JSON.parseObject(productJson.toString(), ProductInfo.class);
                        ProductInfo immediateInfo = JSON.parseObject(immediateJson.toString(), ProductInfo.class);
                        shopName.setText(product.getSellerShopName());
                        // The image path from the product is appended to the site root to build
                        // the full image URL.
                        bitmapUtils.display(goodsImageView, "http://www.shop.example/" + product.getListImages());
                        goodsName.setText(product.getProductName());
                        priceTv.setText("￥" + String.format("%.2f", product.getPrice()));
                        sellId = product.getSellerId();
                        goodsNum.setText("X" + nowpaynumber);
                        sku1.setText(immediateInfo.getSku1());
                        sku2.setText(immediateInfo.getSku2());
                        sku3.setText(immediateInfo.getSku3());
                        // Double arithmetic can leave long tails, for example 3 × 9.9 gives
                        // "29.700000000000003". The labels below format it to "29.70", but
                        // allprice itself keeps the full string.
                        allprice = String.valueOf(nowpaynumber * product.getPrice());
                        orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice)));
                        ordergoodsprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice)));
                        // 如果地址存在，则重新执行邮费计算
                        if (placeId != 0 && allprice != null && nowpaynumber !=-1) {
                            if (orderflag){
                                freightSum =20;
                                // The freight label has no currency sign, while the total labels
                                // do; the totals become goods plus freight, for example 29.70 + 20
                                // = "￥49.70".
                                freView.setText(String.format("%.2f", freightSum));
                                orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                                orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                                orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                            }else {
                                queryImmeFreight();
                            }
                        } else {
                            if (placeId != 0 && allprice != null && nowpaynumber == -1) {
                                queryFreight();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every success path, including "please-login" and parse failures, so the
                // loading dialog never stays open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Expands each group so that all cart rows are visible; combined with the click listener that
     * blocks group clicks, the groups stay open.
     */
    public void getAllExpandListView() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    // 读取用户登录信息
    private void sharedPreferences() {
        // Reads "JSESSIONID" from the private "usrInfo" file. The default "" lets the parameter
        // builders treat a missing value as no session.
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Only the address rows, the time row and the submit button have cases; the other ids listed
     * fall through to default and do nothing.
     */
    @OnClick(value = {R.id.edit_order_address, R.id.edit_add_order_address, R.id.debit_time, R.id.order_submit, R.id.order_details_bottom, R.id.order_ensure_freight})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.edit_order_address:
                // Both address rows open the same picker with different request codes, 99 for the
                // filled row and 100 for the empty row. onActivityResult handles both the same
                // way.
                intent = new Intent(getApplicationContext(), AddressManageActivity.class);
                intent.putExtra("oneyuanaddressflag",orderflag);
                startActivityForResult(intent, 99);
                break;
            case R.id.edit_add_order_address:
                intent = new Intent(getApplicationContext(), AddressManageActivity.class);
                intent.putExtra("oneyuanaddressflag",orderflag);
                startActivityForResult(intent, 100);
                break;
            case R.id.debit_time:
                getTime();
                break;
            case R.id.order_submit:
                // The submit button's mode follows nowpaynumber: -1 submits the whole cart, any
                // other value submits the single product as either a deposit order or a normal
                // one.
                if (nowpaynumber == -1) {
                    // 提交购物车内所有商品进行结算
                    submitOrder();
                } else {
                    // 提交立即购买的商品进行结算
                    if (orderflag){
                        // A deposit order needs a delivery time first; the time text is only
                        // filled by the dialog in getTime.
                        if (TextUtils.isEmpty(time.getText().toString())){
                            CustomToast.show(getApplicationContext(), "请选择期望送达的时间");
                        }else {
                            // Only addresses that start with "北京市" and end in one of seven listed
                            // districts are accepted. For example, "北京市朝阳区" has its last "区" at
                            // index 5, and substring(3) gives "朝阳区". The four-character district
                            // is cut at d-3 instead of d-2. The substring runs to the end of the
                            // string, so the district must be the last part of the receiving
                            // address. With no address chosen, neither branch runs and no message
                            // appears.
                            if (detailAddress!=null && detailAddress.getReceivingAddress().startsWith("北京市")){
                            int d = detailAddress.getReceivingAddress().lastIndexOf("区");
                                if (d != -1 && (detailAddress.getReceivingAddress().substring(d-2).equals("东城区") || detailAddress.getReceivingAddress().substring(d-2).equals("西城区")
                                        || detailAddress.getReceivingAddress().substring(d-2).equals("朝阳区") || detailAddress.getReceivingAddress().substring(d-2).equals("海淀区")
                                        || detailAddress.getReceivingAddress().substring(d-3).equals("石景山区") || detailAddress.getReceivingAddress().substring(d-2).equals("丰台区")
                                        || detailAddress.getReceivingAddress().substring(d-2).equals("大兴区"))){
                                    submitOneYuanImmdeOrder();
                                }else {
                                    CustomToast.show(getApplicationContext(), "预约地址仅限北京市5环以内");
                                }
                            }else if (detailAddress!=null && !detailAddress.getReceivingAddress().startsWith("北京市")){
                                CustomToast.show(getApplicationContext(), "预约地址仅限北京市5环以内");
                            }

                        }
                    }else {
                        submitImmdeOrder();
                    }
                }
                break;
            default:
                break;
        }
    }
    // 提交立即购买的订单
    private void submitImmdeOrder() {
        // Posts the single-product order; the body comes from addImmdeOrder and relies on sellId,
        // freightSum and placeId already being set.
        immediateOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/addOrderDispose", addImmdeOrder(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Status is read from addOrder: "add-success" leads to payment, "please-login"
                // leads to login, and any other value shows nothing.
                OrderNo orderNo = JSONObject.parseObject(responseInfo.result, OrderNo.class);
                if (orderNo.getAddOrder().equals("add-success")) {
                    intent = new Intent(getApplicationContext(), PayActivity.class);
                    // substring(1) strips the leading currency sign, so "￥49.70" is sent as
                    // "49.70". The label must already hold a price with that one-character prefix.
                    intent.putExtra("orderprice", orderpriceTv.getText().toString().substring(1));
                    intent.putExtra("orderNo", orderNo.getOrderNo());

                    // Request 88 locks the screen on return, whatever the result code.
                    startActivityForResult(intent, 88);
                } else {
                    if (orderNo.getAddOrder().equals("please-login")) {

                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 520);
                    }
                }
            }
        });
    }

    /**
     * Body: seller, freight, address id, and invoice flag and type both fixed at 0; the product
     * and quantity are not part of this body.
     */
    private RequestParams addImmdeOrder() {
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("sellerId", String.valueOf(sellId));
        params.addBodyParameter("freight", String.valueOf(freightSum));
        params.addBodyParameter("placeOrderId", String.valueOf(placeId));
        params.addBodyParameter("isInvoice", String.valueOf(0));
        params.addBodyParameter("itypeId", String.valueOf(0));
        return params;
    }
    /**
     * Builds the same fields as addImmdeOrder plus delivery way, a deposit of 1 and the chosen
     * time, then posts to the deposit-order endpoint. On success the payment screen is always
     * given a price of "1", not the order total.
     */
    private void submitOneYuanImmdeOrder(){
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("sellerId", String.valueOf(sellId));
        params.addBodyParameter("freight", String.valueOf(freightSum));
        params.addBodyParameter("placeOrderId", String.valueOf(placeId));
        params.addBodyParameter("isInvoice", String.valueOf(0));
        params.addBodyParameter("itypeId", String.valueOf(0));
        params.addBodyParameter("distributionWay", "嗖嗖跑腿");
        params.addBodyParameter("deposit", String.valueOf(1));
        // The click handler has already checked that this text is not empty before this method is
        // called.
        params.addBodyParameter("expectTime", time.getText().toString());
        oneYuanOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/experience/addOrder", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderNo orderNo = JSONObject.parseObject(responseInfo.result, OrderNo.class);
                if (orderNo.getAddOrder().equals("add-success")) {
                    intent = new Intent(getApplicationContext(), PayActivity.class);
                    intent.putExtra("orderprice", String.valueOf(1));
                    intent.putExtra("orderNo", orderNo.getOrderNo());

                    startActivityForResult(intent, 88);
                } else {
                    if (orderNo.getAddOrder().equals("please-login")) {

                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 520);
                    }
                }
            }
        });

    }

    // 携带登录Cookie的请求参数
    private RequestParams getParamsAddress() {
        // Cookie-only parameters, used for the product and address requests.
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        return params;
    }

    /**
     * Wraps the cart order text from itemOrder in one "orderJson" body field, with the session
     * cookie when one exists.
     */
    private RequestParams addOrder() {
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("orderJson", itemOrder());
        return params;
    }

    /**
     * Builds the order text by calling Map.toString and then replacing every "=" with ":". For
     * example, {quantity=2, cartId=7} becomes {quantity:2, cartId:7}. Keys stay unquoted, HashMap
     * decides the key order, and any "=" inside a value is also turned into ":".
     */
    private String itemOrder() {
        Map<String, String> m = new HashMap<>();
        List<Map<String, String>> list = new ArrayList<>();

        int quantity = 0;
        for (int i = 0; i < orderList.size(); i++) {
            // Walks every cart in every seller group and flattens them into one items list.
            List<Cart> carts = orderList.get(i).get(orderKey.get(i));
            for (int j = 0; j < carts.size(); j++) {
                Map<String, String> map = new HashMap<>();
                map.put("subtotal", String.valueOf(carts.get(j).getSubtotal()));
                map.put("quantity", String.valueOf(carts.get(j).getQuantity()));
                map.put("cartId", String.valueOf(carts.get(j).getCartId()));
                map.put("productId", String.valueOf(carts.get(j).getProductId()));
                map.put("sellerId", String.valueOf(carts.get(j).getSellerId()));
                // The sku values are wrapped in literal quotes so they appear as quoted strings in
                // the final text; the numeric fields stay bare.
                map.put("sku1", "\"" + carts.get(j).getSku1() + "\"");
                map.put("sku2", "\"" + carts.get(j).getSku2() + "\"");
                map.put("sku3", "\"" + carts.get(j).getSku3() + "\"");
                // orderNumber is the total quantity of all carts, for example quantities 2 and 3
                // give 5.
                quantity += carts.get(j).getQuantity();
                list.add(map);

            }
        }
        // The inner list is turned into text here, and the replacement at the end also reaches
        // these nested "=" signs.
        m.put("items", list.toString());
        m.put("placeOrderId", String.valueOf(placeId));
        m.put("isInvoice", String.valueOf(0));
        m.put("orderNumber", String.valueOf(quantity));
        m.put("itypeId", String.valueOf(0));
        return m.toString().replaceAll("=", ":");
    }

    // 提交购物车的订单
    public void submitOrder() {
        // Posts the whole cart. The status is read from addCartOrder, which adds a "stock-less"
        // case on top of the two statuses used by the immediate order.
        cartOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/addCartOrderDispose", addOrder(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderNo orderNo = JSONObject.parseObject(responseInfo.result, OrderNo.class);
                if (orderNo.getAddCartOrder().equals("add-success")) {
                    intent = new Intent(getApplicationContext(), PayActivity.class);
                    // Sends the displayed total, including freight once the freight step has run,
                    // without its leading currency sign.
                    intent.putExtra("orderprice", orderpriceTv.getText().toString().substring(1));
                    intent.putExtra("orderNo", orderNo.getOrderNo());

                    startActivityForResult(intent, 88);
                } else {
                    if (orderNo.getAddCartOrder().equals("please-login")) {

                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 520);
                    } else {
                        if (orderNo.getAddCartOrder().equals("stock-less")) {
                            CustomToast.show(getApplicationContext(), "库存不足");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a modal prompt that cannot be dismissed with back. Logging in returns through request
     * 520; cancelling closes this screen.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(this);
        iosdialog
                .builder()
                .setTitle("提示")
                .setMsg("请登录")
                .setPositiveButton("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getApplicationContext(),
                                LoginActivity.class), 520);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iosdialog.setCancelable(false);
        iosdialog.show();
    }

    // 展示地址
    public void submitAddress() {
        // Loads the user's addresses. The result either prompts for login, shows the empty
        // add-address row, or fills the address row and then triggers freight.
        addressRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryPlaceOrderId", getParamsAddress(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is parsed twice: first as QueryAddressLogin to read queryPlaceOrder
                // as a status string, and then, if it is neither status, as Place, where the same
                // field is a list of addresses.
                QueryAddressLogin  login = JSONObject.parseObject(responseInfo.result, QueryAddressLogin.class);
                if (login != null) {
                    if (login.getQueryPlaceOrder().equals("please-login")) {
                        showiosdialog();
                    } else if (login.getQueryPlaceOrder().equals("fill-single")) {
                        layout.setVisibility(View.GONE);
                        addlayout.setVisibility(View.VISIBLE);
                    } else {
                        Place place = JSONObject.parseObject(responseInfo.result, Place.class);
                        // Skipped once the user has picked an address, so a reload after login
                        // keeps the choice.
                        if (!selectflag) {
                            // 优先选用默认地址
                            for (int i = 0; i < place.getQueryPlaceOrder().size(); i++) {
                                if (place.getQueryPlaceOrder().get(i).getStatus() == 1) {
                                    placeId = place.getQueryPlaceOrder().get(i).getPlaceOrderId();
                                    naddress.setText(place.getQueryPlaceOrder().get(i).getConsigneeName());
                                    numaddress.setText(place.getQueryPlaceOrder().get(i).getCellPhone());
                                    dataddress.setText(place.getQueryPlaceOrder()
                                            .get(i).getReceivingAddress() + place.getQueryPlaceOrder().get(i).getDetailAddress());
                                    detailAddress = place.getQueryPlaceOrder().get(i);
                                    break;
                                }
                            }
                            // Falls back to the first address when no default was found. Because
                            // it tests placeId, a value kept from an earlier load also skips this
                            // fallback.
                            if (placeId == 0) {
                                placeId = place.getQueryPlaceOrder().get(0).getPlaceOrderId();
                                naddress.setText(place.getQueryPlaceOrder().get(0).getConsigneeName());
                                numaddress.setText(place.getQueryPlaceOrder().get(0).getCellPhone());
                                dataddress
                                        .setText(place.getQueryPlaceOrder().get(0).getReceivingAddress() + place.getQueryPlaceOrder().get(0).getDetailAddress());
                                detailAddress = place.getQueryPlaceOrder().get(0);
                            }
                            layout.setVisibility(View.VISIBLE);
                            addlayout.setVisibility(View.GONE);
                            // 如果地址存在，则重新执行邮费计算
                            if (placeId != 0 && allprice != null && nowpaynumber != -1) {
                                if (orderflag){
                                    freightSum =20;
                                    freView.setText(String.format("%.2f", freightSum));
                                    orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                                    orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                                    orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                                }else {
                                    queryImmeFreight();
                                }
                            } else {
                                if (placeId != 0 && allprice != null && nowpaynumber == -1) {
                                    queryFreight();
                                }
                            }
                        }
                    }
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    // 订单邮费
    public void queryImmeFreight() {
        // Requests freight for the single product. The body carries no cookie, only the
        // freightJson text, which needs product and placeId.
        immediateFreightRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/freightSum", getImmeFreightParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Also checks isShowing, because this request is usually started from another
                // callback while the loading dialog is still open.
                if (!isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<Freight> freights = null;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
                    freights = JSONArray.parseArray(jsonObject.getString("freightSum"), Freight.class);
                    freightSum = 0;
                    // Only the first freight entry is used, since the single-product request
                    // always sends exactly one seller group.
                    freightSum += freights.get(0).getGoods();
                    freView.setText(String.format("%.2f", freightSum));
                    orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                    orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                    orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                    // The bottom total bar only appears once freight is known, so the totals it
                    // shows already include freight.
                    submitlayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private RequestParams getImmeFreightParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("freightJson", freightImmeSum());
        return params;
    }

    /**
     * Builds the freight text for one product in the same Map.toString-plus-replace way. For
     * example, address 12, seller 3, product 45 and quantity 2 give {placeOrderId:12,
     * items:[{goods:[{quantity:2, productId:45}], sellerId:3}]}, with key order decided by
     * HashMap.
     */
    private String freightImmeSum() {
        Map<String, String> m = new HashMap<>();
        m.put("placeOrderId", String.valueOf(placeId));
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map = new HashMap<>();
        map.put("sellerId", String.valueOf(product.getSellerId()));
        List<Map<String, String>> list1 = new ArrayList<>();
        Map<String, String> map1 = new HashMap<>();
        map1.put("quantity", String.valueOf(nowpaynumber));
        map1.put("productId", String.valueOf(product.getProductId()));

        list1.add(map1);
        map.put("goods", list1.toString());
        list.add(map);

        m.put("items", list.toString());
        return m.toString().replaceAll("=", ":");
    }

    /**
     * Cart freight: the server returns one entry per seller group. The adapter gets the whole list
     * to show freight per group, and the entries are summed for the totals.
     */
    public void queryFreight() {
        freightRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/freightSum", getFreightParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<Freight> freights = null;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
                    freights = JSONArray.parseArray(jsonObject.getString("freightSum"), Freight.class);
                    adapter.orderfreight(true, freights);
                    adapter.notifyDataSetChanged();
                    freightSum = 0;
                    // For example, group freights of 6 and 0 give a freightSum of 6, and the
                    // totals become allprice + 6.
                    for (int i = 0; i < freights.size(); i++) {
                        freightSum += freights.get(i).getGoods();
                    }
                    orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                    orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                    orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                    submitlayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes the screen; it takes a View parameter, so it can be bound as a click handler.
     */
    public void clickButton(View view) {
        finish();
    }

    private RequestParams getFreightParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("freightJson", freightSum());
        return params;
    }

    /**
     * One items entry per seller group, each with a goods list of product and quantity. sellerId
     * is set from each cart in turn, so a group's entry carries its last cart's seller, and an
     * empty group gets no sellerId key.
     */
    private String freightSum() {
        Map<String, String> m = new HashMap<>();
        m.put("placeOrderId", String.valueOf(placeId));
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < orderList.size(); i++) {
            List<Map<String, String>> list1 = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            List<Cart> carts = orderList.get(i).get(orderKey.get(i));
            for (int j = 0; j < carts.size(); j++) {
                Map<String, String> map1 = new HashMap<>();
                map1.put("quantity", String.valueOf(carts.get(j).getQuantity()));
                map1.put("productId", String.valueOf(carts.get(j).getProductId()));
                map.put("sellerId", String.valueOf(carts.get(j).getSellerId()));
                list1.add(map1);
            }
            map.put("goods", list1.toString());
            list.add(map);
        }
        m.put("items", list.toString());
        return m.toString().replaceAll("=", ":");
    }

    /**
     * Dispatches on request code: 88 for payment, 99 and 100 for the address picker, and 520 for
     * login.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from payment, even a cancelled one, disables submitting and every editable
        // row, and hides the address arrow.
        if (requestCode == 88) {
            // suButton is bound to the same submit view as button, because the inject annotation
            // covers both names in that field declaration.
            suButton.setText("已提交订单");
            suButton.setBackgroundResource(R.drawable.unrect_phone_code);
            suButton.setEnabled(false);
            layout.setEnabled(false);
            addlayout.setEnabled(false);
            timelayout.setEnabled(false);
            orImg.setVisibility(View.GONE);
        } else {
            // Without RESULT_OK or data the current address and totals stay unchanged.
            if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
                // The picker's address replaces the current one, and placeId is taken from it so
                // that the freight branch below uses the new address.
                detailAddress = (DetailAddress) data.getSerializableExtra("address");
                selectflag = data.getBooleanExtra("select", false);
                placeId = detailAddress.getPlaceOrderId();
                numaddress.setText(detailAddress.getCellPhone());
                naddress.setText(detailAddress.getConsigneeName());
                dataddress.setText(detailAddress.getReceivingAddress() + detailAddress.getDetailAddress());
                layout.setVisibility(View.VISIBLE);
                addlayout.setVisibility(View.GONE);
                if (placeId != 0 && allprice != null && nowpaynumber != -1) {
                    if (orderflag){
                        freightSum =20;
                        freView.setText(String.format("%.2f", freightSum));
                        orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                        orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                        orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                    }else {
                        queryImmeFreight();
                    }
                } else {
                    if (placeId != 0 && allprice != null && nowpaynumber == -1) {
                        queryFreight();
                    }
                }
            } else {
                // Handles the add-address row exactly like the filled row, and also switches the
                // screen from the empty row to the filled one.
                if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
                    detailAddress = (DetailAddress) data.getSerializableExtra("address");
                    selectflag = data.getBooleanExtra("select", false);
                    placeId = detailAddress.getPlaceOrderId();
                    naddress.setText(detailAddress.getConsigneeName());
                    numaddress.setText(detailAddress.getCellPhone());
                    dataddress.setText(detailAddress.getReceivingAddress() + detailAddress.getDetailAddress());
                    layout.setVisibility(View.VISIBLE);
                    addlayout.setVisibility(View.GONE);
                    // 存在订单则执行邮费重新计算
                    if (placeId != 0 && allprice != null && nowpaynumber != -1) {
                        if (orderflag){
                            freightSum =20;
                            freView.setText(String.format("%.2f", freightSum));
                            orderallfreight.setText("￥" + String.format("%.2f", freightSum));
                            orderpriceTv.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                            orderallprice.setText("￥" + String.format("%.2f", Double.parseDouble(allprice) + freightSum));
                        }else {
                            queryImmeFreight();
                        }
                    } else {
                        if (placeId != 0 && allprice != null && nowpaynumber == -1) {
                            queryFreight();
                        }
                    }
                } else {
                    // After a successful login the new session id is read before the requests are
                    // sent again, because every parameter builder reads sessionId when it runs.
                    if (requestCode == 520 && resultCode == RESULT_OK) {
                        sharedPreferences();
                        // 如果是单独购买，重新加载商品详情
                        if (nowpaynumber != -1) {
                            initDatas();
                        }
                        submitAddress();
                    }
                }
            }
        }
    }

    /**
     * Fetches the list of expected delivery times with GET and shows them as a single-choice
     * dialog; picking one fills the time text that the deposit order sends.
     */
    private void getTime() {
        expectTimeRequest = httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.shop.example/experience/expectTime", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
                    org.json.JSONArray jsonarray = jsonObject.getJSONArray("expectTime");
                    // The array is not reassigned after it is filled, so the click listener can
                    // read it when a row is picked.
                    String[] s = new String[jsonarray.length()];
                    for (int i = 0; i < jsonarray.length();i++){
                        s[i] = jsonarray.get(i).toString();
                    }

                    new android.app.AlertDialog.Builder(OrderEnsureActivity.this)
                            .setTitle("选择期望送达时间")
                            .setSingleChoiceItems(s, checkedTimeIndex,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Picking a row saves its index for the next dialog,
                                            // writes the text, and closes the dialog; cancelling
                                            // leaves the previous time unchanged.
                                            checkedTimeIndex = which;
                                            time.setText(s[which]);
                                            dialog.dismiss();
                                        }

                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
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
            }
        });
    }

    // 取消未完成的请求，避免内存泄漏
    @Override
    protected void onDestroy() {
        // Cancels each request still held, so that no callback runs against this activity's views
        // after it is destroyed.
        super.onDestroy();
        if (immediateBuyRequest != null) {
            immediateBuyRequest.cancel();
            immediateBuyRequest = null;
        }
        if (immediateOrderRequest != null) {
            immediateOrderRequest.cancel();
            immediateOrderRequest = null;
        }
        if (oneYuanOrderRequest != null) {
            oneYuanOrderRequest.cancel();
            oneYuanOrderRequest = null;
        }
        if (cartOrderRequest != null) {
            cartOrderRequest.cancel();
            cartOrderRequest = null;
        }
        if (addressRequest != null) {
            addressRequest.cancel();
            addressRequest = null;
        }
        if (immediateFreightRequest != null) {
            immediateFreightRequest.cancel();
            immediateFreightRequest = null;
        }
        if (freightRequest != null) {
            freightRequest.cancel();
            freightRequest = null;
        }
        if (expectTimeRequest != null) {
            expectTimeRequest.cancel();
            expectTimeRequest = null;
        }
    }
}
