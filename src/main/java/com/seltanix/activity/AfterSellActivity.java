/*
 * Shows the signed-in user's after-sale (return) requests in a pull-to-refresh list and lets them
 * open or cancel each one. onCreate injects the views, then initView wires the adapter and refresh
 * listener, loads the session id and starts the first query. Each query POSTs with the session
 * cookie and sorts the reply into a login prompt, an empty state or a list. A successful login
 * returns through request code 520 and reloads. Cancelling goes through a confirm dialog, a second
 * POST and then a fresh query.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.seltanix.adapter.MyAfterSellAdapter;
import com.seltanix.bean.AfterSellGoods;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls back into this activity through both listener interfaces: sellDetails when a
 * row is opened and cancelSell when a row's cancel action is used.
 */
public class AfterSellActivity extends AppCompatActivity implements MyAfterSellAdapter.SellDetalisListenter, MyAfterSellAdapter.CancelSellListenter {

    private HttpUtils httpUtils;
    private MyAfterSellAdapter adapter;
    /**
     * The adapter keeps this same list instance, so it is refilled in place rather than replaced,
     * or the adapter would stop seeing new rows.
     */
    private List<AfterSellGoods> datas = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    private LoadingDialog dialog;
    private AlertDialog iosdialog;
    /**
     * Set from preferences before any request is sent; an empty string means no stored session,
     * and the Cookie header is then left out.
     */
    private String sessionId = null;
    /**
     * Both request handles are kept only so onDestroy can cancel a request that is still running.
     */
    private HttpHandler<String> queryRequest;//查询售后
    private HttpHandler<String> cancelRequest;//取消售后

    @ViewInject(R.id.lv_after_sale)
    private PullToRefreshListView lv;
    @ViewInject(R.id.sell_null)
    private ImageView imageView;
    @ViewInject(R.id.sell_info)
    private TextView tView;

    @ViewInject(R.id.sell_btn)
    private Button button;

    @ViewInject(R.id.sell_bottom_layout)
    private RelativeLayout layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        // Listeners are set before the first load so rows shown by it already report taps back
        // here.
        adapter = new MyAfterSellAdapter(datas,getApplicationContext(),bitmapUtils);
        adapter.setcListenter(this);
        adapter.setCancelSellListenter(this);


        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload runs 200 ms later and passes 1, so a please-login reply on refresh
                // shows the confirm dialog instead of jumping straight to the login screen.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData(1);
                    }
                }, 200);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up loads nothing more; after 500 ms it only ends the refresh animation.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                },500);
            }
        });
        lv.setAdapter(adapter);
        // The session id must be read before the first request, because getCookieParams builds the
        // cookie from it.
        sharedPreferences();

        initData(0);
    }

    /**
     * Opens the same apply-for-service screen as the annotated OnClick handler below.
     */
    public void sellbtn(View view){
        Intent intent = new Intent(getApplicationContext(),ApplyAllOrderActivity.class);
        startActivity(intent);
    }



    private RequestParams getCookieParams() {
        RequestParams params = new RequestParams();
        // The Cookie header is added only when sessionId differs from "", so a missing login sends
        // the request without a session.
        if (!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        return params;
    }

    public void backbtn(View view) {
        finish();
    }


    private void sharedPreferences() {
        // Reads the session id that the login flow stores in the usrInfo preferences, with "" as
        // the default when none is saved.
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (null != sp) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * count tells a first load (0) from later reloads (any other value); it only changes what
     * happens on a please-login reply.
     */
    private void initData(final int count) {


        queryRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/asserve/queryReturnGoods", getCookieParams(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is not shown while the activity is finishing, since showing a
                // window then could fail.
                if (!isFinishing())
                    dialog.show();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A toast tells a missing connection apart from any other failure, such as a
                // timeout or server error.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }

                // The dialog and the refresh spinner are stopped on failure too, or a failed pull
                // would leave the list stuck in its refreshing state.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                lv.onRefreshComplete();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is matched as an exact string against two fixed JSON bodies; any other
                // body is parsed as an array of AfterSellGoods.
                if (responseInfo.result.equals("{\"returnGoods\":\"please-login\"}")){
                    // On the first load the login screen opens directly with request code 520;
                    // onActivityResult reloads when it returns RESULT_OK.
                    if (count == 0){
                        startActivityForResult(new Intent(getApplicationContext(),LoginActivity.class),520);
                    }else {
                        showiosdialog();
                    }

                }else if(responseInfo.result.equals("{\"returnGoods\":\"null\"}")){
                    // For the null marker the empty-state image, text and button are shown, but
                    // datas is left as it was.
                    lv.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    tView.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                }else{

                    List<AfterSellGoods> list = JSONArray.parseArray(
                            responseInfo.result, AfterSellGoods.class);


                    // An empty array gets the same empty-state layout as the null marker;
                    // otherwise the list and its bottom bar are shown.
                    if (!list.isEmpty()){
                        lv.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        tView.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                    }else{
                        lv.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        tView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.VISIBLE);
                    }
                    // Old rows are cleared before adding, so a reload replaces the list; for
                    // example, three rows followed by a two-item reply leave two rows.
                    if (!datas.isEmpty()){
                        datas.clear();
                    }
                datas.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                // Runs after every branch, including the login cases, so the dialog and spinner
                // always stop once a reply arrives.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                lv.onRefreshComplete();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session id is read again so the reload carries the new login.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            sharedPreferences();
            initData(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests keeps their callbacks from touching views and dialogs after
        // the activity is gone.
        if (queryRequest != null) {
            queryRequest.cancel();
            queryRequest = null;
        }
        if (cancelRequest != null) {
            cancelRequest.cancel();
            cancelRequest = null;
        }
    }

    private void showiosdialog() {
        // The prompt cannot be dismissed with Back, so the user must either log in, which reuses
        // request code 520, or close this screen.
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg(
                "请登录").setPositiveButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 520);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                finish();
            }
        });
        iosdialog.setCancelable(false);
        iosdialog.show();
    }

    @Override
    public void sellDetails(int rgoodsId, String rgoodsNo) {
        Intent intent = new Intent(getApplicationContext(), AfterSellDetailsActivity.class);
        intent.putExtra("rgoodsId", rgoodsId);
        intent.putExtra("rgoodsNo", rgoodsNo);
        startActivity(intent);

    }

    /**
     * Bound by ViewUtils.inject in onCreate, since the annotation sits on the sell button id.
     */
    @OnClick(R.id.sell_btn)
    public void OnClick(View view){
        Intent intent = new Intent(getApplicationContext(),ApplyAllOrderActivity.class);
        startActivity(intent);
    }

    @Override
    public void cancelSell(int rgoodsId) {
        showioscancelldialog(rgoodsId);

    }

    private void showioscancelldialog( final int rgoodsId) {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("确认要取消申请售后吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSellOrder(rgoodsId);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            // The negative button only closes the dialog, leaving the request untouched.
            @Override
            public void onClick(View v) {

            }
        });

        iosdialog.show();
    }

    private void cancelSellOrder(int rgoodsId) {
        // Sends the id as a body parameter and adds the same conditional session cookie that
        // getCookieParams builds.
        RequestParams params = new RequestParams();
        params.addBodyParameter("rgoodsId",String.valueOf(rgoodsId));
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }


        cancelRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/asserve/cancelReturnGoods", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a cancel-success reply reloads the list, passing 1 so an expired session
                // shows the login dialog; a reply matching neither fixed body gets no message at
                // all.
                if (responseInfo.result.equals("{\"cancelReturnGoods\":\"cancel-success\"}")) {
                    CustomToast.show(getApplicationContext(), "取消申请售后成功");
                    initData(1);
                }else if(responseInfo.result.equals("{\"cancelReturnGoods\":\"cancel-fails\"}")) {
                    CustomToast.show(getApplicationContext(), "取消申请售后失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures get the same two network toasts as the query, but no reload, so the
                // list keeps its current rows.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }
        });


    }
}
