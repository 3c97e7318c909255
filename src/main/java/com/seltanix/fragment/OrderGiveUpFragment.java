/*
 * Lists the user's orders for a fixed bookStatus filter in a pull-to-refresh expandable list whose
 * groups stay expanded. The session id is read in onCreate, the views and adapter are wired in
 * onCreateView, and a request is sent each time the fragment becomes visible to the user.
 * Responses are appended to dataOrders, the list the adapter is built over, and entries that
 * repeat an order id are then removed. Pull-down restarts from page 1, and pull-up advances until
 * the server's page count is reached. Tapping an order child opens its detail screen.
 */
package com.seltanix.fragment;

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
import com.seltanix.bean.OrderInfo;
import com.seltanix.bean.ProductOrder;
import com.seltanix.bean.QueryOrderStatus;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment：订单
 *	订单状态：已放弃
 */
public class OrderGiveUpFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	private HttpUtils httpUtils;
	private LoadingDialog dialog;
	@ViewInject(R.id.payment_listView)
	private PullToRefreshExpandableListView lv;
	/**
	 * Handle of the latest request, overwritten by each initDatas call and cancelled in onDestroy.
	 */
	private HttpHandler<String> ordersRequest;
	private MyOrderStateAdapter adapter;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.order_null_img) 
	private ImageView nullImg;
	@ViewInject(R.id.receipt_null_info) 
	private TextView nullInfo;
	/**
	 * 1-based page number sent as pageNo; only pull-down resets it to 1.
	 */
	private int page = 1;
	/**
	 * The adapter is built over this list, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<ProductOrder> dataOrders = new ArrayList<ProductOrder>();
	/**
	 * Total pages from the last parsed pageInfo; it is 0 until a response is parsed, and it caps
	 * pull-up paging.
	 */
	private int pagecount = 0 ;
	private String sessionId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils();
		dialog = new LoadingDialog(getActivity(),R.style.progress_dialog,"加载中...");
		dialog.setCanceledOnTouchOutside(false);
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		// The session id is read once here, so all later requests in this fragment use that value.
		sharedPreferences();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_cancell, container, false);
		ViewUtils.inject(OrderGiveUpFragment.this, view);
		initLv();
		return view;
	}
	
	private void initLv() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Clearing first keeps a fresh page 1 from being appended after the old rows.
				page = 1;
				if (!dataOrders.isEmpty()) {
					dataOrders.clear();
					adapter.notifyDataSetChanged();
				}
				initDatas();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Example: with pagecount 2 and page 2, page becomes 3 and fails the check, so it
				// returns to 2 and the spinner stops without a request.
				page ++ ;
				if (page <= pagecount) {
					initDatas();
				}else {
					page = pagecount;
					lv.onRefreshComplete();
				}
			}
		});
		lv.getRefreshableView().setGroupIndicator(null);//去掉列表前面的箭头图标
		lv.getRefreshableView().setDivider(null);	//设置不显示分割线
		lv.getRefreshableView().setOnChildClickListener(this);
		lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 消费点击事件，组不会被收起
				return true;
			}
		});
		// This adapter gets no evaluate or after-sale listeners.
		adapter = new MyOrderStateAdapter(dataOrders,getActivity(),bitmapUtils);
		lv.getRefreshableView().setAdapter(adapter);
	}
	
	/**
	 * 读取保存的会话ID
	 */
	private void sharedPreferences() {
		// A missing key yields an empty string, which initDatas treats as having no session.
		SharedPreferences sp=getActivity().getSharedPreferences("usrInfo", getActivity().MODE_PRIVATE);
	    if(sp!=null){
	    	sessionId=sp.getString("JSESSIONID", "");  
	    }
	}
	
	private void initDatas() {
		RequestParams params = new RequestParams();
		// The cookie header is sent only for a non-empty stored session id.
		if(!"".equals(sessionId) && sessionId!=null){
			params.addHeader("Cookie", "JSESSIONID="+sessionId);
		}
		// Only the fixed bookStatus filter and the page number go in the body.
		params.addBodyParameter("bookStatus", String.valueOf(5));
		params.addBodyParameter("pageNo", String.valueOf(page));
		ordersRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusPage", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The message depends on whether any network is available at all.
				if(!NetWorkUtils.isNetworkAvailable(getActivity())){
					CustomToast.show(getActivity(),getResources().getString(R.string.network_null));
				}else {
					CustomToast.show(getActivity(),getResources().getString(R.string.network_out_of_date));
				}
				if (dialog != null && dialog.isShowing()) {
			        dialog.dismiss();
				}
				lv.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown for every request, with no visibility or activity check.
				dialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// queryOrder holds either a status word ("please-login" or "order-null") or the
				// JSON array of orders.
				QueryOrderStatus status = JSONObject.parseObject(arg0.result, QueryOrderStatus.class);
				if(status.getQueryOrder().equals("please-login")){
					CustomToast.show(getActivity(),"请登录");
				}else if (status.getQueryOrder().equals("order-null")) {
					nullImg.setVisibility(View.VISIBLE);	
					nullInfo.setVisibility(View.VISIBLE);
					nullInfo.setText("暂无已放弃订单信息");
					lv.setVisibility(View.GONE);
				}else {
					try {
						// The page count comes from the raw body's pageInfo; if parsing fails,
						// pagecount keeps its previous value.
						org.json.JSONObject jsonObject1 = new org.json.JSONObject(arg0.result).getJSONObject("pageInfo");
						pagecount = jsonObject1.getInt("pageCount");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<ProductOrder> orders = JSONArray.parseArray(status.getQueryOrder(), ProductOrder.class);
					if(orders.isEmpty()){
						nullImg.setVisibility(View.VISIBLE);	
						nullInfo.setVisibility(View.VISIBLE);
						nullInfo.setText("暂无已放弃订单信息");
						lv.setVisibility(View.GONE);
					}else{
						// Later rows whose first order id matches an earlier row are removed, and
						// the first occurrence is kept. Example: ids [3, 5, 3] become [3, 5],
						// because j steps back after the removal.
						dataOrders.addAll(orders);
						//判断集合中的orderid是否重复，重复就删掉其中的一个
						if (!dataOrders.isEmpty()) {
							for(int i=0; i < dataOrders.size(); i++){
								for(int j=i+1; j < dataOrders.size(); j++){
									if(dataOrders.get(i).getOrderInfo().get(0).getOrderId() == dataOrders.get(j).getOrderInfo().get(0).getOrderId()){
										dataOrders.remove(j);
										j--;
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
						getAllExpandListView();	//展开所有组
						nullImg.setVisibility(View.GONE);	
						nullInfo.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
				}
				// Every success branch ends here, so the dialog and the refresh spinner are always
				// released.
				if (dialog != null && dialog.isShowing()) {
			        dialog.dismiss();
				}
				lv.onRefreshComplete();
			}
		});
	}
	
	private void getAllExpandListView() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
        	lv.getRefreshableView().expandGroup(i);
        }
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//Fragment可见时加载数据
		if (isVisibleToUser) {
			// Each time the tab becomes visible, the current page is fetched again without
			// clearing the list, and rows that repeat an order id are merged by the duplicate
			// pass.
			initDatas();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only the group's first OrderInfo is read, so each order needs at least one; flag is
		// false when its bookStatus is 0 and true otherwise.
		if(dataOrders.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0){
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
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the library to cancel the pending request when the fragment is destroyed.
		if (ordersRequest != null) {
			ordersRequest.cancel();
			ordersRequest = null;
		}
	}

}
