/*
 * Shows a paged, pull-to-refresh list of orders fetched with orderStatus 1 and bookStatus 2, and
 * lets the user cancel an order, pay for it, or open its details. onCreateView injects the views,
 * wires the list and adapter in initLv, reads the session id, then loads page 1 through initDatas.
 * A refresh, a successful cancellation or a return with request code 520 reloads through
 * initDatas. initDatas appends the parsed orders to dataOrders, the list shared with
 * MyOrderStateAdapter, and expands every group. The latest handle of each of the three requests is
 * kept so onDestroy can cancel it.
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
import com.seltanix.activity.PayActivity;
import com.seltanix.activity.R;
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

public class OrderObligationFragment extends Fragment implements ExpandableListView.OnChildClickListener {

	/**
	 * One-based page number sent as pageNo; pull-down resets it to 1 and pull-up advances it.
	 */
	private int page = 1;
	@ViewInject(R.id.payment_listView)
	private PullToRefreshExpandableListView lv;
	/**
	 * The adapter holds this same list instance, so the list is changed in place with clear or
	 * addAll followed by notifyDataSetChanged, and the field must not be reassigned.
	 */
	private List<ProductOrder> dataOrders = new ArrayList<ProductOrder>();
	private MyOrderStateAdapter adapter;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * Total pages taken from pageInfo.pageCount in the last successful response; it stays 0 until
	 * then, so a pull-up before any load fails the bound check.
	 */
	private int pagecount = 0;
	/**
	 * Each field holds the latest request of its kind, and a newer send overwrites the older
	 * handle.
	 */
	private HttpHandler<String> ordersRequest,cancelBookRequest,cancelRequest;
	@ViewInject(R.id.order_null_img)
	private ImageView nullImg;
	@ViewInject(R.id.receipt_null_info)
	private TextView nullInfo;
	/**
	 * Becomes true the first time the fragment is shown and is never set back to false; onStart of
	 * the orders request shows the loading dialog only when it is true.
	 */
	private Boolean isVisible = false;
	private LoadingDialog dialog;
	/**
	 * Creates the loading dialog and the HTTP client before onCreateView, because initDatas needs
	 * both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog  = new LoadingDialog(getActivity(),R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		httpUtils = new HttpUtils();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the visible case is recorded, so hiding the fragment leaves the flag true.
		if (isVisibleToUser) {
			isVisible = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_cancell, container, false);
		// Injection must come first because lv, nullImg and nullInfo are filled from their
		// annotations, and sharedPreferences must run before initDatas so the Cookie header can
		// carry the session id.
		ViewUtils.inject(this, view);
		initLv();
		sharedPreferences();
		initDatas();
		return view;
	}

	private void initLv() {

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Starts again from page 1 and empties the shared list, because onSuccess appends
				// to it rather than replacing it.
				page = 1;
				if (!dataOrders.isEmpty()) {
					dataOrders.clear();
					adapter.notifyDataSetChanged();
				}
				initDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Example: with pagecount 3 and page 3, page becomes 4, fails the check and is set
				// back to 3, and only the refresh indicator is stopped.
				page += 1;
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
		// Returning true consumes group taps, so a tap cannot collapse a group that
		// getAllExpandListView expanded.
		lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// Built over dataOrders, so what the list shows follows every change made to that list
		// here.
		adapter = new MyOrderStateAdapter(dataOrders, getActivity(), bitmapUtils);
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

		// PayActivity receives the order number and the total price, which is turned into a string
		// extra.
		adapter.setPayListenter(new MyOrderStateAdapter.PayListenter() {
			
			@Override
			public void payOrder(String orderNo,double allprice) {
				Intent intent = new Intent(getActivity(), PayActivity.class);
				intent.putExtra("orderprice", String.valueOf(allprice));
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
			}
		});
		
		lv.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Holds the confirmation dialog built most recently; each show method replaces it.
	 */
	private AlertDialog iosdialog;

	/**
	 * Only the positive button sends the cancel request, and the negative button's handler does
	 * nothing.
	 */
	private void showiosoneyuancancelldialog(final int orderId){
		iosdialog = new AlertDialog(getActivity());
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
	 * Posts the orderId; on the exact success reply the list goes back to page 1, is emptied and
	 * reloaded.
	 */
	private void cancellOneYuanMyOrder(int orderId) {
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("orderId",String.valueOf(orderId));
		
		cancelBookRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/cancelBook", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Tells a missing network apart from any other request failure and shows a
				// different toast for each.
				if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The body is compared as a whole string, so a reply matching neither literal
				// shows no toast and changes nothing.
				if (arg0.result.equals("{\"cancelBook\":\"success\"}")) {
					CustomToast.show(getActivity(), "订单取消成功");
					page = 1;
					if (!dataOrders.isEmpty()) {
						dataOrders.clear();
						adapter.notifyDataSetChanged();
					}
					initDatas();
				} else if (arg0.result.equals("{\"cancelBook\":\"fails\"}")) {
					CustomToast.show(getActivity(), "订单取消失败");
				}
			}
		});
	}

	private void showiosdialog(final String orderNo) {
		iosdialog = new AlertDialog(getActivity());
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
	 * Works like cancellOneYuanMyOrder but posts orderNo to another endpoint and expects other
	 * reply literals.
	 */
	private void cancellMyOrder(final String orderNo) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("orderNo", orderNo);
		cancelRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/cancelOrder", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result.equals("{\"cancelOrder\":\"cancel-success\"}")) {
					CustomToast.show(getActivity(), "订单取消成功");
					page = 1;
					if (!dataOrders.isEmpty()) {
						dataOrders.clear();
						adapter.notifyDataSetChanged();
					}
					initDatas();
				} else if (arg0.result.equals("{\"cancelOrder\":\"cancel-fails\"}")) {
					CustomToast.show(getActivity(), "订单取消失败");
				}
			}
		});
	}

	private String sessionId = null;

	/**
	 * Reads JSESSIONID from the "usrInfo" preferences and stores an empty string when the key is
	 * absent.
	 */
	private void sharedPreferences() {
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	private void initDatas() {
		RequestParams params = new RequestParams();
		// The Cookie header is added only for a non-empty, non-null session id.
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// Fixed filters select the order and booking states listed here; only pageNo changes
		// between calls.
		params.addBodyParameter("orderStatus", String.valueOf(1));
		params.addBodyParameter("bookStatus", String.valueOf(2));
		params.addBodyParameter("pageNo", String.valueOf(page));

		ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() != null) {
					if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
						CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
					} else {
						CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
					}
					
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				
				// The dialog is shown only while attached, after the fragment has been visible
				// once, and while the activity is not finishing.
				if (getActivity() != null && isVisible && !getActivity().isFinishing()) {
					dialog.show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The queryOrder field holds either a marker reply or the JSON array text of the
				// orders.
				QueryOrderStatus status = JSONObject.parseObject(arg0.result, QueryOrderStatus.class);
				// Results that arrive after the fragment is detached are dropped.
				if (getActivity() != null) {
					if (status.getQueryOrder().equals("please-login")) {
						CustomToast.show(getActivity(), "请先登录");
					} else if (status.getQueryOrder().equals("order-null")) {
						nullImg.setVisibility(View.VISIBLE);
						nullInfo.setVisibility(View.VISIBLE);
						nullInfo.setText("暂无待付款订单信息");
						lv.setVisibility(View.GONE);
					} else {
						// pageCount is read again from the same body with org.json; if it is
						// missing, the error is printed and pagecount keeps its old value.
						try {
							org.json.JSONObject jsonObject1 = new org.json.JSONObject(arg0.result);
							org.json.JSONObject pageInfo = jsonObject1.getJSONObject("pageInfo");
							pagecount = pageInfo.getInt("pageCount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						List<ProductOrder> orders = JSONArray.parseArray(status.getQueryOrder(), ProductOrder.class);
						if (orders.isEmpty()) {
							nullImg.setVisibility(View.VISIBLE);
							nullInfo.setVisibility(View.VISIBLE);
							nullInfo.setText("暂无待付款订单信息");
							lv.setVisibility(View.GONE);
						} else {
							// Appended after entries already present, so the pages pile up until a
							// reset clears the list.
							dataOrders.addAll(orders);
							// drop orders that appear more than once by order id
							if (!dataOrders.isEmpty()) {
								// Pairs are compared by the orderId of each order's first
								// OrderInfo; after a removal j is decremented so that the element
								// shifted into j is checked too. Example: ids 5, 7, 5, 5 become 5,
								// 7.
								for (int i = 0; i < dataOrders.size(); i++) {
									for (int j = i + 1; j < dataOrders .size(); j++) {
										if (dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders .get(j).getOrderInfo().get(0) .getOrderId()) {
											dataOrders.remove(j);
											j--;
										}
									}
								}
							}
							adapter.notifyDataSetChanged();
							// Expansion runs after notifyDataSetChanged so the group count
							// includes the new orders.
							getAllExpandListView();
							nullImg.setVisibility(View.GONE);
							nullInfo.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);

						}
					}
					// In every attached outcome, the login prompt and the empty case included, the
					// dialog is dismissed and the pull indicator is stopped.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					lv.onRefreshComplete();
				}
			}
		});
	}

	private void getAllExpandListView() {
		// Expands every group, so each order's children show without a tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lv.getRefreshableView().expandGroup(i);
		}
	}

	/**
	 * On request code 520 with RESULT_OK the session id is read again before reloading, so the new
	 * cookie is sent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 520:
			if (resultCode == Activity.RESULT_OK) {
				sharedPreferences();
				initDatas();
			}
			break;
		}
	}
	
	
	/**
	 * 跳订单详情
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// The first OrderInfo decides the flag: bookStatus 0 sends false and any other value sends
		// true, along with that item's orderId.
		if (dataOrders.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) {
			Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
			intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
			intent.putExtra("flag", false);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
			intent.putExtra("orderId", dataOrders.get(groupPosition).getOrderInfo().get(0).getOrderId());
			intent.putExtra("flag", true);
			startActivity(intent);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
	
	/**
	 * Cancels each request that is still held and clears its handle.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ordersRequest != null) {
			ordersRequest.cancel();
			ordersRequest = null;
		}
		if (cancelBookRequest != null) {
			cancelBookRequest.cancel();
			cancelBookRequest = null;
		}
		if (cancelRequest != null) {
			cancelRequest.cancel();
			cancelRequest = null;
		}
	}
}
