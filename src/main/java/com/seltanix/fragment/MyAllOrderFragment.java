/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh expandable list, one group per
 * order, and turns the adapter's per-order buttons into server requests or into other screens.
 * initDatas posts the current page number and appends each parsed page to dataOrders, which the
 * adapter reads directly. Cancel, confirm-receipt and abandon-payment first ask in a confirmation
 * dialog, then post to the server; delete posts straight away. After any successful action, or
 * after a comment is saved, the list resets to page 1 and reloads. Every request handle is kept in
 * a field so onDestroy can cancel it.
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
import com.seltanix.activity.ApplySellActivity;
import com.seltanix.activity.CheckFlowInfoActivity;
import com.seltanix.activity.CommentActivity;
import com.seltanix.activity.OrderDetailsActivity;
import com.seltanix.activity.PayActivity;
import com.seltanix.activity.R;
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

/**
 * Also handles child-row clicks itself, opening the order details screen for the tapped group.
 */
public class MyAllOrderFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	/**
	 * Injected in onCreateView by ViewUtils.inject, so it stays null until then; initLv must not
	 * run earlier.
	 */
	@ViewInject(R.id.payment_listView)
	private PullToRefreshExpandableListView lv;
	/**
	 * Wraps the same dataOrders instance, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private MyOrderStateAdapter adapter;
	private LoadingDialog dialog;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * One handle per request kind; a newer request of the same kind replaces the earlier handle,
	 * so only the latest one can be cancelled in onDestroy.
	 */
	private HttpHandler<String> ordersRequest, completeRequest, cancelRequest, abandonBuyRequest, cancelBookRequest, deleteRequest;
	/**
	 * 1-based page number sent as pageNo; reset to 1 before every full reload.
	 */
	private int page = 1;
	/**
	 * Holds every page loaded so far, in load order; group positions in the list are indexes into
	 * it.
	 */
	private List<ProductOrder> dataOrders = new ArrayList<ProductOrder>();
	/**
	 * Page count from the last successful response's pageInfo; stays 0 until one arrives and
	 * bounds pull-up loading.
	 */
	private int pagecount = 0;
	/**
	 * Set to true the first time the fragment is shown and never cleared; it only decides whether
	 * the loading dialog may appear.
	 */
	private Boolean isVisible = false;
	/**
	 * Read from shared preferences before each load; null or empty means the order query is sent
	 * without a cookie.
	 */
	private String sessionId = null;
	@ViewInject(R.id.receipt_null_info)
	private TextView nullInfo;
	@ViewInject(R.id.order_null_img)
	private ImageView nullImg;
	/**
	 * Replaced by each confirmation dialog, so it refers only to the most recently opened one.
	 */
	private AlertDialog iosdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog, image loader and HTTP client are built only when an activity is attached;
		// later methods use them without checking for null.
		if (getActivity() != null) {
			dialog = new LoadingDialog(getActivity(), R.style.progress_dialog,
					"加载中...");
			dialog.setCanceledOnTouchOutside(false);
			bitmapUtils = BaseApplication.getInstance()
					.bitmapGlobalConfig();
			httpUtils = new HttpUtils();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only a true value is recorded; hiding the fragment leaves the flag unchanged.
		if (isVisibleToUser) {
			isVisible = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_order_cancell, container, false);
		// Fills the @ViewInject fields from the inflated view, which the next three calls rely on.
		ViewUtils.inject(this, view);
		initLv();
		// Loads the session id before the first request so that request can carry the cookie.
		sharedPreferences();
		initDatas();
		return view;
	}

	private void initLv() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull-down discards everything loaded and starts again from the first page.
				page = 1;
				// Clearing and notifying before the request starts keeps the adapter from showing
				// rows that are about to be replaced.
				if (!dataOrders.isEmpty()) {
					dataOrders.clear();
					adapter.notifyDataSetChanged();
				}
				initDatas();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Example: with pagecount 3 and page 3, a pull-up makes page 4, which exceeds 3,
				// so page goes back to 3 and only the refresh indicator is stopped.
				page++;
				if (page <= pagecount) {
					initDatas();
				} else {
					page = pagecount;
					// Without this call the pull-up indicator would keep spinning, since no
					// request will finish to stop it.
					lv.onRefreshComplete();
				}
			}
		});
		// Hides the expand arrows and dividers; groups are kept open by getAllExpandListView
		// instead.
		lv.getRefreshableView().setGroupIndicator(null);
		lv.getRefreshableView().setDivider(null);
		lv.getRefreshableView().setOnChildClickListener(this);
		lv.getRefreshableView().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the group click, so the list skips its own
						// expand and collapse handling and groups cannot be collapsed by tapping.
						return true;
					}
				});
		lv.setScrollingWhileRefreshingEnabled(true);
		// bitmapUtils comes from onCreate and must already be set here.
		adapter = new MyOrderStateAdapter(dataOrders, getActivity(),
				bitmapUtils);
		// Cancelling a reservation goes through a confirmation dialog keyed by numeric order id.
		adapter.setCancelloneyuanOrder(new MyOrderStateAdapter.CancelloneyuanOrder() {
			
			@Override
			public void cacelloneyuanorder(int orderId) {
				showiosoneyuancancelldialog(orderId);
				
			}
		});
		adapter.setCancellPay(new MyOrderStateAdapter.CancellPay() {
			
			@Override
			public void cancellPay(int orderId) {
				showiosoneyuancancellpaydialog(orderId);
				
			}
		});
		adapter.setPayfinalpament(new MyOrderStateAdapter.Payfinalpament() {
			
			@Override
			public void payfinalpament(String orderNo, double allprice) {
				Intent intent = new Intent(getActivity(),
						PayActivity.class);
				// PayActivity receives the total as a string, and the final-payment and
				// normal-payment callbacks send the same two extras.
				intent.putExtra("orderprice", String.valueOf(allprice));
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
				
			}
		});
		adapter.setcListenter(new MyOrderStateAdapter.CancellListenter() {
			@Override
			public void cancellOrder(final String orderNo) {
				// Regular orders are cancelled by order number, not by id, after confirmation.
				showioscancelldialog(orderNo);
			}
		});
		adapter.setPayListenter(new MyOrderStateAdapter.PayListenter() {
			@Override
			public void payOrder(String orderNo, double allprice) {
				Intent intent = new Intent(getActivity(),
						PayActivity.class);
				intent.putExtra("orderprice", String.valueOf(allprice));
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
			}
		});
		adapter.seteListenter(new MyOrderStateAdapter.EnsureGoodsListenter() {
			@Override
			public void EnsureOrder(String orderNo) {
				showiosdialog(orderNo);
			}
		});
		adapter.setdListenter(new MyOrderStateAdapter.DeleteListenter() {
			@Override
			public void deleteOrder(int orderId) {
				// Deletion has no confirmation step; the request is sent as soon as the adapter
				// reports it.
				MyAllOrderFragment.this.deleteOrder(orderId);
			}
		});
		adapter.setListenter(new MyOrderStateAdapter.EvaluteListenter() {
			@Override
			public void evaluteOrder(int orderId) {
				Intent intent = new Intent(getActivity(),
						CommentActivity.class);
				intent.putExtra("orderId", orderId);
				// Request code 521 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 521);
			}
		});
		adapter.setApplySellListenter(new MyOrderStateAdapter.applySellListenter() {
			@Override
			public void applySellOrder(List<OrderProduct> orderProduct,List<OrderInfo> orderInfo) {
				Intent intent = new Intent(getActivity(),
						ApplySellActivity.class);
				// The casts are needed to pick the Serializable overload of putExtra; they throw
				// ClassCastException if the lists passed in are not serializable.
				intent.putExtra("orderProduct", (Serializable)orderProduct);
				intent.putExtra("orderInfo", (Serializable)orderInfo);
				startActivity(intent);
			}
		});
		adapter.setCheckFlowInfoListenter(new MyOrderStateAdapter.CheckFlowInfoListenter() {	
			@Override
			public void checkFlow(int orderId,String expresscode,String billno) {
				Intent intent = new Intent(getActivity(),
						CheckFlowInfoActivity.class);
				intent.putExtra("flowinfo", "");
				intent.putExtra("orderId", orderId);
				intent.putExtra("ecodeName", expresscode);
				intent.putExtra("waybillNo", billno);
				startActivity(intent);
			}
		});
		// Set last so the adapter has every callback before it draws rows.
		lv.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The session id is re-read on every returned result, whatever the request code.
	    sharedPreferences();
		// Reloads from page 1 only when the comment screen reports success.
		if (requestCode == 521 && resultCode == Activity.RESULT_OK) {
			page = 1;
			if (!dataOrders.isEmpty()) {
				dataOrders.clear();
				adapter.notifyDataSetChanged();
			}
			initDatas();
		}
	}
	/**
	 * Asks the user to confirm receipt; only the positive button sends the request, and the
	 * negative button just closes the dialog.
	 */
	private void showiosdialog(final String orderNo) {
		iosdialog = new AlertDialog(getActivity());
		iosdialog
				.builder()
				.setTitle("提示")
				.setMsg("确认要收货吗？")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureGoods(orderNo);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		iosdialog.show();
	}
	/**
	 * Posts the order number to the order-completion endpoint; this request carries no session
	 * cookie.
	 */
	private void ensureGoods(String orderNo) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderNo", orderNo);
		completeRequest = httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example/order/completeOrder",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						// Failure toast depends on connectivity: no network gives network_null,
						// otherwise network_out_of_date.
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(),
									getResources().getString(R.string.network_null));
						} else {
							CustomToast
									.show(getActivity(),
											getResources()
													.getString(
															R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is compared as an exact string, so any other text, even the
						// same JSON with different spacing, produces no toast and no reload.
						if (responseInfo.result
								.equals("{\"completeOrder\":\"complete-success\"}")) {
							CustomToast.show(getActivity(),"已确认收货");
							// On success the list restarts at page 1 so the changed order is shown
							// with its new state.
							page = 1;
							if (!dataOrders.isEmpty()) {
								dataOrders.clear();
								adapter.notifyDataSetChanged();
							}
							initDatas();
						} else if (responseInfo.result
								.equals("{\"completeOrder\":\"complete-fails\"}")) {
							CustomToast.show(getActivity(),"确认收货失败");
						}
					}
				});

	}
	/**
	 * Same confirm-then-request pattern as showiosdialog, for cancelling a regular order by order
	 * number.
	 */
	private void showioscancelldialog(final String orderNo) {
		iosdialog = new AlertDialog(getActivity());
		iosdialog
				.builder()
				.setTitle("提示")
				.setMsg("确认要取消订单吗？")
				.setPositiveButton("确定", new View.OnClickListener() {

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
	 * Posts to the order-cancel endpoint; a result that is neither the success nor the fail string
	 * is ignored silently.
	 */
	private void cancellMyOrder(String orderNo) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderNo", orderNo);
		cancelRequest = httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example/order/cancelOrder",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(),
									getResources().getString(R.string.network_null));
						} else {
							CustomToast
									.show(getActivity(),
											getResources()
													.getString(
															R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result
								.equals("{\"cancelOrder\":\"cancel-success\"}")) {
							CustomToast.show(getActivity(),"订单取消成功");
							page = 1;
							if (!dataOrders.isEmpty()) {
								dataOrders.clear();
								adapter.notifyDataSetChanged();
							}
							initDatas();
						} else if (responseInfo.result
								.equals("{\"cancelOrder\":\"cancel-fails\"}")) {
							CustomToast.show(getActivity(),"订单取消失败");
						}
					}
				});
	}
	/**
	 * Confirms before giving up payment on a reserved order, identified by numeric id.
	 */
	private void showiosoneyuancancellpaydialog(final int orderId) {
		iosdialog = new AlertDialog(getActivity());
		iosdialog
				.builder()
				.setTitle("提示")
				.setMsg("确认要放弃支付此订单吗？")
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
	/**
	 * Sends the id as a string body parameter; success and failure are again recognised only by
	 * exact response text.
	 */
	private void oneyuancancellpay(int orderId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", String.valueOf(orderId));
		abandonBuyRequest = httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example/experience/abandonBuy",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(),
									getResources().getString(R.string.network_null));
						} else {
							CustomToast
									.show(getActivity(),
											getResources()
													.getString(
															R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result
								.equals("{\"abandonBuy\":\"success\"}")) {
							CustomToast.show(getActivity(),"订单已放弃购买");
							page = 1;
							if (!dataOrders.isEmpty()) {
								dataOrders.clear();
								adapter.notifyDataSetChanged();
							}
							initDatas();
						} else if (responseInfo.result
								.equals("{\"abandonBuy\":\"fails\"}")) {
							CustomToast.show(getActivity(),"订单放弃购买失败");
						}
					}
				});
	}
	/**
	 * Confirmation for cancelling a reservation, shown with the same message as a regular cancel.
	 */
	private void showiosoneyuancancelldialog(final int orderId) {
		iosdialog = new AlertDialog(getActivity());
		iosdialog
				.builder()
				.setTitle("提示")
				.setMsg("确认要取消订单吗？")
				.setPositiveButton("确定", new View.OnClickListener() {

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
	 * Posts the order id to the cancel-reservation endpoint and reloads page 1 on the exact
	 * success string.
	 */
	private void cancellOneYuanMyOrder(int orderId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", String.valueOf(orderId));
		cancelBookRequest = httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example/experience/cancelBook",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(),
									getResources().getString(R.string.network_null));
						} else {
							CustomToast
									.show(getActivity(),
											getResources()
													.getString(
															R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result
								.equals("{\"cancelBook\":\"success\"}")) {
							CustomToast.show(getActivity(),"订单取消成功");
							page = 1;
							if (!dataOrders.isEmpty()) {
								dataOrders.clear();
								adapter.notifyDataSetChanged();
							}
							initDatas();
						} else if (responseInfo.result
								.equals("{\"cancelBook\":\"fails\"}")) {
							CustomToast.show(getActivity(),"订单取消失败");
						}
					}
				});
	}
	private void deleteOrder(int orderId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", String.valueOf(orderId));
		deleteRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/deleteOrder", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// Picks the same two messages as the other failure handlers, written as one
				// conditional.
				CustomToast.show(getActivity(), getResources().getString(NetWorkUtils.isNetworkAvailable(getActivity())
						? R.string.network_out_of_date : R.string.network_null));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any successful HTTP response counts as deleted here; the body is not inspected.
				CustomToast.show(getActivity(), "已成功删除订单");
				page = 1;
				// Cleared without an empty check, since notifying an empty list has no other
				// effect.
				dataOrders.clear();
				adapter.notifyDataSetChanged();
				initDatas();
			}
		});
	}

	private void sharedPreferences() {
		// The "usrInfo" file with key JSESSIONID; a missing key gives an empty string.
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo",
				Context.MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	private void initDatas() {
		RequestParams params = new RequestParams();
		// An empty or null session id means no Cookie header, which lets the server answer
		// please-login.
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// Only the page number is sent; the server decides which user's orders to return from the
		// cookie.
		params.addBodyParameter("pageNo", String.valueOf(page));
		ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/order/queryOrderPage", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() != null) {
							if (!NetWorkUtils
									.isNetworkAvailable(getActivity())) {
								CustomToast.show(getActivity(), getResources()
										.getString(R.string.network_null));
							} else {
								CustomToast.show(getActivity(),
										getResources().getString(
												R.string.network_out_of_date));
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
						// The loading dialog is shown only after the fragment has been visible and
						// while its activity is still alive.
						if (getActivity() != null && isVisible
								&& !getActivity().isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// queryOrder holds either a status word ("please-login" or "order-null")
						// or the JSON array of orders for this page.
						QueryOrderStatus qos = JSONObject
								.parseObject(
										responseInfo.result,
										QueryOrderStatus.class);
						// Nothing is touched once the fragment is detached, and the dialog and
						// refresh indicator are then left as they are.
						if (getActivity() != null) {
							if (qos.getQueryOrder().equals("please-login")) {
								CustomToast.show(getActivity(), "请先登录");
							} else if (qos.getQueryOrder()
									.equals("order-null")) {
								nullImg.setVisibility(View.VISIBLE);
								nullInfo.setVisibility(View.VISIBLE);
								nullInfo.setText("暂无订单信息");
								lv.setVisibility(View.GONE);
							} else {
								// pageCount is read separately with org.json; if that fails,
								// pagecount keeps its previous value.
								try {
									org.json.JSONObject pageInfo = new org.json.JSONObject(
											responseInfo.result)
											.getJSONObject("pageInfo");
									pagecount = pageInfo.getInt("pageCount");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								List<ProductOrder> orders = JSONArray
										.parseArray(
												qos.getQueryOrder(),
												ProductOrder.class);
								// An empty page shows the empty-state image and text, even when
								// earlier pages had already been loaded.
								if (orders.isEmpty()) {
									nullImg.setVisibility(View.VISIBLE);
									nullInfo.setVisibility(View.VISIBLE);
									nullInfo.setText("暂无订单信息");
									lv.setVisibility(View.GONE);
								} else {
									// New orders are appended, so pages accumulate in load order.
									dataOrders.addAll(orders);
									if (!dataOrders.isEmpty()) {
										// Removes a later group when its first OrderInfo has the
										// same order id as an earlier group, for example when
										// pages overlap after orders change on the server;
										// removing shifts the following groups down one index.
										for (int i = 0; i < dataOrders.size(); i++) {
											for (int j = i + 1; j < dataOrders
													.size(); j++) {
												if (dataOrders.get(i)
														.getOrderInfo().get(0)
														.getOrderId() == dataOrders
														.get(j).getOrderInfo()
														.get(0).getOrderId()) {
													dataOrders.remove(j);
												}
											}
										}
									}
									adapter.notifyDataSetChanged();
									// New groups start collapsed, so each load expands them again.
									getAllExpandListView();
									nullImg.setVisibility(View.GONE);
									nullInfo.setVisibility(View.GONE);
									lv.setVisibility(View.VISIBLE);
								}
							}
							// Both the success and failure paths dismiss the dialog and stop the
							// refresh indicator.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							lv.onRefreshComplete();
						}
					}
				});
	}

	// 展开ExpandableListView中的全部分组
	private void getAllExpandListView() {
		// Runs over the adapter's current group count, so groups from earlier pages are expanded
		// again as well.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lv.getRefreshableView().expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only the first OrderInfo of the tapped group is read; a bookStatus of 0 sends flag
		// false, any other value sends flag true.
		if (dataOrders.get(groupPosition)
				.getOrderInfo().get(0).getBookStatus() == 0) {
			Intent intent = new Intent(getActivity(),
					OrderDetailsActivity.class);
			intent.putExtra("orderId",
					dataOrders.get(groupPosition)
							.getOrderInfo().get(0).getOrderId());
			intent.putExtra("evaluateStatus",dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getEvaluateStatus());
			intent.putExtra("flag", false);
			// Courier name and waybill number are added only for order status 3 or 4; for other
			// states the details screen gets no tracking extras.
			if (dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getOrderStatus() == 3
					|| dataOrders.get(groupPosition)
							.getOrderInfo().get(0).getOrderStatus() == 4) {
				intent.putExtra("ecodeName", dataOrders
						.get(groupPosition).getOrderInfo()
						.get(0).getEcodeName());
				intent.putExtra("waybillNo", dataOrders
						.get(groupPosition).getOrderInfo()
						.get(0).getWaybillNo());
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					OrderDetailsActivity.class);
			intent.putExtra("orderId",
					dataOrders.get(groupPosition)
							.getOrderInfo().get(0).getOrderId());
			intent.putExtra("evaluateStatus",dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getEvaluateStatus());
			intent.putExtra("flag", true);
			if (dataOrders.get(groupPosition)
					.getOrderInfo().get(0).getOrderStatus() == 3
					|| dataOrders.get(groupPosition)
							.getOrderInfo().get(0).getOrderStatus() == 4) {
				intent.putExtra("ecodeName", dataOrders
						.get(groupPosition).getOrderInfo()
						.get(0).getEcodeName());
				intent.putExtra("waybillNo", dataOrders
						.get(groupPosition).getOrderInfo()
						.get(0).getWaybillNo());
			}
			startActivity(intent);
		}
		// Returning false reports the click as not handled, even though an activity has already
		// been started.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each pending request is cancelled and its handle dropped so nothing stays referenced
		// after destruction.
		if (ordersRequest != null) {
			ordersRequest.cancel();
			ordersRequest = null;
		}
		if (completeRequest != null) {
			completeRequest.cancel();
			completeRequest = null;
		}
		if (cancelRequest != null) {
			cancelRequest.cancel();
			cancelRequest = null;
		}
		if (abandonBuyRequest != null) {
			abandonBuyRequest.cancel();
			abandonBuyRequest = null;
		}
		if (cancelBookRequest != null) {
			cancelBookRequest.cancel();
			cancelBookRequest = null;
		}
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}
}
