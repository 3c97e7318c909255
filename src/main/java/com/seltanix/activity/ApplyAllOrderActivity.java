/*
 * Loads the signed-in user's after-sales orders and shows them as an always-expanded list, with a
 * product-level entry point into the service request form. onResume reads the stored session id
 * and then calls initData, so the list reloads on every return to the screen. initData POSTs with
 * that id as a cookie and handles the body in one of three ways: a login prompt, an empty-state
 * view for the fixed empty markers, or a parsed order list. Orders with no products are dropped
 * before the shared list is refilled and every group is expanded. Pulling down reloads; pulling up
 * only closes the spinner.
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
import com.seltanix.adapter.ApplyAllSellAdapter;
import com.seltanix.bean.SellProdctInfo;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ApplyAllOrderActivity extends AppCompatActivity {
    /**
     * Pull-to-refresh wrapper whose inner ExpandableListView holds one group per order.
     */
    @ViewInject(R.id.after_allsell_expandlistview)
    private PullToRefreshExpandableListView lv;
    private LoadingDialog dialog;
    private ApplyAllSellAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<SellProdctInfo> orderdatas = new ArrayList<SellProdctInfo>();
    @ViewInject(R.id.order_null_img)
    private ImageView imageView;
    @ViewInject(R.id.receipt_null_info)
    private TextView tv;
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;
    private AlertDialog iosdialog;
    /**
     * Filled from shared preferences in onResume, just before each request builds its cookie
     * header.
     */
    private String sessionId=null;
    /**
     * Handle of the latest request, kept only so onDestroy can cancel it.
     */
    private HttpHandler<String> send;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_all_order);
        // Injection must run before initView, which dereferences the injected list view.
        ViewUtils.inject(this);
        initView();

    }
    private void initView(){
        httpUtils=new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        dialog = new LoadingDialog(this,
                R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                // There is no paging, so a pull-up loads nothing and just closes the refresh
                // indicator after 500 ms.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);

            }
        });
        lv.getRefreshableView().setGroupIndicator(null);
        lv.getRefreshableView().setDivider(null);
        // Returning true consumes group clicks, so groups cannot be collapsed and stay expanded by
        // getAllExpandListView.
        lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        adapter=new ApplyAllSellAdapter(orderdatas,getApplicationContext(),bitmapUtils);
        lv.getRefreshableView().setAdapter(adapter);
        // Each product row's apply action opens the service form for that product and its order.
        adapter.setListener(new ApplyAllSellAdapter.ApplyAfterSellListener() {
            @Override
            public void applyAfterSell(int orderPruductId,int orderId) {
                Intent intent=new Intent(getApplicationContext(),ApplySellServiceActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("orderProductId",orderPruductId);
                startActivity(intent);
            }
        });

    }
    private void initData(){
         // Each call replaces the stored handle, so only the most recent request can be cancelled
         // in onDestroy.
         send= httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.mall.example/asserve/queryAfterSalesOrder", getCookieParams(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is skipped when the activity is finishing, since its window
                // may no longer be usable.
                if(!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The toast text distinguishes having no network at all from any other request
                // failure.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));

                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // The refresh indicator is closed on failure as well as on success.
                lv.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The whole body is compared exactly; on the login marker the current list and
                // views are left untouched.
                if (responseInfo.result.equals("{\"afterSalesOrder\":\"please-login\"}")) {
                    showiosdialog();
                } else {

                    // Any of the three empty markers switches to the empty-state image and text
                    // without clearing orderdatas.
                    if (responseInfo.result.equals("{\"afterSalesOrder\":\"order-null\"}") || responseInfo.result.equals("{\"afterSalesOrder\":\"null\"}") || responseInfo.result.equals("[]")) {
                        imageView.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);

                    } else {
                        // Any other body is parsed as a JSON array of orders.
                        List<SellProdctInfo> list= JSONArray.parseArray(responseInfo.result, SellProdctInfo.class);
                        // drop orders that have no products
                        if(!list.isEmpty()){
                            // The index resets to 0 after each removal, so the scan restarts until
                            // no empty order remains; for orders [empty, B, empty] the result is
                            // [B].
                            for (int i=0;i<list.size();){
                                if(list.get(i).getOrderProduct().isEmpty()){
                                    list.remove(i);
                                    i=0;
                                }else{
                                    i++;
                                }
                            }
                        }
                        // Refilling the same list instance keeps the adapter's reference valid.
                        if(!orderdatas.isEmpty())
                            orderdatas.clear();
                        orderdatas.addAll(list);
                        // The check follows filtering, so a response whose orders all lack
                        // products still shows the empty state.
                        if (!orderdatas.isEmpty()) {
                            imageView.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);

                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            tv.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);

                        }
                        adapter.notifyDataSetChanged();
                        // This runs after notifyDataSetChanged so the group count includes the new
                        // orders.
                        getAllExpandListView();
                    }


                }
                // The dialog and refresh indicator are closed after every success branch,
                // including the login and empty cases.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                lv.onRefreshComplete();
            }


        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callback from touching views of a destroyed activity.
        if(send!=null){
            send.cancel();
            send=null;
        }
    }

    private void showiosdialog() {
        iosdialog = new AlertDialog(this);
        // The dialog cannot be dismissed by back or outside touch: "登录" opens the login screen and
        // "取消" closes this activity.
        iosdialog.builder().setTitle("提示").setMsg("请登录").setPositiveButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));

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
     * Expands each group index from 0 to the adapter's current group count minus one.
     */
    public void getAllExpandListView() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lv.getRefreshableView().expandGroup(i);
        }
    }
    /**
     * Public and taking a View, so it can be used as a click handler; it only closes the screen.
     */
    public void clickButton(View view){
        finish();
    }
    private RequestParams getCookieParams() {
        RequestParams params = new RequestParams();
        // The cookie header is added only when the stored id differs from the empty string, which
        // is the preference default.
        if(!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        return params;
    }
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The session id is read before initData, because getCookieParams uses it when building
        // the request.
        sharedPreferences();
        initData();

    }
}
