/*
 * Shows a paged, pull-to-refresh expandable list of orders fetched by POST with fixed order-status
 * and booking-status filters, and opens an order detail screen when a child row is tapped.
 * onCreate builds the HTTP client, loading dialog and bitmap config. onCreateView injects the
 * views, wires the list and adapter, reads the stored session id and fires the first request. Each
 * successful response appends into dataOrders, the list the adapter reads, so page, pagecount and
 * that list must stay in step across pull-down, pull-up and reload.
 */
package com.seltanix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.seltanix.activity.OrderDetailsActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.MyOrderStateAdapter;
import com.seltanix.bean.ProductOrder;
import com.seltanix.bean.QueryOrderStatus;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderDelGoodsFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    @ViewInject(R.id.payment_listView)
    private PullToRefreshExpandableListView lv;

    @ViewInject(R.id.order_null_img)
    private ImageView nullImg;

    @ViewInject(R.id.receipt_null_info)
    private TextView nullInfo;

    private HttpUtils httpUtils;

    /**
     * One-based page number sent as pageNo; pull-down sets it back to 1 and pull-up increments it.
     */
    private int page = 1;

    private MyOrderStateAdapter adapter;

    /**
     * The adapter holds this same list, so the screen changes by mutating it and then calling
     * notifyDataSetChanged.
     */
    private List<ProductOrder> dataOrders = new ArrayList<>();

    /**
     * Total page count from the last response that carried pageInfo; stays 0 until then.
     */
    private int pagecount = 0;

    /**
     * Turns true the first time the fragment becomes visible and is never reset; onStart shows the
     * loading dialog only when it is true, so a request made before the page is shown runs without
     * the dialog.
     */
    private Boolean isVisible = false;

    private LoadingDialog dialog;

    /**
     * Empty or null means the request is sent without a Cookie header.
     */
    private String sessionId = null;
    private BitmapUtils bitmapUtils;
    /**
     * Latest request handle, kept so onDestroy can cancel it.
     */
    private HttpHandler<String> ordersRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils = new HttpUtils();
        dialog = new LoadingDialog(getActivity(), R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_cancell, container, false);
        // Injection must run before initLv, because lv, nullImg and nullInfo are null until it
        // fills them.
        ViewUtils.inject(this, view);

        initLv();
        // The session id has to be read before initDatas so the first request already carries the
        // cookie.
        sharedPreferences();
        initDatas();
        return view;
    }

    /**
     * 初始化列表
     */
    private void initLv() {

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-down empties the list before fetching page 1, so the result replaces the
                // rows instead of being appended.
                page = 1;
                if (!dataOrders.isEmpty()) {
                    dataOrders.clear();
                    adapter.notifyDataSetChanged();
                }
                initDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Example: with pagecount 3 and page 3, pull-up makes page 4, which exceeds the
                // count, so page goes back to 3 and the spinner stops without a request.
                page++;
                if (page <= pagecount) {
                    initDatas();
                } else {
                    page = pagecount;
                    lv.onRefreshComplete();
                }
            }
        });
        lv.getRefreshableView().setGroupIndicator(null);
        lv.getRefreshableView().setDivider(null);
        lv.getRefreshableView().setOnChildClickListener(this);
        // Returning true consumes every group tap, so groups cannot be collapsed; together with
        // getAllExpandListView every group stays open.
        lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        adapter = new MyOrderStateAdapter(dataOrders, getActivity(), bitmapUtils);
        lv.getRefreshableView().setAdapter(adapter);
    }

    /**
     * 获取SP数据
     */
    private void sharedPreferences() {
        SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp == null) return;
        sessionId = sp.getString("JSESSIONID", "");
    }

    /**
     * 请求数据
     */
    private void initDatas() {
        RequestParams params = new RequestParams();
        // The Cookie header is only added when a non-empty session id was stored.
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("orderStatus", String.valueOf(2));//订单状态
        params.addBodyParameter("bookStatus", String.valueOf(3));//预定状态
        params.addBodyParameter("pageNo", String.valueOf(page));
        ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // UI work runs only while the fragment is attached, because the callback can
                // arrive after the activity is gone.
                if (getActivity() != null) {
                    // A missing connection and a failed request get different messages.
                    if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                        CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
                    } else {
                        CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
                    }
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // Stops the pull spinner whether the request came from a pull or from a plain
                    // reload.
                    lv.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if ((getActivity() != null) && isVisible && !getActivity().isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The queryOrder field holds either a marker string or the JSON text of an order
                // array, so it is checked against the markers before being parsed.
                QueryOrderStatus status = JSONObject.parseObject(responseInfo.result, QueryOrderStatus.class);
                if (getActivity() != null) {
                    // On the login marker only a toast is shown; the list and page state are left
                    // as they are.
                    if (status.getQueryOrder().equals("please-login")) {
                        CustomToast.show(getActivity(), "请先登录");
                    } else if (status.getQueryOrder().equals("order-null")) {
                        nullImg.setVisibility(View.VISIBLE);
                        nullInfo.setVisibility(View.VISIBLE);
                        nullInfo.setText("暂无待发货订单信息");
                        lv.setVisibility(View.GONE);
                    } else {
                        try {
                            // The page count is read from the pageInfo object of the raw body; if
                            // that fails, pagecount keeps its earlier value.
                            org.json.JSONObject object = new org.json.JSONObject(responseInfo.result).getJSONObject("pageInfo");
                            pagecount = object.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The queryOrder text is parsed a second time, now as a list of
                        // ProductOrder.
                        List<ProductOrder> orders = JSONArray.parseArray(status.getQueryOrder(), ProductOrder.class);

                        if (orders.isEmpty()) {  //为空时
                            nullImg.setVisibility(View.VISIBLE);
                            nullInfo.setVisibility(View.VISIBLE);
                            nullInfo.setText("暂无待发货订单信息");
                            lv.setVisibility(View.GONE);
                        } else {
                            //加载数据
                            dataOrders.addAll(orders);

                            /**
                             * 以下是一个去重的过程
                             */
                            if (!dataOrders.isEmpty()) {
                                for (int i = 0; i < dataOrders.size(); i++) {
                                    for (int j = i + 1; j < dataOrders.size(); j++) {
                                        // Orders are matched on the orderId of their first
                                        // OrderInfo entry; a later match is removed so the copy
                                        // loaded first is kept, for example when pages overlap.
                                        if (dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders.get(j).getOrderInfo().get(0).getOrderId()) {
                                            dataOrders.remove(j);
                                        }
                                    }
                                }
                            }
                            //刷新ListView
                            adapter.notifyDataSetChanged();
                            // Groups are expanded after the adapter is notified, so newly appended
                            // groups exist when expandGroup runs.
                            getAllExpandListView();
                            //设置界面显示
                            nullImg.setVisibility(View.GONE);
                            nullInfo.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                        }
                    }
                    // The dialog is dismissed on every outcome of an attached success callback,
                    // including the login and empty cases.
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    lv.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 将ExpandListView的数据全部展开
     */
    private void getAllExpandListView() {
        // Walks every group the adapter reports, so rows from all loaded pages end up expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lv.getRefreshableView().expandGroup(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session id is read again so that a changed login is used; page and dataOrders are
        // not reset, so results are appended and go through the duplicate filter.
        if (requestCode == 520 && resultCode == Activity.RESULT_OK) {
            sharedPreferences();
            initDatas();
        }
    }

    /**
     * ExpandListView的Item点击事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // orderId and the flag both come from the first OrderInfo of the tapped group, so each
        // order needs at least one entry; flag is false when its bookStatus is 0 and true
        // otherwise.
        if (dataOrders.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) {
            Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
            intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("flag", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
            intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
            intent.putExtra("flag", true);
            startActivity(intent);
        }
        // Returning false leaves the click marked as not consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the handle stops the pending request once the fragment is destroyed, and the
        // field is cleared so it is not cancelled twice.
        if(ordersRequest != null) {
            ordersRequest.cancel();
            ordersRequest = null;
        }
    }
}
