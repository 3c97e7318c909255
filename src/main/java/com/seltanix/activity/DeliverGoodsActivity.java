/*
 * Lists the user's orders that match one fixed status filter in a pull-to-refresh expandable list,
 * loading them from the server one page at a time. initView builds the adapter on the shared
 * dataOrders list, reads the session id and calls initDatas(0). Pull-down resets page to 1 and
 * clears the list, and pull-up advances page until it reaches pagecount. Each successful reply is
 * appended to dataOrders, duplicate orders are removed, and all groups are expanded. A
 * "please-login" reply either opens login or shows a dialog, depending on whether it came from the
 * first load.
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
import com.seltanix.bean.ProductOrder;
import com.seltanix.bean.QueryOrderStatus;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeliverGoodsActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {
	/**
	 * The adapter holds this same list instance, so the code only clears or appends to it and then
	 * calls notifyDataSetChanged, and never replaces it.
	 */
	private List<ProductOrder> dataOrders = new ArrayList<>();
	@ViewInject(R.id.deliver_goods_listView)
	private PullToRefreshExpandableListView lv;
	private MyOrderStateAdapter adapter;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private LoadingDialog dialog;
	/**
	 * page is the page number sent next. pagecount is read from each reply's pageInfo and stays 0
	 * until the first page loads.
	 */
	private int page = 1;
	private int pagecount = 0;
	private HttpHandler<String> send;
	@ViewInject(R.id.order_null_img)
	private ImageView nullImg;
	@ViewInject(R.id.receipt_null_info)
	private TextView nullInfo;
	private AlertDialog iosdialog;
	private String sessionId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_goods);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				page = 1;
				// The list is emptied before the request starts, so page 1 replaces the existing
				// content instead of being appended to it.
				if (!dataOrders.isEmpty()) {
					dataOrders.clear();
					adapter.notifyDataSetChanged();
				}
				initDatas(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				page++;
				// With pagecount 3, a pull-up at page 3 moves page to 4, which fails this test, so
				// page goes back to 3 and the spinner stops without a request.
				if (page <= pagecount) {
					initDatas(1);
				} else {
					page = pagecount;
					lv.onRefreshComplete();
				}
			}
		});

		// 去掉ExpandableListView的“箭头”指示标志
		lv.getRefreshableView().setGroupIndicator(null);
		// 不显示“分隔条”
		lv.getRefreshableView().setDivider(null);
		lv.getRefreshableView().setOnChildClickListener(this);
		// Returning true consumes group clicks, so the groups stay expanded and cannot be
		// collapsed by tapping.
		lv.getRefreshableView().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v, int groupPosition, long id) {
						return true;
					}
				});
		adapter = new MyOrderStateAdapter(dataOrders, getApplicationContext(),
				bitmapUtils);
		lv.getRefreshableView().setAdapter(adapter);
		sharedPreferences();
		initDatas(0);
	}

	private RequestParams getPageParams() {
		RequestParams params = new RequestParams();
		// The header is added only for a non-null, non-empty session id.
		if (!"".equals(sessionId)&&sessionId!=null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// The status filter values are fixed; only pageNo changes between requests.
		params.addBodyParameter("orderStatus", String.valueOf(2));
		params.addBodyParameter("bookStatus", String.valueOf(3));
		params.addBodyParameter("pageNo", String.valueOf(page));
		return params;
	}

	private void sharedPreferences() {
		SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the new session id is read, and the current page is reloaded
		// with count 1.
		if (requestCode == 520 && resultCode == RESULT_OK) {
			sharedPreferences();
			initDatas(1);
		}
	}
	/**
	 * count 0 is used only by the first load; any other value makes a login-expired reply show the
	 * dialog instead of opening login directly.
	 */
	private void initDatas(final int count) {
		send= httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/order/queryOrderStatusPage", getPageParams(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),
							getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(),
							getResources().getString(R.string.network_out_of_date));
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The failed page number is rolled back, so the next pull-up asks for the same
				// page again; page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				if(!isFinishing()){
					dialog.show();}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				QueryOrderStatus status = JSONObject.parseObject(
						responseInfo.result, QueryOrderStatus.class);
				// The reply's queryOrder field is either a status word or, in the last branch, a
				// JSON array of orders.
				if (status.getQueryOrder().equals("please-login")) {
					if(count==0){
					startActivityForResult(new Intent(getApplicationContext(),
							LoginActivity.class),520);}
					else{
						showiosdialog();
					}
				} else if (status.getQueryOrder().equals("order-null")) {
					nullImg.setVisibility(View.VISIBLE);
					nullInfo.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
						org.json.JSONObject jsonObject1 = jsonObject.getJSONObject("pageInfo");
						// A parse failure here leaves pagecount at its earlier value while the
						// orders are still added.
						pagecount = jsonObject1.getInt("pageCount");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<ProductOrder> orders = JSONArray.parseArray(status.getQueryOrder(), ProductOrder.class);
					dataOrders.addAll(orders);
					// 去重
					if (!dataOrders.isEmpty()) {
						// Orders are treated as duplicates when the first orderInfo entries have
						// equal orderId values, and the earlier entry is kept. After a removal, j
						// is decremented so the element that shifted into slot j is checked as
						// well. For ids [5,7,5,5], i=0 removes index 2 twice and leaves [5,7].
						for (int i = 0; i < dataOrders.size(); i++) {
							for (int j = i + 1; j < dataOrders.size(); j++) {
								if (dataOrders.get(i).getOrderInfo().get(0)
										.getOrderId() == dataOrders.get(j)
										.getOrderInfo().get(0).getOrderId()) {
									dataOrders.remove(j);
									j--;
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Newly added groups start collapsed, so every group is expanded again after
					// each load.
					getAllExpandListView();
					nullImg.setVisibility(View.GONE);
					nullInfo.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				lv.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (send != null)
		{
			send.cancel();
			send=null;
		}
	}

	private void showiosdialog() {
		iosdialog=new AlertDialog(DeliverGoodsActivity.this);
		iosdialog.builder().setTitle("提示").setMsg("请登录").
				setPositiveButton("登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(getApplicationContext(),
								LoginActivity.class),520);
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

	public void clickButton(View v) {
		finish();
	}

	/** ExpandableListView在运行时展开所有分组 */
	public void getAllExpandListView() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lv.getRefreshableView().expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only the first orderInfo entry's bookStatus is checked: 0 opens the details screen with
		// flag false, and any other value opens it with flag true.
		if (dataOrders.get(groupPosition).getOrderInfo().get(0)
				.getBookStatus() == 0) {
			Intent intent = new Intent(getApplicationContext(),
					OrderDetailsActivity.class);
			intent.putExtra("orderId", dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getOrderId());
			intent.putExtra("flag", false);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(),
					OrderDetailsActivity.class);
			intent.putExtra("orderId", dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getOrderId());
			intent.putExtra("flag", true);
			startActivity(intent);
		}
		// Returning false leaves the child click unconsumed, so the list's default handling still
		// runs.
		return false;
	}
}
