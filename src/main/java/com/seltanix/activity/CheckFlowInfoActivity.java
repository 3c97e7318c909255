/*
 * Shows the shipping trace of one waybill in a list, or a no-express notice. The flowinfo intent
 * extra decides the path. The value "no-express" shows the notice. Other JSON is parsed in place,
 * using data[0].traces for the rows and data[0].billCode for the header. An empty string triggers
 * a POST to queryOrderDetail with the order id, express code and waybill number. The express field
 * of that response is handled the same way as flowinfo. Trace rows are appended in reverse order
 * into a list shared with the adapter, and the pending request is cancelled in onDestroy.
 */
package com.seltanix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.adapter.MyFlowInfoAdapter;
import com.seltanix.bean.OrderDetals;
import com.seltanix.bean.WayBills;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFlowInfoActivity extends AppCompatActivity {
    @ViewInject(R.id.flow_info)
    private ListView lv;
    @ViewInject(R.id.express_number)
    private TextView numberTv;
    @ViewInject(R.id.no_express_info)
    private TextView expressTv;
    @ViewInject(R.id.express_info)
    private TextView infoTv;
    /**
     * Shared by reference with the adapter and refilled in place.
     */
    private List<WayBills> wayBillses = new ArrayList<>();
    private MyFlowInfoAdapter adapter;
    private HttpUtils httpUtils;
    private LoadingDialog dialog;
    private String sessionId = null;
    private HttpHandler<String> send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_flow_info);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The session id is loaded first, because getFlowParams reads it when initDatas runs.
        sharedPreferences();
        dialog = new LoadingDialog(this,
                R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        httpUtils = new HttpUtils();
        adapter = new MyFlowInfoAdapter(getApplicationContext(), wayBillses);
        lv.setAdapter(adapter);
        // A flowinfo equal to the empty string means the trace must be fetched from the server;
        // any other value is used directly.
        if (!"".equals(getIntent().getStringExtra("flowinfo"))) {
            if ("no-express".equals(getIntent().getStringExtra("flowinfo"))) {
                lv.setVisibility(View.GONE);
                expressTv.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                expressTv.setVisibility(View.GONE);
                try {
                    // Only the first element of the data array is read, for both the traces and
                    // the waybill number.
                    JSONArray jsonArray = new JSONObject(getIntent().getStringExtra("flowinfo")).getJSONArray("data");
                    List<WayBills> lists = com.alibaba.fastjson.JSONArray.parseArray(jsonArray.getJSONObject(0).getJSONArray("traces").toString(), WayBills.class);
                    numberTv.setText("单号：" + jsonArray.getJSONObject(0).getString("billCode"));
                    if (!wayBillses.isEmpty()) {
                        wayBillses.clear();
                    }
                    // traces are shown in reverse order
                    for (int i = lists.size() - 1; i >= 0; i--) {
                        wayBillses.add(lists.get(i));
                    }

                    adapter.notifyDataSetChanged();
                    // This path never shows the dialog, so the dismissal only runs if it is
                    // already showing.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On the fetch path the header uses the waybillNo extra instead of a billCode from the
            // response.
            numberTv.setText("单号：" + getIntent().getStringExtra("waybillNo"));
            initDatas();
        }

    }

    public void clickButton(View view) {
        finish();
    }

    private void initDatas() {
         send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.mall.example/order/queryOrderDetail", getFlowParams(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is not shown on a finishing activity, since its window may no longer
                // be usable.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));

                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderDetals orderDetals = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result, OrderDetals.class);
                // The express field holds either the no-express marker or a JSON string shaped
                // like the flowinfo extra.
                if (orderDetals.getExpress().equals("no-express")) {
                    lv.setVisibility(View.GONE);
                    expressTv.setVisibility(View.VISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    expressTv.setVisibility(View.GONE);
                    try {
                        // Same extraction as the flowinfo path: data[0].traces, parsed into
                        // WayBills rows.
                        List<WayBills> lists = com.alibaba.fastjson.JSONArray.parseArray(new JSONObject(orderDetals.getExpress()).getJSONArray("data").getJSONObject(0).getJSONArray("traces").toString(), WayBills.class);
                        if (!wayBillses.isEmpty()) {
                            wayBillses.clear();
                        }
                        for (int i = lists.size() - 1; i >= 0; i--) {
                            wayBillses.add(lists.get(i));
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

            }
        });


    }

    private RequestParams getFlowParams() {
        RequestParams params = new RequestParams();
        // The cookie header is added only when the id is neither null nor empty.
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        // A missing orderId extra is sent as "0".
        params.addBodyParameter("orderId", String.valueOf(getIntent().getIntExtra("orderId", 0)));
        params.addBodyParameter("expresscode", getIntent().getStringExtra("ecodeName"));
        params.addBodyParameter("billno", getIntent().getStringExtra("waybillNo"));

        return params;
    }

    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the callback from updating views after the activity is destroyed.
        if(send!=null){
            send.cancel();
            send=null;
        }
    }
}
