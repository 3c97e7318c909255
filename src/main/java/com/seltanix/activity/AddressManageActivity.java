/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list and lets them pick, edit or
 * add one. onResume loads the session id from shared preferences and then calls submitAddress.
 * That call posts to the server and, depending on the reply's status string, shows a login dialog,
 * an empty-state layout or the parsed list. A pull down refetches the same way; a pull up only
 * ends the refresh. The alter intent extra read at start decides whether tapping a row opens the
 * edit screen or returns that address to the caller as the result.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.R;
import com.seltanix.adapter.MyAdapter;
import com.seltanix.bean.Address;
import com.seltanix.bean.DetailAddress;
import com.seltanix.bean.QueryAddressLogin;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.address_null_img)
    private ImageView addressImg;
    @ViewInject(R.id.address_null_info)
    private TextView addressTv;
    @ViewInject(R.id.add_address)
    private Button addressbtn;
    @ViewInject(R.id.lv_manage)
    private PullToRefreshListView listViewAddress;
    private HttpUtils httpUtils;
    /**
     * Backing list for the adapter; it is cleared and refilled on each successful fetch and
     * indexed by onItemClick.
     */
    private List<DetailAddress> mDetailAddressesList;
    private LoadingDialog dialog;
    /**
     * Read from the alter extra in initView; it is false when absent, which puts the screen in
     * pick-and-return mode.
     */
    private boolean alterflag  = false;
    private String sessionId = null;
    private MyAdapter myAdapter;
    private AlertDialog iosdialog;
    /**
     * Only the latest request is held, since each submitAddress call overwrites it; onDestroy
     * cancels that one.
     */
    private HttpHandler<String> send;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        ViewUtils.inject(this);
        initView();
    }

    private void initView(){
        // Created once here and shown by each request's onStart, so overlapping fetches share one
        // dialog.
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        httpUtils = new HttpUtils();
        mDetailAddressesList = new ArrayList<>();
        alterflag = getIntent().getBooleanExtra("alter",false);
        listViewAddress.setOnItemClickListener(this);
        listViewAddress.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //调用 异步 请求 数据
                listViewAddress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAddress();
                    }
                }, 200);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listViewAddress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listViewAddress.onRefreshComplete();
                    }
                },500);
            }
        });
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
        sharedPreferences();
        // Runs after sharedPreferences so the request carries the session just read; because it
        // sits in onResume, the list also reloads when the user returns from the add, edit or
        // login screens.
        submitAddress();
    }


    private RequestParams getParamsAddress(){
        RequestParams params = new RequestParams();
        // The header is skipped when no session is stored; onResume sets sessionId before any
        // fetch, so it is not null here.
        if(!"".equals(sessionId)){
            params.addHeader("Cookie", "JSESSIONID="+sessionId);
        }
        return params;
    }

    /**
     * 向服务器请求数据 获取数据
     */
    public void submitAddress(){

         send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-api.example/order/queryPlaceOrderId",
                getParamsAddress(), new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is only shown while the activity is not finishing.
                        if(!AddressManageActivity.this.isFinishing()){
                            dialog.show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                        // Both failure and success dismiss the dialog and call onRefreshComplete,
                        // so the list does not stay in the refreshing state after a reply.
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        listViewAddress.onRefreshComplete();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply is parsed twice: first as QueryAddressLogin to read its
                        // status, then, for any status other than please-login or fill-single, as
                        // Address to get the address entries.
                        QueryAddressLogin addressLogin = JSONObject.parseObject(responseInfo.result,QueryAddressLogin.class);
                        if(addressLogin!=null){
                            if(addressLogin.getQueryPlaceOrder().equals("please-login")){
                                   AddressManageActivity.this.showiosdialog();
                            }else if(addressLogin.getQueryPlaceOrder().equals("fill-single")){
                                    listViewAddress.setVisibility(View.GONE);
                                    addressImg.setVisibility(View.VISIBLE);
                                    addressTv.setVisibility(View.VISIBLE);
                                    addressbtn.setVisibility(View.VISIBLE);
                            }else{
                                // Clearing first keeps a refetch from appending duplicates; a new
                                // adapter is set each time rather than notifying the old one.
                                mDetailAddressesList.clear();
                                 Address address = JSONObject.parseObject(responseInfo.result,Address.class);
                                mDetailAddressesList.addAll(address.getQueryPlaceOrder());
                                myAdapter = new MyAdapter(mDetailAddressesList,AddressManageActivity.this);
                                listViewAddress.setAdapter(myAdapter);
                                listViewAddress.setVisibility(View.VISIBLE);
                                addressImg.setVisibility(View.GONE);
                                addressTv.setVisibility(View.GONE);
                                addressbtn.setVisibility(View.GONE);
                            }
                        }
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        listViewAddress.onRefreshComplete();
                    }
                });
    }
    public void clickButton(View view){
        AddressManageActivity.this.finish();
    }
    /**
     * Both add buttons open the add screen and pass on this screen's oneyuanaddressflag extra,
     * which is false when absent.
     */
    public void addAddress1(View view){
        Intent intent = new Intent(getApplicationContext(),AddShoppingAddressActivity.class);
        intent.putExtra("oneyuanaddressflag", getIntent().getBooleanExtra("oneyuanaddressflag", false));
        startActivity(intent);
    }
    public void addAddress2(View view){
        Intent intent = new Intent(getApplicationContext(),AddShoppingAddressActivity.class);
        intent.putExtra("oneyuanaddressflag",getIntent().getBooleanExtra("oneyuanaddressflag",false));
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One is subtracted from the reported position before indexing, so position 1 selects the
        // first address. In edit mode the address goes to ModefyAddressActivity; otherwise it is
        // returned with select set to true as RESULT_OK and this screen closes.
        if(alterflag){
            Intent intent = new Intent(getApplicationContext(), ModefyAddressActivity.class);
            intent.putExtra("address",mDetailAddressesList.get(position-1));
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.putExtra("address",mDetailAddressesList.get(position-1));
            intent.putExtra("select",true);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Login prompt built on the custom AlertDialog with setCancelable(false). Login opens
     * LoginActivity and leaves this screen underneath, so onResume refetches on return; Cancel
     * closes this screen.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("请登录").setPositiveButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManageActivity.this.finish();
            }
        });
        iosdialog.setCancelable(false);
        iosdialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight fetch, if any, when the screen is destroyed.
        if (send!=null) {
            send.cancel();
            send = null;
        }
    }
}
