/*
 * Shows one order's details and lets the user act on it, for either a regular order or a one-yuan
 * deposit order, as chosen by the "flag" intent extra. onCreate reads the stored session id, wires
 * the views and buttons, then runs one of two loaders. Each loader posts the order key from the
 * intent, parses the reply into orderDetals, refills the shared product list, and sets the texts
 * and the two action buttons from the order's status code. Both buttons are dispatched purely by
 * their current label, which the last loader wrote. Confirm, cancel and abandon actions go through
 * a confirmation dialog, post to the server, and on a success reply reload the details through the
 * matching loader; onDestroy cancels the stored requests.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.seltanix.adapter.OrdertailsAdapter;
import com.seltanix.bean.OrderDetals;
import com.seltanix.bean.OrderProduct;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.ListViewForScrollView;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the product list's item click listener, opening the goods page of the tapped
 * product.
 */
public class OrderDetailsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * One HttpUtils instance sends every request of this screen. It is created in initView, so no
     * request can be sent before initView has run.
     */
    private HttpUtils httpUtils;
    /**
     * Holds whichever confirmation dialog was built last; each show* method replaces it with a
     * freshly built one.
     */
    private AlertDialog iosdialog;
    private BitmapUtils bitmapUtils;
    /**
     * Loading dialog shown in each detail loader's onStart and dismissed in both its success and
     * failure callbacks.
     */
    private LoadingDialog ldialog;
    /**
     * Null until the first detail reply is parsed. The button handlers, the after-sale callback
     * and the logistics row all read it, so they rely on a load having succeeded first.
     */
    private OrderDetals orderDetals;
    private OrdertailsAdapter adapter;
    /**
     * The adapter is built on this same list object, so it is refilled in place with clear then
     * addAll rather than replaced. Its reference stays valid, and notifyDataSetChanged then
     * redraws the new rows.
     */
    private List<OrderProduct> datas = new ArrayList<>();
    /**
     * Read only in the completed-status branches of both loaders, where true overrides whatever
     * the evaluateStatus extra says.
     */
    private boolean goodsReceived = false;   //确认收货成功后置为true，以显示去评价
    /**
     * Handles kept so onDestroy can cancel pending calls. detailsRequest is shared by both loaders
     * and holds only the most recent detail request.
     */
    private HttpHandler<String> detailsRequest,completeOrderRequest,cancelOrderRequest,cancelOneYuanRequest;
    @ViewInject(R.id.order_details_show)  private TextView detailsTv;
    @ViewInject(R.id.user_address_moblie) private TextView phoneTv;
    @ViewInject(R.id.address_show)        private TextView adTextView;
    @ViewInject(R.id.receive_name)        private TextView reView;
    @ViewInject(R.id.check_flow)          private RelativeLayout flowLayout;
    @ViewInject(R.id.myorder_shop_name)   private TextView shopTextv;
    @ViewInject(R.id.myorder_goods_freight) private TextView  freight;
    @ViewInject(R.id.myorder_goods_allprice)private TextView allView;
    @ViewInject(R.id.cancell_details_btn) private Button cButton;
    @ViewInject(R.id.order_num)           private TextView quantity;
    @ViewInject(R.id.ordertails_listview) private ListViewForScrollView lv;
    @ViewInject(R.id.order_status)        private TextView status;           //订单的状态显示
    @ViewInject(R.id.order_number)        private TextView orderNo;
    @ViewInject(R.id.order_details_pay)   private Button paButton;
    @ViewInject(R.id.order_freight)       private TextView fView;           //运费
    @ViewInject(R.id.order_bottom_layout) private RelativeLayout layout;
    @ViewInject(R.id.order_goods_price)   private TextView  goodsprice;    //商品总价
    @ViewInject(R.id.all_pay_price)       private TextView allpayView;     //合计
    @ViewInject(R.id.order_time)          private TextView orderTime;      //下单时间
    @ViewInject(R.id.note_way)            private TextView deliveryway;    //配送方式
    @ViewInject(R.id.note_time)           private TextView time;           //配送时间
    @ViewInject(R.id.order_favorable)     private TextView favorable;       //商品优惠
    @ViewInject(R.id.deposit_pay_price)   private TextView deposit;       //商品定金
    @ViewInject(R.id.final_payment_price) private TextView finalprice;     //商品尾款
    @ViewInject(R.id.delivery_time)       private TextView timeinfo;       //期待交货
    @ViewInject(R.id.order_oneyuan_favorable) private TextView favorableinfo;  //订单优惠
    @ViewInject(R.id.deposit_pay)         private  TextView depositinfo;
    @ViewInject(R.id.final_payment)       private  TextView finalinfo;
    @ViewInject(R.id.order_states)        private TextView paystates;
    /**
     * Stays null if no preferences are read. getFlowParams adds the session cookie only when this
     * is neither null nor empty.
     */
    private String sessionId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Injection must come before initView and the loaders, because both use the annotated view
        // fields.
        ViewUtils.inject(this);
        // The session id has to be read before a loader builds its request parameters.
        sharedPreferences();
        initView();
        // Picks the loader: true loads a one-yuan deposit order, while a missing or false extra
        // loads a regular order. The cancel button handler checks this same extra to choose its
        // server call.
        if(getIntent().getBooleanExtra("flag",false)){
            oneyuanDates();
        }else {
            initDatas();
        }
    }

    private void initView(){
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        ldialog = new LoadingDialog(this, R.style.progress_dialog,"加载中...");
        ldialog.setCanceledOnTouchOutside(false);
        // The adapter shares datas and uses the application-wide bitmap config to load product
        // images.
        adapter = new OrdertailsAdapter(datas,getApplicationContext(),bitmapUtils);
        // After-sale request from a single product row. It passes the whole loaded order plus the
        // row position so the target screen knows which product is meant. The flag true is also
        // sent by the order-level after-sale branch.
        adapter.setApplySellService(new OrdertailsAdapter.ApplySellService() {
            @Override
            public void applySellServiceListenter(int position) {
               Intent intent = new Intent(getApplicationContext(), ApplySellActivity.class);
                intent.putExtra("myOrder",orderDetals);
                intent.putExtra("position",position);
                intent.putExtra("flag",true);
                startActivity(intent);
            }
        });
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // The meaning of the main button is its current label, written by the status switch of the
        // last loader; a label that matches no branch does nothing. Example: a regular order with
        // status 1 gets "去支付", so a click opens payment with the payable amount and the order
        // number.
        paButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paButton.getText().equals("确认收货")){
                   // Receipt is confirmed by order number, and only after the user accepts the
                   // dialog.
                   showiosdialog(orderDetals.getMyOrder().getOrderNo());
                }else if(paButton.getText().equals("去支付")){
                    Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                    intent.putExtra("orderprice",String.valueOf(orderDetals.getMyOrder().getSumPayable()));
                    intent.putExtra("orderNo",orderDetals.getMyOrder().getOrderNo());
                    startActivity(intent);
                }else if(paButton.getText().equals("去评价")){
                    Intent intent = new Intent(getApplicationContext(),CommentActivity.class);
                    intent.putExtra("orderId",orderDetals.getMyOrder().getOrderId());
                    startActivity(intent);
                }else if(paButton.getText().equals("已评价")){
                    CustomToast.show(getApplicationContext(), "该商品已评价过了");
                }else if(paButton.getText().equals("支付1元定金")){
                    Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                    intent.putExtra("orderprice", String.valueOf(orderDetals.getMyOrder().getDeposit()));
                    intent.putExtra("orderNo", orderDetals.getMyOrder().getMorderNo());
                    startActivity(intent);
                }else if(paButton.getText().equals("收货付尾款")){
                    Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                    intent.putExtra("orderprice", String.valueOf(orderDetals.getMyOrder().getSumPayable()));
                    intent.putExtra("orderNo", orderDetals.getMyOrder().getOrderNo());
                    startActivity(intent);
                }

            }
        });

        // Secondary button, also dispatched by label. For "取消订单", the one-yuan path cancels by
        // numeric order id and the regular path cancels by order number, matching what each server
        // call takes.
        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cButton.getText().equals("取消订单")){
                    if(getIntent().getBooleanExtra("flag",false)){
                          showiosoneyuancancelldialog(orderDetals.getMyOrder().getOrderId());
                    }else {
                         showioscancelldialog(orderDetals.getMyOrder().getOrderNo());
                    }
                }else if(cButton.getText().equals("申请售后")){
                    Intent intent = new Intent(getApplicationContext(), ApplySellActivity.class);
                    intent.putExtra("myOrder",orderDetals);
                    intent.putExtra("flag",true);
                    startActivity(intent);
                }else if(cButton.getText().equals("查看物流")){
                    Intent intent = new Intent(getApplicationContext(), CheckFlowInfoActivity.class);
                    intent.putExtra("flowinfo", orderDetals.getExpress());
                    startActivity(intent);
                }else if(cButton.getText().equals("放弃支付")){
                    showiosoneyuancancellpaydialog(orderDetals.getMyOrder().getOrderId());
                }
            }
        });

    }

    /**
     * The logistics row opens tracking only when the status text is one written for regular status
     * 3 or 4. The one-yuan loader hides this row, and for every other status a click does nothing.
     */
    @OnClick(R.id.check_flow)
    public void OnClick(View view){

        if(detailsTv.getText().equals("卖家已发货，等待买家收货")||detailsTv.getText().equals("交易已完成")){
            Intent intent = new Intent(getApplicationContext(), CheckFlowInfoActivity.class);
            intent.putExtra("flowinfo", orderDetals.getExpress());
            startActivity(intent);
        }

    }

    /**
     * Body shared by the actions keyed by order number (confirm receipt and regular cancel). The
     * actions keyed by order id build their own parameters.
     */
    public RequestParams getParams(String orderNo){
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("orderNo",orderNo);
        return  requestParams;
    }

    /**
     * Confirmation before marking goods received. The negative button has an empty listener, so it
     * only closes the dialog.
     */
    private void showiosdialog(final String orderNo){
        iosdialog = new AlertDialog(this);
        iosdialog.builder()
                .setTitle("提示")
                .setMsg("确认要收货吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ensureGoods(orderNo);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        iosdialog.show();
    }

    /**
     * Same confirm pattern, for cancelling a regular order by order number.
     */
    private void showioscancelldialog(final String orderNo){
        iosdialog = new AlertDialog(this);
        iosdialog.builder()
                .setTitle("提示")
                .setMsg("确认要取消订单吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancellMyOrder(orderNo);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        iosdialog.show();
    }

    /**
     * Same confirm pattern, for cancelling a one-yuan order by numeric order id.
     */
    private void showiosoneyuancancelldialog(final int orderId){
        iosdialog = new AlertDialog(this);
        iosdialog.builder()
                .setTitle("提示")
                .setMsg("确认要取消订单吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       cancellOneYuanMyOrder(orderId);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        iosdialog.show();
    }

    /**
     * Same confirm pattern, for declining the final payment of a one-yuan order.
     */
    private void showiosoneyuancancellpaydialog(final int orderId){
        iosdialog = new AlertDialog(this);
        iosdialog.builder()
                .setTitle("提示")
                .setMsg("确认要放弃支付此订单吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oneyuancancellpay(orderId);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        iosdialog.show();
    }
    //1元活动的放弃支付
    private void oneyuancancellpay(final int orderId){
        // The order id is sent as a decimal string. On success the one-yuan details are reloaded,
        // so the buttons follow the new booking status.
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId",String.valueOf(orderId));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/abandonBuy", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // The failure toast tells a missing connection apart from every other failure,
                // which gets the second message.
                if(!NetWorkUtils.isNetworkAvailable(getApplication())){
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is compared as plain text, not parsed. The same fields with other
                // spacing or key order match neither branch, so no toast is shown and nothing
                // reloads.
                if(responseInfo.result.equals("{\"abandonBuy\":\"success\"}")){
                    CustomToast.show(getApplicationContext(),"订单放弃支付成功");
                    oneyuanDates();
                }else if(responseInfo.result.equals("{\"abandonBuy\":\"fails\"}")){
                    CustomToast.show(getApplicationContext(),"订单放弃支付失败");
                }
            }
        });
    }

    /**
     * 确认收货
     */
    public void ensureGoods(final String orderNo){
        // A success reply sets goodsReceived before reloading. As a result, the completed-status
        // branch shows "去评价" even when the screen was opened with another evaluateStatus.
        completeOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/completeOrder", getParams(orderNo), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(responseInfo.result.equals("{\"completeOrder\":\"complete-success\"}")){
                    CustomToast.show(getApplicationContext(),"已确认收货");
                    // The flag must be set before initDatas, because the reload's status switch
                    // reads it.
                    goodsReceived = true;
                    initDatas();
                }else if(responseInfo.result.equals("{\"completeOrder\":\"complete-fails\"}")){
                    CustomToast.show(getApplicationContext(),"确认收货失败");
                }
            }
        });
    }

    /**
     * 取消订单
     */
    public void cancellMyOrder(final String orderNo){
        // Cancels a regular order. On success the regular details are reloaded, and status 0 then
        // hides the bottom button bar.
        cancelOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/cancelOrder", getParams(orderNo), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(responseInfo.result.equals("{\"cancelOrder\":\"cancel-success\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消成功");
                    initDatas();
                }else if(responseInfo.result.equals("{\"cancelOrder\":\"cancel-fails\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消失败");
                }
            }
        });
    }
    //一元的取消
    public void cancellOneYuanMyOrder(final int orderId){
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId",String.valueOf(orderId));
        // Cancels a one-yuan booking by order id and handles the exact-text replies the same way
        // as the other actions, reloading one-yuan details on success.
        cancelOneYuanRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/cancelBook", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(responseInfo.result.equals("{\"cancelBook\":\"success\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消成功");
                    oneyuanDates();
                }else if(responseInfo.result.equals("{\"cancelBook\":\"fails\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消失败");
                }
            }
        });
    }


    private void initDatas(){

              // Both loaders share these views, so this one shows the logistics row and hides the
              // views that only the one-yuan layout uses, before any reply arrives.
              flowLayout.setVisibility(View.VISIBLE);
              timeinfo.setVisibility(View.GONE);
              time.setVisibility(View.GONE);
              favorableinfo.setVisibility(View.GONE);
              favorable.setVisibility(View.GONE);
              depositinfo.setVisibility(View.GONE);
              deposit.setVisibility(View.GONE);
              finalinfo.setVisibility(View.GONE);
              finalprice.setVisibility(View.GONE);

            // Posts the order key and optional logistics keys from getFlowParams and fills the
            // screen from the reply.
            detailsRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderDetail", getFlowParams(), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                        CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                    }else {
                        CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                    }
                    if(ldialog != null && ldialog.isShowing()){
                        ldialog.dismiss();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is not shown once the activity is finishing, because showing a
                    // dialog on a finishing window can fail.
                    if(!OrderDetailsActivity.this.isFinishing()){
                        ldialog.show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The whole body is parsed with fastjson into OrderDetals. Everything below
                    // reads its nested order, address, product and delivery parts.
                    orderDetals = JSONObject.parseObject(responseInfo.result, OrderDetals.class);
                    List<OrderProduct> list = orderDetals.getOrderProduct();
                    if(!datas.isEmpty()){
                        datas.clear();
                    }
                    datas.addAll(list);
                    // Regular status codes: 0 cancelled, 1 unpaid, 2 paid and awaiting shipment, 3
                    // shipped, 4 completed. Any other code leaves the status texts and buttons
                    // from the layout or a previous load.
                    switch (orderDetals.getMyOrder().getOrderStatus()){
                        case 0:
                            status.setText("订单已取消 交易关闭");
                            paystates.setText("已取消");
                            layout.setVisibility(View.GONE);
                            detailsTv.setText("订单已取消");
                            // Disabling the row stops its click listener from firing, so
                            // cancelled, unpaid and awaiting orders cannot open tracking.
                            flowLayout.setEnabled(false);
                            break;
                        case 1:
                            status.setText("等待买家付款");
                            paystates.setText("待付款");
                            // Only the unpaid and shipped states show the bottom bar with both
                            // buttons.
                            layout.setVisibility(View.VISIBLE);
                            paButton.setText("去支付");
                            cButton.setText("取消订单");
                            detailsTv.setText("订单未付款");
                            flowLayout.setEnabled(false);
                            break;
                        case 2:
                            status.setText("等待卖家发货");
                            paystates.setText("待发货");
                            layout.setVisibility(View.GONE);
                            detailsTv.setText("订单已完成付款，等待卖家发货");
                            flowLayout.setEnabled(false);
                            break;
                        case 3:
                            status.setText("等待买家收货");
                            paystates.setText("待收货");
                            layout.setVisibility(View.VISIBLE);
                            paButton.setText("确认收货");
                            cButton.setText("查看物流");
                            detailsTv.setText("卖家已发货，等待买家收货");
                            flowLayout.setEnabled(true);
                            break;
                        case 4:
                            status.setText("交易完成");
                            paystates.setText("已完成");
                            // Completed orders let the adapter offer after-sale. An afterStatus of
                            // 1 passes true to isSupportApplySellDate, and any other value passes
                            // false.
                            adapter.isSupportapplySell(true);
                            if(orderDetals.getMyOrder().getAfterStatus() == 1){
                               adapter.isSupportApplySellDate(true);
                            }else {
                               adapter.isSupportApplySellDate(false);
                            }
                            // evaluateStatus comes from the intent and defaults to -1. Only 1
                            // shows "去评价" with the bar visible; every other value shows "已评价" and
                            // hides the bar.
                            if(getIntent().getIntExtra("evaluateStatus",-1) == 1){
                               paButton.setText("去评价");
                               layout.setVisibility(View.VISIBLE);
                            }else{
                               paButton.setText("已评价");
                               layout.setVisibility(View.GONE);
                            }
                            if(goodsReceived){
                                paButton.setText("去评价");
                                layout.setVisibility(View.VISIBLE);
                            }
                            // The secondary button is hidden for completed orders, so only the
                            // main button remains in the bar.
                            cButton.setVisibility(View.GONE);
                            detailsTv.setText("交易已完成");
                            flowLayout.setEnabled(true);
                            break;
                    }
                    orderNo.setText("订单编号："+orderDetals.getMyOrder().getOrderNo());
                    orderTime.setText("下单时间："+orderDetals.getMyOrder().getOrderTime());
                    reView.setText("收件人:"+orderDetals.getOrderAddress().getConsigneeName());
                    phoneTv.setText(orderDetals.getOrderAddress().getCellPhone());
                    adTextView.setText(orderDetals.getOrderAddress().getReceivingAddress()+orderDetals.getOrderAddress().getDetailAddress());
                    // The shop name comes from the first product, so the reply must hold at least
                    // one product or get(0) throws.
                    shopTextv.setText(orderDetals.getOrderProduct().get(0).getSellerShopName());
                    // %.2f rounds to two decimals in the default locale. Example: a sumPayable of
                    // 12.5 shows as "合计:￥12.50".
                    allView.setText("合计:￥"+String.format("%.2f",orderDetals.getMyOrder().getSumPayable()));
                    freight.setText("含运费:￥"+String.format("%.2f",orderDetals.getOrderWay().getFreight()));
                    quantity.setText(String.valueOf(orderDetals.getMyOrder().getOrderNumber()));
                    goodsprice.setText("￥" + String.format("%.2f",orderDetals.getMyOrder().getTotalSum()));
                    fView.setText("￥"+String.format("%.2f",orderDetals.getOrderWay().getFreight()));
                    allpayView.setText("￥"+String.format("%.2f",orderDetals.getMyOrder().getSumPayable()));
                    // Regular orders always show this fixed delivery label, while the one-yuan
                    // loader uses the delivery method returned by the server.
                    deliveryway.setText("普通快递");
                    if(ldialog != null && ldialog.isShowing()){
                        ldialog.dismiss();
                    }
                    // Redraws the product rows after datas was refilled above.
                    adapter.notifyDataSetChanged();
                }
            });


    }
  //1元活动的订单详情
    private void oneyuanDates(){
        // The mirror of initDatas: it hides the logistics row and shows the delivery time,
        // discount, deposit and final-payment views.
        flowLayout.setVisibility(View.GONE);
        timeinfo.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
        favorableinfo.setVisibility(View.VISIBLE);
        favorable.setVisibility(View.VISIBLE);
        depositinfo.setVisibility(View.VISIBLE);
        deposit.setVisibility(View.VISIBLE);
        finalinfo.setVisibility(View.VISIBLE);
        finalprice.setVisibility(View.VISIBLE);
        // Same request shape as the regular loader, sent to the one-yuan detail endpoint.
        detailsRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/experience/queryOrderDetail", getFlowParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (ldialog != null && ldialog.isShowing()) {
                    ldialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!OrderDetailsActivity.this.isFinishing()) {
                    ldialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                orderDetals = JSONObject.parseObject(responseInfo.result, OrderDetals.class);
                List<OrderProduct> list = orderDetals.getOrderProduct();
                if (!datas.isEmpty()) {
                    datas.clear();
                }
                datas.addAll(list);
                // One-yuan booking codes: 1 cancelled, 2 awaiting the deposit, 3 awaiting
                // shipment, 4 awaiting receipt and final payment, 5 final payment abandoned, 6
                // completed. Other codes leave earlier texts in place.
                switch (orderDetals.getMyOrder().getBookStatus()) {
                    case 1:  //已经取消
                        status.setText("订单已取消 交易关闭");
                        paystates.setText("已取消");
                        layout.setVisibility(View.GONE);
                        finalinfo.setText("应付尾款:");//尾款
                        // TextUtils.isEmpty is true for both null and an empty string. A cancelled
                        // order with no prepay time therefore shows "应付定金:" (deposit due), and one
                        // with a prepay time shows "已付定金:".
                        if(TextUtils.isEmpty(orderDetals.getMyOrder().getPrepayTime())){
                            depositinfo.setText("应付定金:");//定金
                        }else {
                            depositinfo.setText("已付定金:");
                        }
                        break;
                    case 2:  //待付款
                        status.setText("等待买家付款");
                        paystates.setText("待付款");
                        layout.setVisibility(View.VISIBLE);
                        // Only this state and state 4 show the bar, each with its own pair of
                        // labels for the click handlers.
                        paButton.setText("支付1元定金");
                        cButton.setText("取消订单");
                        depositinfo.setText("应付定金:");
                        finalinfo.setText("应付尾款:");
                        break;
                    case 3:  //待发货
                        status.setText("等待卖家发货");
                        paystates.setText("待发货");
                        depositinfo.setText("已付定金:");
                        finalinfo.setText("应付尾款:");
                        layout.setVisibility(View.GONE);
                        break;
                    case 4:  //待收货
                        status.setText("等待买家收货");
                        paystates.setText("待收货");
                        layout.setVisibility(View.VISIBLE);
                        depositinfo.setText("已付定金:");
                        finalinfo.setText("应付尾款:");
                        paButton.setText("收货付尾款");
                        cButton .setText("放弃支付");
                        break;
                    case 5:
                        status.setText("买家放弃支付尾款");
                        paystates.setText("已放弃");
                        depositinfo.setText("已付定金:");
                        finalinfo.setText("应付尾款:");
                        layout.setVisibility(View.GONE);
                        break;
                    case 6:   //已完成
                        status.setText("交易完成");
                        paystates.setText("已完成");
                        depositinfo.setText("已付定金:");
                        finalinfo.setText("已付尾款:");
                        // The after-sale handling mirrors regular status 4: afterStatus 1 enables
                        // the after-sale date option, and any other value disables it.
                        adapter.isSupportapplySell(true);
                        if(orderDetals.getMyOrder().getAfterStatus() == 1){
                            adapter.isSupportApplySellDate(true);
                        }else {
                            adapter.isSupportApplySellDate(false);
                        }
                        if(getIntent().getIntExtra("evaluateStatus",-1) == 1){
                            paButton.setText("去评价");
                            layout.setVisibility(View.VISIBLE);
                        }else{
                            paButton.setText("已评价");
                            layout.setVisibility(View.GONE);
                        }
                        // Here goodsReceived changes only the label; the bar keeps the visibility
                        // chosen from evaluateStatus just above.
                        if(goodsReceived){
                            paButton.setText("去评价");
                        }
                        cButton.setVisibility(View.GONE);
                        break;
                }
                orderNo.setText("订单编号：" + orderDetals.getMyOrder().getOrderNo());
                orderTime.setText("下单时间：" + orderDetals.getMyOrder().getOrderTime());
                reView.setText("收件人:" + orderDetals.getOrderAddress().getConsigneeName());
                phoneTv.setText(orderDetals.getOrderAddress().getCellPhone());
                adTextView.setText(orderDetals.getOrderAddress().getReceivingAddress() + orderDetals.getOrderAddress().getDetailAddress());
                shopTextv.setText(orderDetals.getOrderProduct().get(0).getSellerShopName());
                // For one-yuan orders the totals show realSum, while the final-payment line below
                // shows sumPayable. Example: a realSum of 99 shows as "合计:￥99.00".
                allView.setText("合计:￥" + String.format("%.2f", orderDetals.getMyOrder().getRealSum()));
                freight.setText("含运费:￥" + String.format("%.2f", orderDetals.getOrderWay().getFreight()));
                quantity.setText(String.valueOf(orderDetals.getMyOrder().getOrderNumber()));
                goodsprice.setText("￥" + String.format("%.2f", orderDetals.getMyOrder().getTotalSum()));
                fView.setText("￥" + String.format("%.2f", orderDetals.getOrderWay().getFreight()));
                allpayView.setText("￥" + String.format("%.2f", orderDetals.getMyOrder().getRealSum()));
                 // Delivery time and delivery method come from the server reply here, unlike the
                 // regular loader.
                 time.setText(orderDetals.getMyOrder().getExpectTime());
                deliveryway.setText(orderDetals.getOrderWay().getDistributionWay());
                // Discount, deposit and final payment are each formatted to two decimals. Example:
                // a deposit of 1 shows as "￥1.00".
                favorable.setText("￥"+ String.format("%.2f",orderDetals.getMyOrder().getReduceCost()));
                deposit.setText("￥"+String.format("%.2f",orderDetals.getMyOrder().getDeposit()));
                finalprice.setText("￥"+String.format("%.2f",orderDetals.getMyOrder().getSumPayable()));
                // The dialog is dismissed before the product rows are redrawn.
                if (ldialog != null && ldialog.isShowing()) {
                    ldialog.dismiss();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private RequestParams getFlowParams(){
        RequestParams params = new RequestParams();
        // The session cookie is added only when a non-empty id was read from preferences.
        if(!"".equals(sessionId) && sessionId != null){
            params.addHeader("Cookie", "JSESSIONID=" +sessionId);
        }
        // A "push" extra of true keys the request by the orderNo string extra. Otherwise the
        // orderId int extra is used, and a missing extra is sent as "0".
        if(getIntent().getBooleanExtra("push",false)){
            params.addBodyParameter("orderNo",getIntent().getStringExtra("orderNo"));
        }else {
            params.addBodyParameter("orderId",String.valueOf(getIntent().getIntExtra("orderId",0)));
        }
        // The express code and waybill number are copied from the intent extras; getStringExtra
        // yields null for any extra that is absent.
        params.addBodyParameter("expresscode",getIntent().getStringExtra("ecodeName"));
        params.addBodyParameter("billno",getIntent().getStringExtra("waybillNo"));
        return  params;
    }

    /**
     * 读取保存的会话ID
     */
    private void sharedPreferences(){
        // A missing key returns "", which getFlowParams treats the same as having no session.
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if(sp != null){
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Closes this screen. It takes a View so it fits a click-handler signature.
     */
    public void clickButton(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each stored request is cancelled and its handle cleared, so pending callbacks do not
        // update the views of this destroyed screen.
        super.onDestroy();
        if(detailsRequest != null){
           detailsRequest.cancel();
           detailsRequest = null;
        }
        if(completeOrderRequest != null){
            completeOrderRequest.cancel();
            completeOrderRequest = null;
        }
        if(cancelOrderRequest != null){
            cancelOrderRequest.cancel();
            cancelOrderRequest = null;
        }
        if(cancelOneYuanRequest != null){
            cancelOneYuanRequest.cancel();
            cancelOneYuanRequest = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes datas directly, which matches the list rows because the adapter is
        // built on the same list.
        Intent intent = new Intent(getApplicationContext(),GoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId",datas.get(position).getProductId());
        bundle.putInt("ptypeId",datas.get(position).getPtypeId());
        bundle.putInt("clothingId", datas.get(position).getClothingId());
        bundle.putString("productNo",datas.get(position).getProductNo());
        // accessoryId is always placed in the bundle, and is 0 when the product has none.
        if(datas.get(position).getAccessoryId() != 0){
            bundle.putInt("accessoryId",datas.get(position).getAccessoryId());
        }else {
            bundle.putInt("accessoryId",0);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
