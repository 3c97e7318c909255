/*
 * Shows the user's orders for orderStatus 1 and bookStatus 2 in a pull-to-refresh expandable list,
 * fetched one page at a time and appended to dataOrders, the list the adapter was built with. The
 * first load passes count 0, so a "please-login" reply opens LoginActivity at once; later loads
 * show a login dialog instead, and a successful result for request 520 rereads the stored session
 * id and reloads. Adapter callbacks lead to a confirm dialog and then one of two cancel requests,
 * or to PayActivity. After each successful cancel, page goes back to 1 and the list is cleared and
 * fetched again.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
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
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.adapter.MyOrderStateAdapter;
import com.seltanix.bean.OrderInfo;
import com.seltanix.bean.ProductOrder;
import com.seltanix.bean.QueryOrderStatus;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements OnChildClickListener so that tapping a child row opens OrderDetailsActivity; group
 * clicks are consumed in initView.
 */
public class ObligationActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {


    @ViewInject(R.id.payment_listView)
    private PullToRefreshExpandableListView lv;
    /**
     * Changed only in place (addAll, remove, clear), each time followed by
     * adapter.notifyDataSetChanged(); onChildClick indexes it by group position.
     */
    private List<ProductOrder> dataOrders = new ArrayList<>();
    private HttpUtils httpUtils;
    private LoadingDialog dialog;
    private BitmapUtils bitmapUtils;
    /**
     * 1-based page number sent as pageNo; pagecount is the pageInfo.pageCount from the last parsed
     * reply and stays 0 until one arrives.
     */
    private int page = 1;
    private int pagecount = 0;
    /**
     * Stays null until sharedPreferences() runs, then becomes "" when nothing is stored;
     * getPageParams skips the cookie in both cases.
     */
    private  String  sessionId = null;

    private MyOrderStateAdapter adapter;
    private AlertDialog iosdialog;
    /**
     * Each send overwrites its field, so onDestroy can cancel only the latest request of each
     * kind.
     */
    private HttpHandler<String> ordersRequest;
    private  HttpHandler<String> cancelOrderRequest;
    private HttpHandler<String> cancelOneYuanRequest;

    @ViewInject(R.id.order_null_img)
    private  ImageView nullImg;

    @ViewInject(R.id.receipt_null_info)
    private  TextView  nullInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ViewUtils.inject(this);
         initView();
    }




    /**
     * count only changes how a "please-login" reply is handled: 0 opens LoginActivity directly and
     * any other value shows the login dialog. The request carries whatever page holds at call
     * time.
     */
    private void initDatas(final int count) {

       ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", getPageParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The toast tells a missing network apart from a request that failed while a
                // network was available; in both cases the loading dialog and the refresh
                // indicator are stopped so the user can pull again.
                if (!NetWorkUtils.isNetworkAvailable(ObligationActivity.this.getApplication())){
                    CustomToast.show(ObligationActivity.this.getApplicationContext(),ObligationActivity.this.getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(ObligationActivity.this.getApplicationContext(), ObligationActivity.this.getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                lv.onRefreshComplete();
            }
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is not shown once the activity is finishing.
                if (!ObligationActivity.this.isFinishing())dialog.show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The body is parsed twice. It goes once into QueryOrderStatus, whose queryOrder
                // holds either a marker string or the JSON array text of orders, and once with
                // org.json only to read pageInfo.pageCount.
                QueryOrderStatus queryOrderStatus = JSONObject.parseObject(arg0.result, QueryOrderStatus.class);
                if (queryOrderStatus.getQueryOrder().equals("please-login")) {
                    if (count == 0) {
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 520);
                    } else {
                        showiosdialog();
                    }
                } else if (queryOrderStatus.getQueryOrder().equals("order-null")) {
                   // On "order-null" the empty placeholder replaces the list, and dataOrders is
                   // left untouched.
                   nullImg.setVisibility(View.VISIBLE);
                    nullInfo.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {

                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(arg0.result);
                        org.json.JSONObject jsonObject1 = jsonObject.getJSONObject("pageInfo");
                        // If pageInfo or pageCount is absent, the exception is only printed and
                        // pagecount keeps its previous value.
                        pagecount = jsonObject1.getInt("pageCount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<ProductOrder> orders = JSONArray.parseArray(queryOrderStatus.getQueryOrder(), ProductOrder.class);
                    // The check looks only at the page just received, not at the orders already in
                    // dataOrders.
                    if (orders.isEmpty()){
                        nullImg.setVisibility(View.VISIBLE);
                        nullInfo.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    }else {
                        dataOrders.addAll(orders);
                    /*添加的是否重复*/
                    for (int i = 0; i < dataOrders.size(); i++) {
                        for (int j = i + 1; j < dataOrders.size(); j++) {
                            if (dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders.get(j).getOrderInfo().get(0).getOrderId()) {
                                dataOrders.remove(j);
                                j--;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so that getGroupCount covers the new orders;
                    // the groups must be opened here because group clicks are consumed.
                    getAllExpandListView();
                    nullImg.setVisibility(View.GONE);
                    nullInfo.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    }
                }
                // Reached on every branch, the "please-login" one included, so the loading dialog
                // never stays up after a reply.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                lv.onRefreshComplete();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request still held is cancelled and its field cleared when the activity is
        // destroyed.
        if (ordersRequest!=null){
            ordersRequest.cancel();
            ordersRequest =  null;
        }
        if (cancelOrderRequest!=null){
            cancelOrderRequest.cancel();
            cancelOrderRequest = null;
        }

        if (cancelOneYuanRequest!=null){
            cancelOneYuanRequest.cancel();
            cancelOneYuanRequest = null;
        }
    }

    /**
     * Login prompt: the positive button opens LoginActivity with request code 520, which
     * onActivityResult handles, and the negative button finishes the activity. It is made
     * non-cancelable so the user must pick one.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("请登录").setPositiveButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 520);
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

    /**
     * Confirm dialog for cancelling by order number; only the positive button acts, calling
     * cancellMyOrder, and the negative listener is empty.
     */
    private void showiosdialog(final String orderNo) {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("确认要取消订单吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellMyOrder(orderNo);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    /**
     * Expands every group the adapter reports.
     */
    public  void getAllExpandListView() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
           lv.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * httpUtils, the loading dialog and the adapter are all created before initDatas(0), because
     * the request callbacks use each of them.
     */
    private void initView() {
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // page is reset and the list cleared before the request, because getPageParams reads
                // page when it builds the request and the results are appended.
                page = 1;
                if (!dataOrders.isEmpty()) dataOrders.clear();
                adapter.notifyDataSetChanged();
                initDatas(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                ++page;
                // page was already incremented, so getPageParams sends the next page number. Past
                // the last page it is set back to pagecount and no request is made; with pagecount
                // 3 and page 3, a pull makes page 4, which becomes 3 again. Until a first page is
                // parsed, pagecount is 0 and pull-up sends nothing.
                if (page <= pagecount) {
                    initDatas(1);
                } else {
                    page = pagecount;
                    lv.onRefreshComplete();
                }
            }

        });
        // The indicator is removed and group clicks return true, so groups cannot be collapsed by
        // tapping.
        lv.getRefreshableView().setGroupIndicator(null);
        lv.getRefreshableView().setDivider(null);
        lv.getRefreshableView().setOnChildClickListener(this);
        lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The adapter's cancel buttons are routed through a confirm dialog: by order number for
        // one kind of order and by int orderId for the other.
        adapter = new MyOrderStateAdapter(dataOrders, getApplicationContext(), bitmapUtils);
        adapter.setcListenter(new MyOrderStateAdapter.CancellListenter() {
            @Override
            public void cancellOrder(String orderNo) {
                showiosdialog(orderNo);
            }
        });

       adapter.setCancelloneyuanOrder(new MyOrderStateAdapter.CancelloneyuanOrder() {
            @Override
            public void cacelloneyuanorder(int orderId) {
                showiosoneyuancancelldialog(orderId);
            }
        });

        adapter.setPayListenter(new MyOrderStateAdapter.PayListenter() {
            @Override
            public void payOrder(String orderNo, double allprice) {
                // The price goes as a String extra, for example 12.5 becomes "12.5", together with
                // the order number.
                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                intent.putExtra("orderprice", String.valueOf(allprice));
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            }
        });
        lv.getRefreshableView().setAdapter(adapter);
        // sessionId must be read before the first request so the session cookie is attached.
        sharedPreferences();
        initDatas(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both login launches use code 520, and only RESULT_OK reloads. page and dataOrders are
        // left unchanged, so the reload fetches the current page and appends to what is already
        // there.
        if (requestCode == 520) {
            if (resultCode == RESULT_OK) {
                sharedPreferences();
                initDatas(1);
            }
        }
    }

    /**
     * Public, with a View parameter, the signature an android:onClick handler needs; it just
     * finishes the activity.
     */
    public void clickButton(View view) {
        finish();
    }


    /**
     * The cookie is added only when sessionId is neither null nor empty. orderStatus 1 and
     * bookStatus 2 are fixed filters, and pageNo is the current page.
     */
    private RequestParams getPageParams() {
        RequestParams rp = new RequestParams();
        if (!"".equals(sessionId) && sessionId!=null)
            rp.addHeader("Cookie", "JSESSIONID=" + sessionId);
        rp.addBodyParameter("orderStatus", String.valueOf(1));
        rp.addBodyParameter("bookStatus", String.valueOf(2));
        rp.addBodyParameter("pageNo", String.valueOf(page));
        return rp;
    }

    /**
     * Reads JSESSIONID from the private "usrInfo" preferences, with "" as the default when the key
     * is absent.
     */
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }



    /**
     * Sends only orderNo, with no cookie header. The reply is matched against two exact JSON
     * strings, and any other body produces no toast and no reload.
     */
    public void cancellMyOrder(final String orderNo){
        cancelOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/cancelOrder",getParams(orderNo), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (arg0.result.equals("{\"cancelOrder\":\"cancel-success\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消成功");
                    // After a cancel, paging restarts: page goes back to 1 and the list is cleared
                    // before initDatas(1), because results are appended.
                    page =1;
                    if (!dataOrders.isEmpty())dataOrders.clear();
                    adapter.notifyDataSetChanged();
                    initDatas(1);
                }else if (arg0.result.equals("{\"cancelOrder\":\"cancel-fails\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消失败");
                }
            }
        });
    }

    /**
     * Builds a body holding only the order number, for cancellMyOrder.
     */
    public RequestParams getParams(String orderNo){
        RequestParams  requestParams = new RequestParams();
        requestParams.addBodyParameter("orderNo",orderNo);
        return requestParams;
    }


    /**
     * The same confirm dialog as the order-number overload, but the positive button calls
     * cancellOneYuanMyOrder with the int orderId.
     */
    private void showiosoneyuancancelldialog(final int orderId){
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("确认要取消订单吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellOneYuanMyOrder(orderId);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    /**
     * orderId is sent as its decimal text, for example 42 becomes "42", to the cancelBook endpoint
     * without a cookie. Success or failure is decided by exact string match on the reply.
     */
    public void cancellOneYuanMyOrder(int orderId){
        RequestParams  requestParams = new RequestParams();
        requestParams.addBodyParameter("orderId",String.valueOf(orderId));
        cancelOneYuanRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/experience/cancelBook",requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                }else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (arg0.result.equals("{\"cancelBook\":\"success\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消成功");
                    // Same reset as after an order cancel: back to page 1, the list cleared, then
                    // a fresh first page.
                    page =1;
                    if (!dataOrders.isEmpty())dataOrders.clear();
                    adapter.notifyDataSetChanged();
                    initDatas(1);
                }else if (arg0.result.equals("{\"cancelBook\":\"fails\"}")){
                    CustomToast.show(getApplicationContext(),"订单取消失败");
                }
            }
        });
    }


    /**
     * Any child in a group opens the details of that group's first OrderInfo. flag is false when
     * its bookStatus is 0 and true for any other value. Returning false leaves the click
     * unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (dataOrders.get(groupPosition).getOrderInfo().get(0).getBookStatus() ==0){
            Intent intent =  new Intent(getApplicationContext(), OrderDetailsActivity.class);
            intent.putExtra("orderId",dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("flag",false);
            startActivity(intent);
        }else{
            Intent intent =  new Intent(getApplicationContext(), OrderDetailsActivity.class);
            intent.putExtra("orderId",dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("flag",true);
            startActivity(intent);
        }
        return false;
    }
}
