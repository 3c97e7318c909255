/*
 * Shows a paged, pull-to-refresh list of orders queried with a second fixed pair of status
 * filters, reusing the same layout as the cancelled-orders screen. A session id read in onCreate
 * goes out as a JSESSIONID cookie with each query. Pages load on becoming visible, on pull-down
 * (from page 1) and on pull-up (next page). Each load appends to dataOrders, which the adapter
 * shares, removes repeated orders and expands all groups. The adapter's evaluate callback opens
 * CommentActivity for an order; child clicks do nothing.
 */
package com.seltanix.fragment;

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
import com.seltanix.activity.CommentActivity;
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

/**
 * 已完成
 */

public class OrderComplGoodsFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private LoadingDialog dialog;
	private MyOrderStateAdapter adapter;
	/**
	 * One-based page number sent as pageNo; pull-down resets it to 1 and pull-up advances it.
	 */
	private int page = 1;
	/**
	 * Shared with the adapter, so changes here appear after notifyDataSetChanged.
	 */
	private List<ProductOrder> dataOrders = new ArrayList<ProductOrder>();
	/**
	 * Last pageCount from the response's pageInfo; 0 until a non-empty page is parsed and
	 * unchanged if pageInfo is unreadable.
	 */
	private int pagecount = 0;
	private String sessionId = null;
	/**
	 * Only the list query is tracked, since this fragment sends no other request.
	 */
	private HttpHandler<String> ordersRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils();
		dialog = new LoadingDialog(getActivity(), R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		sharedPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the same layout used by the cancelled-orders fragment, so the injected ids
		// below must exist in it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_cancell, container, false);
		ViewUtils.inject(this, view);
		initLv();
		return view;
	}

	@ViewInject(R.id.payment_listView)
	private PullToRefreshExpandableListView lv;
	@ViewInject(R.id.order_null_img)
	private ImageView nullImg;
	@ViewInject(R.id.receipt_null_info)
	private TextView nullInfo;

	private void initLv() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// The list is cleared before reloading page 1 so old rows are not kept in front of
				// the new ones.
				page = 1;
				if (!dataOrders.isEmpty()) {
					dataOrders.clear();
					adapter.notifyDataSetChanged();
				}
				initDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Example: with pageCount 2 and page 2, page becomes 3, fails the check and is set
				// back to 2, and the indicator is stopped since no request is sent.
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
		// Consuming group clicks keeps the groups from collapsing after they are all expanded.
		lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});

		adapter = new MyOrderStateAdapter(dataOrders, getActivity(), bitmapUtils);
		// The evaluate callback passes the order id straight to CommentActivity; no list reload
		// follows.
		adapter.setListenter(new MyOrderStateAdapter.EvaluteListenter() {

			@Override
			public void evaluteOrder(int orderId) {
				startActivity(new Intent(getActivity(), CommentActivity.class).putExtra("orderId", orderId));
			}
		});
		lv.getRefreshableView().setAdapter(adapter);
	}

	// USER_ID
	private void sharedPreferences() {
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if (sp != null) {
			// Defaults to "", so sessionId is non-null afterwards.
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	// 数据
	private void initDatas() {
		RequestParams params = new RequestParams();
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}

		// Fixed filter values for this fragment, sent with the current page number.
		params.addBodyParameter("orderStatus", String.valueOf(4));
		params.addBodyParameter("bookStatus", String.valueOf(6));
		params.addBodyParameter("pageNo", String.valueOf(page));
		ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if(!NetWorkUtils.isNetworkAvailable(getActivity())){
							CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
						}else{
							CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
						}
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						lv.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QueryOrderStatus queryOrderStatus = JSONObject.parseObject(responseInfo.result,
								QueryOrderStatus.class);
						// "please-login" only shows a toast; the list is left unchanged.
						if (queryOrderStatus.getQueryOrder().equals("please-login")) {
							CustomToast.show(getActivity(), "请登录");
						} else if (queryOrderStatus.getQueryOrder().equals("order-null")) {
							nullImg.setVisibility(View.VISIBLE);
							nullInfo.setVisibility(View.VISIBLE);
							nullInfo.setText("暂无已完成订单信息");
							lv.setVisibility(View.GONE);
						} else {
							try {
								org.json.JSONObject convert = new org.json.JSONObject(responseInfo.result);
								org.json.JSONObject jsonObject1 = convert.getJSONObject("pageInfo");
								// On a JSONException the previous pagecount is kept and only the
								// stack trace is printed.
								pagecount = jsonObject1.getInt("pageCount");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							List<ProductOrder> productOrder = JSONArray.parseArray(queryOrderStatus.getQueryOrder(),
									ProductOrder.class);
							if (productOrder.isEmpty()) {
								nullImg.setVisibility(View.VISIBLE);
								nullInfo.setVisibility(View.VISIBLE);
								nullInfo.setText("暂无已完成订单信息");
								lv.setVisibility(View.GONE);
							} else {
								// Repeat loads of a page (such as on becoming visible again)
								// append orders already listed; the loop keeps the first row per
								// first-orderInfo id. Example: ids [3, 3, 8] become [3, 8].
								dataOrders.addAll(productOrder);
								if (!dataOrders.isEmpty()) {
									for (int i = 0; i < dataOrders.size(); i++) {
										for (int j = i + 1; j < dataOrders.size(); j++) {
											if ((dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders
													.get(j).getOrderInfo().get(0).getOrderId())) {
												dataOrders.remove(j);
												// 删除后下一项已移到 j，重新检查
												j--;
											}
										}
									}
								}

								// Notifying before expanding lets expandGroup see the new group
								// count.
								adapter.notifyDataSetChanged();
								// 展开列表
								getAllExpandListView();
								nullImg.setVisibility(View.GONE);
								nullInfo.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);
							}
						}
						
						// The dialog and pull indicator are cleared for every response kind,
						// including the login and empty cases.
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						lv.onRefreshComplete();
					}

				});
	}
	
	// 展开列表
	private void getAllExpandListView() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lv.getRefreshableView().expandGroup(i);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Reloads the current page every time the fragment becomes visible to the user.
			initDatas();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// No action on child clicks; returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a list query still in flight when the fragment is destroyed.
		if (ordersRequest != null) {
			ordersRequest.cancel();
			ordersRequest = null;
		}
	}
}
