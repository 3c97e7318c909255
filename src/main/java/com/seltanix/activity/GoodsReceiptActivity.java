/*
 * Lists the user's orders for receipt in a pull-to-refresh expandable list, with one group per
 * order, and handles the per-order actions raised by the adapter: confirm receipt, abandon
 * payment, pay the final amount, apply to sell, and view logistics or details. onCreate injects
 * the views, then initView builds the adapter and listeners, loads the stored session id and calls
 * initDatas(0). initDatas posts getPageParams, which reads the shared page and sessionId fields,
 * and appends each returned page to dataOrders, the list the adapter renders. A "please-login"
 * reply leads to LoginActivity under request code 520, and onActivityResult reloads the session
 * and fetches again. Confirm-receipt and abandon-payment reset page to 1, clear the list and
 * refetch, and onDestroy cancels the three pending request handles.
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
import com.seltanix.bean.OrderProduct;
import com.seltanix.bean.ProductOrder;
import com.seltanix.bean.QueryOrderStatus;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//收货界面
public class GoodsReceiptActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Injected by ViewUtils.inject in onCreate and null before that call, so initView must run
     * only after injection.
     */
    @ViewInject(R.id.goods_receipt_listView)
    private PullToRefreshExpandableListView lv;

    /**
     * Passed to the adapter, and every add, remove or clear here is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<ProductOrder> dataOrders = new ArrayList<>();
    private MyOrderStateAdapter adapter;
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    /**
     * One-based page number sent as pageNo. It is reset to 1 before a full reload and advanced by
     * pull-up.
     */
    private int page = 1;// 页数标记
    /**
     * Set from pageInfo.pageCount on each successful page parse. It stays 0 until the first parse
     * succeeds.
     */
    private int pagecount = 0;//总页数
    private LoadingDialog dialog;

    @ViewInject(R.id.order_null_img)
    private ImageView nullImg;// 无订单提示图片
    @ViewInject(R.id.receipt_null_info)
    private TextView nullInfo;// 无订单提示信息
    private AlertDialog iosdialog;
    /**
     * Filled by sharedPreferences(). A null or empty value means requests go without a Cookie
     * header.
     */
    private String sessionId = null;
    /**
     * Held so onDestroy can cancel the request if it is still running.
     */
    private HttpHandler<String> ordersRequest;
    private HttpHandler<String> completeOrderRequest;
    private HttpHandler<String> abandonPayRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_receipt);
        // Must come before initView, which uses the injected list view and empty-state views.
        ViewUtils.inject(this);
        initView();

    }

    /**
     * count is 0 only for the first load from initView and 1 for every refresh and reload. It only
     * matters for a "please-login" reply: 0 opens LoginActivity directly, any other value shows
     * the login prompt dialog.
     */
    private void initDatas(final int count) {
        // getPageParams is evaluated at call time, so page and sessionId must already hold the
        // wanted values when initDatas is called.
        ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", getPageParams(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Shows a different toast when the device has no network than when the request
                // failed for another reason.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                // The dismiss is guarded because onStart skips show() while the activity is
                // finishing.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Ends the pull-to-refresh animation on failure as well as on success, otherwise
                // the spinner would stay visible.
                lv.onRefreshComplete();

            }

            @Override
            public void onStart() {
                super.onStart();
                // Skips showing the dialog on an activity that is already finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> str) {
                // The queryOrder field carries either a status word ("please-login", "order-null")
                // or the JSON text of the order array.
                QueryOrderStatus orderStatus = JSONObject.parseObject(str.result, QueryOrderStatus.class);
                if (orderStatus.getQueryOrder().equals("please-login")) {
                    if (count == 0) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Request code 520 is the one onActivityResult checks before refetching.
                        startActivityForResult(intent, 520);
                    } else {
                        showiosdialog();
                    }
                } else if (orderStatus.getQueryOrder().equals("order-null")) {
                    nullImg.setVisibility(View.VISIBLE);
                    nullInfo.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    try {
                        // The page count is read from the raw result's pageInfo object. If that
                        // object is missing, the exception is only logged and pagecount keeps its
                        // previous value.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(str.result);
                        org.json.JSONObject pageinfojson = jsonObject.getJSONObject("pageInfo");
                        pagecount = pageinfojson.getInt("pageCount");//总页数
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Parses the queryOrder text a second time, this time as an array of
                    // ProductOrder.
                    List<ProductOrder> datalist = JSONArray.parseArray(orderStatus.getQueryOrder(), ProductOrder.class);
                    if (datalist.isEmpty()) {
                        nullImg.setVisibility(View.VISIBLE);
                        nullInfo.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);

                    } else {
                        // Appends rather than replaces, so pages from pull-up accumulate. Callers
                        // that want a fresh list clear dataOrders first.
                        dataOrders.addAll(datalist);
                        //去重  相同订单号只保留一个
                        if (!dataOrders.isEmpty()) {
                            // Removes later entries whose first OrderInfo has the same orderId as
                            // an earlier one, keeping the earliest entry. The j-- recheck matters:
                            // with ids [5,7,5,5], removing index 2 shifts the last 5 into index 2,
                            // j returns to 2 and that entry is removed too, leaving [5,7]. Every
                            // ProductOrder needs at least one OrderInfo here.
                            for (int i = 0; i < dataOrders.size(); i++) {
                                for (int j = i + 1; j < dataOrders.size(); j++) {
                                    if (dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders.get(j)
                                            .getOrderInfo().get(0).getOrderId()) {
                                        dataOrders.remove(j);//删除
                                        j--;
                                    }
                                }
                            }
                        }
                        // Notifies before expanding so getGroupCount reflects the new data.
                        adapter.notifyDataSetChanged();
                        // Groups are expanded in code because group clicks are consumed and cannot
                        // expand them.
                        getAllExpandListView();
                        nullImg.setVisibility(View.GONE);
                        nullInfo.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }
                }
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                lv.onRefreshComplete();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight so their callbacks do not update views of a destroyed
        // activity.
        if (ordersRequest != null) {
            ordersRequest.cancel();
            ordersRequest = null;
        }
        if (completeOrderRequest != null) {
            completeOrderRequest.cancel();
            completeOrderRequest = null;
        }
        if (abandonPayRequest != null) {
            abandonPayRequest.cancel();
            abandonPayRequest = null;
        }
    }

    /**
     * Login prompt shown when a refresh finds the session expired. It is not cancelable, so the
     * user must log in or leave the screen, since Cancel finishes the activity.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(GoodsReceiptActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("请登录")
                .setPositiveButton("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //登录
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, 520);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stops back or an outside touch from dismissing the prompt without a choice.
        iosdialog.setCancelable(false);
        iosdialog.show();
    }

    // 默认展开ExpandListView
    public void getAllExpandListView() {
        // Expands each group index from 0 to getGroupCount() - 1.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lv.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * Order matters here: httpUtils, the loading dialog, the adapter and sessionId must all exist
     * before the final initDatas(0), because the request and its callbacks use them.
     */
    private void initView() {
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Full reload: goes back to page 1 and empties the list so the appended results
                // replace the old ones.
                page = 1;
                if (!dataOrders.isEmpty()) {
                    dataOrders.clear();
                    adapter.notifyDataSetChanged();
                }
                initDatas(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Example: with pagecount 3 and page 3, a pull-up makes page 4, which fails the
                // check, so page is set back to 3 and no request is sent.
                page = page + 1;

                if (page <= pagecount) {
                    initDatas(1);
                } else {
                    page = pagecount;
                    lv.onRefreshComplete();
                }

            }
        });
        // Hides the expand arrow, since groups are kept always expanded.
        lv.getRefreshableView().setGroupIndicator(null);
        lv.getRefreshableView().setDivider(null);
        lv.getRefreshableView().setOnChildClickListener(this);
        lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so groups cannot be collapsed by
                // tapping.
                return true;
            }
        });
        adapter = new MyOrderStateAdapter(dataOrders, getApplicationContext(), bitmapUtils);
        adapter.setPayfinalpament(new MyOrderStateAdapter.Payfinalpament() {
            @Override
            public void payfinalpament(String orderNo, double allprice) {
                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                // The price goes to PayActivity as a String extra, not a double.
                intent.putExtra("orderprice", String.valueOf(allprice));
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            }
        });
        adapter.setCancellPay(new MyOrderStateAdapter.CancellPay() {
            @Override
            public void cancellPay(int orderId) {
                // Asks for confirmation before the abandon request is sent.
                showiosoneyuancancellpaydialog(orderId);
            }
        });
        adapter.seteListenter(new MyOrderStateAdapter.EnsureGoodsListenter() {
            @Override
            public void EnsureOrder(String orderNo) {
                // Calls the one-argument showiosdialog overload, which confirms receipt, not the
                // login prompt.
                showiosdialog(orderNo);
            }
        });
        adapter.setApplySellListenter(new MyOrderStateAdapter.applySellListenter() {
            @Override
            public void applySellOrder(List<OrderProduct> orderProduct, List<OrderInfo> orderInfo) {
                Intent intent = new Intent(getApplicationContext(), ApplySellActivity.class);
                // The casts need the runtime lists to be Serializable, or they throw
                // ClassCastException.
                intent.putExtra("orderProduct", (Serializable) orderProduct);
                intent.putExtra("orderInfo", (Serializable) orderInfo);
                startActivity(intent);
            }
        });

        adapter.setCheckFlowInfoListenter(new MyOrderStateAdapter.CheckFlowInfoListenter() {
            @Override
            public void checkFlow(int orderId, String ecodeName, String waybillNo) {
                Intent intent1 = new Intent(getApplicationContext(), CheckFlowInfoActivity.class);
                intent1.putExtra("flowinfo", "");
                intent1.putExtra("orderId", orderId);
                intent1.putExtra("ecodeName", ecodeName);
                intent1.putExtra("waybillNo", waybillNo);
                startActivity(intent1);
            }
        });
        lv.getRefreshableView().setAdapter(adapter);
        // Loads the session id before the first request so it carries the cookie.
        sharedPreferences();
        initDatas(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from LoginActivity triggers a refetch. A cancelled login leaves
        // the list as it is.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            sharedPreferences();//更新用户ID和Cookie
            initDatas(1);//获取数据
        }
    }


    /**
     * Confirmation for abandoning payment on an order. The negative button does no further work.
     */
    private void showiosoneyuancancellpaydialog(final int orderId) {
        iosdialog = new AlertDialog(GoodsReceiptActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("确认要放弃支付此订单吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oneyuancancellpay(orderId);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    private void oneyuancancellpay(int orderId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(orderId));
        abandonPayRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/abandonBuy", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errormsg, String arg1) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> str) {
                // Compares the whole response body exactly, so any other body produces neither a
                // toast nor a refresh.
                if (str.result.equals("{\"abandonBuy\":\"success\"}")) {
                    CustomToast.show(getApplicationContext(), "订单放弃支付成功");
                    //刷新订单状态列表
                    page = 1;
                    if (!dataOrders.isEmpty()) {
                        dataOrders.clear();
                        adapter.notifyDataSetChanged();
                    }
                    initDatas(1); //网络获取数据
                } else if (str.result.equals("{\"abandonBuy\":\"fails\"}")) {
                    CustomToast.show(getApplicationContext(), "订单放弃支付失败");
                }
            }
        });
    }

    // 返回
    public void clickButton(View view) {
        // Handler for a layout view, finishing the activity.
        finish();
    }

    /**
     * Overload of the login prompt method. This one asks to confirm receipt of orderNo before
     * calling ensureGoods.
     */
    private void showiosdialog(final String orderNo) {
        iosdialog = new AlertDialog(GoodsReceiptActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("确认要收货吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ensureGoods(orderNo);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    // post请求数据 获取数据
    private RequestParams getPageParams() {
        RequestParams params = new RequestParams();
        // Adds the Cookie header only when a non-null, non-empty session id is stored.
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        // Fixed filter values sent with every page request. Only pageNo varies between calls.
        params.addBodyParameter("orderStatus", String.valueOf(3));// 订单状态
        params.addBodyParameter("bookStatus", String.valueOf(4));// 时间状态
        params.addBodyParameter("pageNo", String.valueOf(page));// 页数
        return params;
    }

    // 取得登录信息
    private void sharedPreferences() {
        // Reads the JSESSIONID saved under the "usrInfo" preferences. The "" default leaves
        // getPageParams without a cookie.
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (null != sp) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Body holds only orderNo and no Cookie header.
     */
    public RequestParams getParams(String orderNo) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderNo", orderNo);
        return params;
    }

    public void ensureGoods(final String orderNo) {

        // Stores the handle so onDestroy can cancel the request.
        completeOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/completeOrder", getParams(orderNo), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> str) {
                // Exact body match, as in the abandon-payment callback. A success reply refreshes
                // from page 1.
                if (str.result.equals("{\"completeOrder\":\"complete-success\"}")) {
                    CustomToast.show(getApplicationContext(), "已确认收货");
                    //刷新订单状态列表
                    page = 1;
                    if (!dataOrders.isEmpty()) {
                        dataOrders.clear();
                        adapter.notifyDataSetChanged();
                    }
                    initDatas(1); //网络获取数据
                } else if (str.result.equals("{\"completeOrder\":\"complete-fails\"}")) {
                    CustomToast.show(getApplicationContext(), "确认收货失败");
                }
            }
        });


    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The first OrderInfo's bookStatus sets only the flag extra: 0 sends false, any other
        // value sends true. The other extras are the same in both branches.
        if (dataOrders.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) {
            //查看详情
            Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
            intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("ecodeName", dataOrders.get(groupPosition).getOrderInfo().get(0).getEcodeName());
            intent.putExtra("waybillNo", dataOrders.get(groupPosition).getOrderInfo().get(0).getWaybillNo());
            intent.putExtra("flag", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
            intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("ecodeName", dataOrders.get(groupPosition).getOrderInfo().get(0).getEcodeName());
            intent.putExtra("waybillNo", dataOrders.get(groupPosition).getOrderInfo().get(0).getWaybillNo());
            intent.putExtra("flag", true);
            startActivity(intent);
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }

}
