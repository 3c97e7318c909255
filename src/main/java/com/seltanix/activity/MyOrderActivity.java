/*
 * Shows the signed-in user's orders in a pull-to-refresh expandable list, loading them page by
 * page from the order-query endpoint with the stored session cookie. initData is the single
 * loader: it appends each page to orderdatas, drops later entries whose first order info repeats
 * an earlier order id, refreshes the adapter and expands every group, or else shows the empty view
 * or a login prompt. Row actions reported by the adapter either open another screen or ask for
 * confirmation in a dialog and then post a cancel, abandon-payment, delete or confirm-receipt
 * request. Each successful action resets page to 1, clears the list and reloads. The login screen
 * is started with request code 520, and its OK result rereads the session id before reloading.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

/**
 * 我的订单
 */
public class MyOrderActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {

	/**
	 * Built over the same orderdatas list instance, so every change to that list must be followed
	 * by notifyDataSetChanged for the view to match.
	 */
	private MyOrderStateAdapter adapter;
	@ViewInject(R.id.myOrder_listView)
	private PullToRefreshExpandableListView listView;
	private BitmapUtils bitmapUtils;
	/**
	 * Backing list shared with the adapter; it accumulates pages, because initData appends with
	 * addAll and never clears, so callers that want a fresh first page must clear it first.
	 */
	private List<ProductOrder> orderdatas = new ArrayList<ProductOrder>();
	private HttpUtils httpUtils;
	/**
	 * Reused by both the page query and the trial-order cancel, so it holds whichever of those
	 * requests started last; onDestroy cancels only that one.
	 */
	private HttpHandler<String> send;		//查询订单、取消一元试购订单
	private LoadingDialog dialog;
	private AlertDialog iosdialog;
	/**
	 * One-based page number sent as pageNo; it is reset to 1 before any full reload.
	 */
	private int page = 1;
	/**
	 * Total page count taken from the last successful page response; it stays 0 until the first
	 * one arrives.
	 */
	private int pagecount = 0;
	/**
	 * Session id read from preferences, sent as a JSESSIONID cookie when it is not the empty
	 * string.
	 */
	private String sessionId = null;
	private HttpHandler<String> abandonPayRequest;		//放弃一元试购订单支付
	private HttpHandler<String> cancelOrderRequest;		//取消订单
	private HttpHandler<String> completeOrderRequest;		//确认收货
	@ViewInject(R.id.order_null_img)
	private ImageView nullImg;
	@ViewInject(R.id.receipt_null_info)
	private TextView nullInfo;
	@ViewInject(R.id.order_btn)
	private Button homeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		// Must come after setContentView so the @ViewInject fields can be resolved against the
		// inflated layout, and before initView, which uses listView and the empty-state views.
		ViewUtils.inject(this);		//注入view和事件

		initView();
	}

	/**
	 * Sets up the HTTP client, the loading dialog and the list, wires every adapter callback to a
	 * dialog or a screen, then reads the session id and starts the first load with count 0.
	 */
	private void initView() {
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();

		dialog = new LoadingDialog(MyOrderActivity.this, R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// A full refresh restarts from page 1; the old rows are cleared because initData
				// only appends.
				page = 1;
				if (!orderdatas.isEmpty()) {
					orderdatas.clear();
					adapter.notifyDataSetChanged();
				}

				initData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Loads the next page only while it exists; with pagecount 3 and page 3, page
				// becomes 4, fails the check, is set back to 3, and the spinner is stopped without
				// a request.
				page += 1;
				if (page <= pagecount) {
					initData(1);
				} else {
					page = pagecount;
					listView.onRefreshComplete();
				}
			}
		});
		listView.getRefreshableView().setGroupIndicator(null);		//隐藏分组指示图标
		listView.getRefreshableView().setDivider(null);				//隐藏列表分割线

		listView.getRefreshableView().setOnChildClickListener(this);

		// Returning true consumes every group click, so groups cannot be collapsed; together with
		// getAllExpandListView this keeps all children visible.
		listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// Callbacks are registered after the adapter is created and before any data arrives, so
		// any button the adapter shows already has a handler.
		adapter = new MyOrderStateAdapter(orderdatas, getApplicationContext(), bitmapUtils);
		listView.getRefreshableView().setAdapter(adapter);
		// 取消一元试购订单
		adapter.setCancelloneyuanOrder(new MyOrderStateAdapter.CancelloneyuanOrder() {

			@Override
			public void cacelloneyuanorder(int orderId) {
				showiosoneyuancancelldialog(orderId);
			}
		});
		// 取消一元试购订单支付
		adapter.setCancellPay(new MyOrderStateAdapter.CancellPay() {

			@Override
			public void cancellPay(int orderId) {
				showiosoneyuancancellpaydialog(orderId);
			}
		});
		// 支付一元试购尾款
		adapter.setPayfinalpament(new MyOrderStateAdapter.Payfinalpament() {

			@Override
			public void payfinalpament(String orderNo, double allprice) {
				// The price is passed as a string built from the double, the same way as in the
				// normal payment callback below.
				Intent intent = new Intent(getApplicationContext(), PayActivity.class);
				intent.putExtra("orderprice", String.valueOf(allprice));
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
			}
		});
		// 订单取消
		adapter.setcListenter(new MyOrderStateAdapter.CancellListenter() {

			@Override
			public void cancellOrder(String orderNo) {
				showioscancelldialog(orderNo);
			}
		});
		// 订单支付
		adapter.setPayListenter(new MyOrderStateAdapter.PayListenter() {

			@Override
			public void payOrder(String orderNo, double allprice) {
				Intent intent = new Intent(getApplicationContext(), PayActivity.class);
				intent.putExtra("orderprice", String.valueOf(allprice));
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
			}
		});
		// 订单收货
		adapter.seteListenter(new MyOrderStateAdapter.EnsureGoodsListenter() {

			@Override
			public void EnsureOrder(String orderNo) {
				showiosdialog(orderNo);
			}
		});
		// 删除订单
		adapter.setdListenter(new MyOrderStateAdapter.DeleteListenter() {

			@Override
			public void deleteOrder(int orderId) {
				MyOrderActivity.this.deleteOrder(orderId);
			}
		});
		// 订单评论
		adapter.setListenter(new MyOrderStateAdapter.EvaluteListenter() {


			@Override
			public void evaluteOrder(int orderId) {
				Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		// Passes the order's product and info lists to the apply screen; the casts rely on the
		// concrete List implementations being serializable.
		adapter.setApplySellListenter(new MyOrderStateAdapter.applySellListenter() {

			@Override
			public void applySellOrder(List<OrderProduct> orderProduct,
					List<OrderInfo> orderInfo) {
				Intent intent = new Intent(getApplicationContext(), ApplySellActivity.class);
				intent.putExtra("orderProduct", (Serializable) orderProduct);
				intent.putExtra("orderInfo", (Serializable) orderInfo);
				startActivity(intent);
			}

		});

		/**
		 * 查看物流信息
		 */
		adapter.setCheckFlowInfoListenter(new MyOrderStateAdapter.CheckFlowInfoListenter() {

			@Override
			public void checkFlow(int orderId, String expresscode, String billno) {
				// An empty flowinfo extra is sent together with the order id, the courier code and
				// the waybill number.
				Intent intent = new Intent(getApplicationContext(), CheckFlowInfoActivity.class);
				intent.putExtra("flowinfo", "");
				intent.putExtra("orderId", orderId);
				intent.putExtra("ecodeName", expresscode);
				intent.putExtra("waybillNo", billno);
				startActivity(intent);
			}

		});


		// The session id must be read before initData, because getPageParams builds the cookie
		// header from it.
		sharedPreferences();
		initData(0);
	}

	/**
	 * Request body holding only the numeric orderId, shared by the delete, trial-cancel and
	 * abandon-payment requests.
	 */
	public RequestParams deleteParams(int orderId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("orderId", String.valueOf(orderId));
		return requestParams;
	}

	/**
	 * 显示对话框
	 *
	 */
	private void showiosoneyuancancelldialog(final int orderId) {
		// A new dialog is built on each call and stored in iosdialog, replacing any earlier one;
		// the negative button only closes it.
		iosdialog = new AlertDialog(MyOrderActivity.this);
		iosdialog.builder().setTitle("提示").setMsg("确认要取消订单吗？")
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
	 * 取消试购订单
	 *
	 */
	public void cancellOneYuanMyOrder(int orderId) {
		// Posts the order id to the trial-order cancel endpoint; on failure the toast tells a
		// missing network apart from other errors.
		send = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/cancelBook", deleteParams(orderId), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Success is recognised by an exact string match on the whole response body; any
				// body other than the two known strings is ignored silently and the list is left
				// unchanged.
				if (arg0.result.equals("{\"cancelBook\":\"success\"}")) {
					CustomToast.show(getApplicationContext(), "订单取消成功");

					// Same full reload as a pull-down: page 1, clear the rows, notify the adapter,
					// then query with count 1 so a login response shows the dialog rather than
					// opening the login screen directly.
					page = 1;
					if (!orderdatas.isEmpty()) {
						orderdatas.clear();
						adapter.notifyDataSetChanged();
					}

					initData(1);
				} else if (arg0.result.equals("{\"cancelBook\":\"fails\"}")) {
					CustomToast.show(getApplicationContext(), "订单取消失败");
				}
			}
		});
	}

	/**
	 * 显示对话框
	 *
	 */
	private void showiosoneyuancancellpaydialog(final int orderId) {
		iosdialog = new AlertDialog(MyOrderActivity.this);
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
	/**
	 * 放弃试购订单支付
	 *
	 */
	private void oneyuancancellpay(int orderId) {
		// Posts the order id to the abandon-purchase endpoint; the result handling mirrors the
		// trial-order cancel.
		abandonPayRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/experience/abandonBuy", deleteParams(orderId), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Only the exact success body triggers the reload; the exact failure body shows a
				// toast, and anything else does nothing.
				if (arg0.result.equals("{\"abandonBuy\":\"success\"}")) {
					CustomToast.show(getApplicationContext(), "订单已放弃购买");

					page = 1;
					if (!orderdatas.isEmpty()) {
						orderdatas.clear();
						adapter.notifyDataSetChanged();
					}

					initData(1);
				} else if (arg0.result.equals("{\"abandonBuy\":\"fails\"}")) {
					CustomToast.show(getApplicationContext(), "订单放弃购买失败");
				}
			}
		});
	}

	/**
	 * 删除订单
	 *
	 */
	public void deleteOrder(int orderId) {
		// The delete request keeps no handle and does not inspect the body: any successful HTTP
		// response is treated as a deletion.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/deleteOrder", deleteParams(orderId), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getApplication())) {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				CustomToast.show(getApplicationContext(), "已成功删除订单");

				page = 1;
				if (!orderdatas.isEmpty()) {
					orderdatas.clear();
					adapter.notifyDataSetChanged();
				}

				initData(1);
			}
		});
	}

	/**
	 * count is 0 only for the first load from initView and non-zero for every reload; it chooses
	 * how a login-required response is handled. The page number and cookie come from getPageParams
	 * at call time.
	 */
	private void initData(final int count) {
		send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderPage", getPageParams(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is not shown when the activity is already finishing, since
				// showing a dialog for a finishing activity can fail.
				if(!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}

				// Both the failure and the success paths dismiss the loading dialog and end the
				// pull-to-refresh animation, so the spinner never stays on after a request ends.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				// An empty body is treated like having no orders: the empty image, text and home
				// button are shown and the list is hidden.
				if (TextUtils.isEmpty(arg0.result)) {
					nullImg.setVisibility(View.VISIBLE);
					nullInfo.setVisibility(View.VISIBLE);
					homeBtn.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					QueryOrderStatus status = JSONObject.parseObject(arg0.result, QueryOrderStatus.class);

					// queryOrder carries either a marker string or the JSON array of orders; on
					// the first load a login response opens the login screen at once, while on
					// later loads it shows a cancellable prompt.
					if (status.getQueryOrder().equals("please-login")) {
						if (count == 0) {
							startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 520);
						} else {
							showiosdialog();
						}
					} else if(status.getQueryOrder().equals("order-null")) {
						nullImg.setVisibility(View.VISIBLE);
						nullInfo.setVisibility(View.VISIBLE);
						homeBtn.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						// pageCount is read separately from the raw body with org.json; if
						// pageInfo or pageCount is missing, the exception is printed and pagecount
						// keeps its previous value.
						org.json.JSONObject jsonObject = null;
						try {
							org.json.JSONObject jsonObject1 = new org.json.JSONObject(arg0.result);
							jsonObject = jsonObject1.getJSONObject("pageInfo");
							pagecount = jsonObject.getInt("pageCount");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The same queryOrder string is parsed again, this time as an array of
						// ProductOrder.
						List<ProductOrder> orders = JSONArray.parseArray(status.getQueryOrder(), ProductOrder.class);

						orderdatas.addAll(orders);
						//多商家订单合并
						if(!orderdatas.isEmpty()) {
							// Keeps the first entry for each order id and removes the later ones
							// across the whole accumulated list, pages included; j is decremented
							// after a removal so the entry that moved into slot j is still
							// checked. With ids 5, 5, 7 the second 5 is removed and 7 is then
							// compared with the first.
							for(int i=0;i<orderdatas.size();i++) {
								for(int j=i+1;j<orderdatas.size();j++) {
									if(orderdatas.get(i).getOrderInfo().get(0).getOrderId() == orderdatas.get(j).getOrderInfo().get(0).getOrderId()) {
										orderdatas.remove(j);
										j--;
									}
								}
							}
						}
						// The groups are expanded after the adapter has been notified, so
						// getGroupCount already includes the new rows.
						adapter.notifyDataSetChanged();
						getAllExpandListView();

						nullImg.setVisibility(View.GONE);
						nullInfo.setVisibility(View.GONE);
						homeBtn.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}

				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Login prompt for reloads: it cannot be dismissed by back or by touching outside, "登录" opens
	 * the login screen with request code 520, and "取消" closes this activity.
	 */
	private void showiosdialog() {
		iosdialog = new AlertDialog(MyOrderActivity.this);
		iosdialog.builder().setTitle("提示").setMsg("请登录")
				.setPositiveButton("登录", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 520);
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
	 * 显示对话框
	 *
	 */
	private void showioscancelldialog(final String orderNo) {
		// Confirms a normal order cancel by order number before cancellMyOrder posts it.
		iosdialog = new AlertDialog(MyOrderActivity.this);
		iosdialog.builder().setTitle("提示").setMsg("确认要取消订单吗？")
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
	 * 返回
	 *
	 */
	public void clickButton(View view) {
		finish();
	}

	/**
	 * 默认加载展开“融合”列表
	 */
	public void getAllExpandListView(){
		// Expands every group the adapter reports; it is called after each successful page load so
		// newly appended groups open too.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.getRefreshableView().expandGroup(i);
		}
	}

	/**
	 * 获得JSESSIONID
	 *
	 */
	private void sharedPreferences() {
		// Reads the JSESSIONID saved under usrInfo, with an empty string as the default when none
		// is stored.
		SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	private RequestParams getPageParams() {
		RequestParams params = new RequestParams();
		// The cookie header is added only when the session id is not the empty string, so with no
		// saved session the request goes out without a cookie.
		if (!"".equals(sessionId)) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}

		// Only the page number is sent in the body; the session is carried by the cookie header.
		params.addBodyParameter("pageNo", String.valueOf(page));
		return params;
	}

	/**
	 * 订单取消
	 *
	 */
	public void cancellMyOrder(String orderNo) {
		// Posts the order number to the cancel endpoint; only the exact cancel-success body clears
		// the list and reloads it.
		cancelOrderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/order/cancelOrder", getParams(orderNo), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result.equals("{\"cancelOrder\":\"cancel-success\"}")) {
					CustomToast.show(getApplicationContext(), "订单取消成功");

					page = 1;

					if (!orderdatas.isEmpty()) {
						orderdatas.clear();
						adapter.notifyDataSetChanged();
					}

					initData(1);
				} else if (arg0.result.equals("{\"cancelOrder\":\"cancel-fails\"}")) {
					CustomToast.show(getApplicationContext(), "订单取消失败");
				}
			}
		});
	}

	/**
	 * Request body holding only orderNo, shared by the cancel and confirm-receipt requests.
	 */
	public RequestParams getParams(String orderNo) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("orderNo", orderNo);
		return requestParams;
	}

	/**
	 * 显示对话框
	 *
	 */
	private void showiosdialog(final String orderNo) {
		// Confirms receipt of the goods before ensureGoods posts the order number.
		iosdialog = new AlertDialog(MyOrderActivity.this);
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

	/**
	 * 确认收货
	 *
	 */
	public void ensureGoods(String orderNo) {
		// Posts the order number to the complete-order endpoint; only the exact complete-success
		// body triggers the reload.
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
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result.equals("{\"completeOrder\":\"complete-success\"}")) {
					CustomToast.show(getApplicationContext(), "已确认收货");

					page = 1;

					if (!orderdatas.isEmpty()) {
						orderdatas.clear();
						adapter.notifyDataSetChanged();
					}

					initData(1);
				} else if (arg0.result.equals("{\"completeOrder\":\"complete-fails\"}")) {
					CustomToast.show(getApplicationContext(), "确认收货失败");
				}
			}
		});
	}

	/**
	 * 跳转到订单详情页
	 * 
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each group is described by the first entry of its order info. A bookStatus of 0 sends
		// flag false, any other value sends flag true, and both branches otherwise send the same
		// extras.
		if (orderdatas.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) {
			Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
			intent.putExtra("orderId", orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderId());
			intent.putExtra("evaluateStatus", orderdatas.get(groupPosition).getOrderInfo().get(0).getEvaluateStatus());
			intent.putExtra("flag", false);
			// Courier code and waybill number are attached only when the order status is 3 or 4.
			if(orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 3 || orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 4) {
				intent.putExtra("ecodeName",orderdatas.get(groupPosition).getOrderInfo().get(0).getEcodeName());
				intent.putExtra("waybillNo",orderdatas.get(groupPosition).getOrderInfo().get(0).getWaybillNo());
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
			intent.putExtra("orderId", orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderId());
			intent.putExtra("evaluateStatus", orderdatas.get(groupPosition).getOrderInfo().get(0).getEvaluateStatus());
			intent.putExtra("flag", true);
			if(orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 3 || orderdatas.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 4) {
				intent.putExtra("ecodeName",orderdatas.get(groupPosition).getOrderInfo().get(0).getEcodeName());
				intent.putExtra("waybillNo",orderdatas.get(groupPosition).getOrderInfo().get(0).getWaybillNo());
			}
			startActivity(intent);
		}
		// Returns false, so the click is not reported as handled even though a screen has been
		// opened.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the login screen started with 520 rereads the session id and
		// reloads; the rows are not cleared here first.
		if (requestCode == 520 && resultCode == RESULT_OK) {
			sharedPreferences();

			initData(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels each stored pending request and clears its reference so no callback updates
		// views after the activity is destroyed.
		if (send != null) {
			send.cancel();
			send = null;
		}
		if (abandonPayRequest != null) {
			abandonPayRequest.cancel();
			abandonPayRequest = null;
		}
		if (cancelOrderRequest != null) {
			cancelOrderRequest.cancel();
			cancelOrderRequest = null;
		}
		if (completeOrderRequest != null) {
			completeOrderRequest.cancel();
			completeOrderRequest = null;
		}
	}

	public void jumphome(View view) {
		// Opens the main screen with homeFragment set to 1.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("homeFragment", 1);
		startActivity(intent);
	}
}
