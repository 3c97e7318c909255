/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh expandable list grouped by shop,
 * with item, shop and select-all checkboxes, a running total, an edit mode for deleting, and
 * checkout. loadCartDatas posts the session cookie, fills cartsgoods from the response and
 * rebuilds the parallel selection lists checkList and shopCheckList, which the adapter shares and
 * reads. Adapter callbacks change those flags, and every change ends by recomputing the total
 * price. Quantity updates and deletions are posted to the server and, on success, trigger a
 * reload. The deleteflag and firstflag fields decide whether that reload keeps, prunes or resets
 * the selection. The total item quantity is saved to preferences and sent as a local broadcast.
 */
package com.seltanix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseApplication;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.LoginActivity;
import com.seltanix.activity.MainActivity;
import com.seltanix.activity.OrderEnsureActivity;
import com.seltanix.activity.R;
import com.seltanix.activity.ShopperCartsActivity;
import com.seltanix.adapter.MyShopperCartsExpandAdapter;
import com.seltanix.bean.Cart;
import com.seltanix.bean.ShopCart;
import com.seltanix.bean.ShowCart;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for every adapter callback and for the select-all checkbox, so all
 * selection state is kept here, indexed by shop (group) and item (child) in cartsgoods order.
 */
public class ShopperFragment extends Fragment implements MyShopperCartsExpandAdapter.CheckShopNameState,
		MyShopperCartsExpandAdapter.CheckShopGoodsState, CompoundButton.OnCheckedChangeListener,
		MyShopperCartsExpandAdapter.UpdateServerListener, ExpandableListView.OnChildClickListener {
	@ViewInject(R.id.shopper_listview)
	private PullToRefreshExpandableListView lv;
	private MyShopperCartsExpandAdapter listViewAdapter;
	//网络请求所使用的
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	//存储各商品是否选中的List
	private List<List<Boolean>> checkList = new ArrayList<List<Boolean>>();
	/**
	 * Scratch list used by initMap to build one group's item flags before it is added to
	 * checkList.
	 */
	private List<Boolean> map;
	//显示商铺名称的选中状态
	private List<Boolean> shopCheckList = new ArrayList<Boolean>();
	/**
	 * Per-shop marker, true when an item in that shop was just unchecked. It lets
	 * checkShopName(group, false) clear the shop box without clearing that shop's remaining
	 * checked items.
	 */
	private Boolean[] checkShopNameFlag;
	@ViewInject(R.id.shopper_select_all)
	private CheckBox checkall;
	/**
	 * False until the first successful load after onResume or a retry. While false, the next load
	 * calls initMap, so all selections start unchecked.
	 */
	private boolean firstflag = false;
	/**
	 * Set only after a successful delete. It makes the following reload remove the checked flags
	 * instead of resetting every flag.
	 */
	private boolean deleteflag = false;
	/**
	 * When true, unchecking the select-all box leaves item flags alone. This lets a single item or
	 * shop be unchecked without wiping the rest of the selection.
	 */
	private boolean allchecboxflag = false;
	//计算所有商品
	private double sumPrice;
	//显示总价
	@ViewInject(R.id.shopper_price_all)
	private TextView allprice;
	@ViewInject(R.id.total_price)
	private TextView allpricetv;
	@ViewInject(R.id.shopper_alter_background)
	private RelativeLayout alterlayout;
	@ViewInject(R.id.shppoer_after_bottom)
	private RelativeLayout paylayout;
	@ViewInject(R.id.shopper_alter)
	private TextView altertv;
	@ViewInject(R.id.shopper_select)
	private Button btn;
	@ViewInject(R.id.shopper_delete)
	private Button deletebtn;
	@ViewInject(R.id.shopper_settle_all)
	private Button payallbtn;
	//判断是否登录
	@ViewInject(R.id.shopper_cart_login)
	private Button loginbtn;
	@ViewInject(R.id.shopper_login)
	private TextView logintv;
	private Intent intent;
	@ViewInject(R.id.shopper_img)
	private ImageView img;
	@ViewInject(R.id.shopper_textView)
	private TextView tv;
	// 订单列表(无商铺商品的不算)
	private List<HashMap<String, List<Cart>>> orderDatas = new ArrayList<HashMap<String, List<Cart>>>();
	/**
	 * Shop names of the shops that have checked items, deduplicated by saveOrderInfo and passed to
	 * checkout under "key".
	 */
	private List<String> orderKey = new ArrayList<String>();
	private HashMap<String, List<Cart>> orderMap;
	private List<Cart> orderCart;
	private List<ShopCart> cartsgoods = new ArrayList<ShopCart>();
	private HashMap<String, String> cartmap;
	private List<Integer> listCartId;
	private Cart cart;
	/**
	 * Item count of each shop, in group order. It is compared with a shop's checked count to
	 * decide when the shop box becomes checked.
	 */
	private List<Integer> counts = new ArrayList<Integer>();
	/**
	 * Sum over shops of (item count × item count), because the inner loops add the whole group
	 * size once per item. Example: shops with 2 and 3 items give 4 + 9 = 13. getCount uses the
	 * same weighting, so the two match exactly when everything is checked.
	 */
	private int cartsnumber;
	private String sessionId = null;
	private AlertDialog iosdialog;
	//当前请求指针
	private HttpHandler<String> cartRequest;
	private HttpHandler<String> updateNumRequest;
	private HttpHandler<String> deleteRequest;
	//判断是否断网
	@ViewInject(R.id.null_network_layout)
	private LinearLayout nulllayout;
	@ViewInject(R.id.network_layout)
	private RelativeLayout layout;
	private int allNumber;
	private SharedPreferences numberPreferences;
	private SharedPreferences.Editor editor;
	private LoadingDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		// Private preferences file holding the cart's total quantity under "goodsnumber", written
		// by getGoodsAllNumber and on an empty cart.
		numberPreferences = getActivity().getSharedPreferences("goodsallnumber", getActivity().MODE_PRIVATE);
		editor = numberPreferences.edit();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopper, null);
		ViewUtils.inject(this, view);
		dialog = new LoadingDialog(getActivity(),
				R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);
		// The adapter is given the same cartsgoods, checkList and shopCheckList instances, so
		// later code must change these lists in place rather than replace them.
		lv = (PullToRefreshExpandableListView) view.findViewById(R.id.shopper_listview);
		listViewAdapter = new MyShopperCartsExpandAdapter(cartsgoods,
				bitmapUtils, checkList, shopCheckList,getActivity());
		listViewAdapter.setCheckShopNameState(this);
		listViewAdapter.setCheckShopGoodsState(this);
		listViewAdapter.setuListener(this);
		checkall.setOnCheckedChangeListener(this);
		lv.getRefreshableView().setGroupIndicator(null);
		lv.getRefreshableView().setDivider(null);
		//将group的点击事件屏蔽
		lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning true consumes the click, so tapping a shop header never collapses its
				// group; getAllExpandListView keeps every group open.
				return true;
			}

		});
		//以下代码下拉刷新时 调用
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// A manual refresh is a plain reload, so any pending delete pruning is cancelled
				// first.
				deleteflag = false;
				loadCartDatas();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// There is no paging: pull-up only hides the refresh indicator after 500 ms.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {	
						lv.onRefreshComplete();
					}
				}, 500);
			}

		});
		lv.getRefreshableView().setOnChildClickListener(this);
		lv.getRefreshableView().setAdapter(listViewAdapter);
		// The footer is added as non-selectable, with no data object, so it takes no clicks and
		// lies outside the groups.
		lv.getRefreshableView().addFooterView(getFooterView(),null,false);
		return view;
	}
	private View getFooterView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.shopper_carts_footer, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		//加载时获取SESSION
		sharedPreferences();
		// Resetting firstflag makes the reload below rebuild all selection flags unchecked each
		// time the fragment returns to the foreground.
		firstflag = false;
		deleteflag = false;
		//加载所有清单项
		loadCartDatas();
	}

	/**
	 * 从内存中读取用户登录信息
	 */
	private void sharedPreferences() {
		// Reads the session id saved at login. An absent key yields "", which makes the request
		// builders omit the Cookie header.
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo",
				getActivity().MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	@OnClick(value = { R.id.retry,R.id.shopper_cart_login, R.id.shopper_alter_background,
			R.id.shopper_select, R.id.shopper_all_select_layout,
			R.id.shopper_settle_all, R.id.shopper_delete })
	public void OnClick(View v) {
		switch (v.getId()) {
		//去登录
		case R.id.shopper_cart_login:
			intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.shopper_alter_background:
			//状态变化
			if (altertv.getText().equals("编辑")) {
				altertv.setText("完成");
				deletebtn.setVisibility(View.VISIBLE);
				allpricetv.setVisibility(View.GONE);
				allprice.setVisibility(View.GONE);
				payallbtn.setVisibility(View.GONE);
			} else if (altertv.getText().equals("完成")) {
				altertv.setText("编辑");
				deletebtn.setVisibility(View.GONE);
				allpricetv.setVisibility(View.VISIBLE);
				allprice.setVisibility(View.VISIBLE);
				payallbtn.setVisibility(View.VISIBLE);
			}
			break;
		//去逛逛
		case R.id.shopper_select:
			// Switches the main screen by checking the first radio button of MainActivity's tab
			// group.
			RadioButton ro = (RadioButton) MainActivity.group.getChildAt(0);
			ro.setChecked(true);
			break;
		// 全选
		case R.id.shopper_all_select_layout:
			// Only toggles the checkbox. The resulting onCheckedChanged call does the actual
			// selecting or clearing of items.
			if (checkall.isChecked()) {
				checkall.setChecked(false);
			} else {
				checkall.setChecked(true);
			}
			break;
		// 确认购买(保存数据)
		case R.id.shopper_settle_all:
			// "0.00" is the formatted total when nothing is checked, so it serves as the
			// empty-selection test here and for delete.
			if (allprice.getText().equals("0.00")) {
				CustomToast.show(getActivity(), "请选择要结算的商品");
			} else {
				// 保存订单信息
				saveOrderInfo();
				// 进入结算页面
				Intent intent = new Intent(getActivity(),
						OrderEnsureActivity.class);
				// orderDatas and orderKey are filled by saveOrderInfo just above, so they reflect
				// the current checkboxes.
				intent.putExtra("list", (Serializable) orderDatas);
				intent.putExtra("key", (Serializable) orderKey);
				intent.putExtra("sumprice", allprice.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.shopper_delete:
			if (allprice.getText().equals("0.00")) {
				CustomToast.show(getActivity(), "请选中需要删除的商品");
			} else {
				showiosdialog();
			}
			break;
		case R.id.retry:
			// Both flags are reset so the retried load starts from a fresh, unchecked selection.
			deleteflag = false;
			firstflag = false;
			loadCartDatas();
			break;
		}
	}

	// 初始化map集合
	public void initMap() {
		// checkList, shopCheckList and counts are the instances handed to the adapter, so they are
		// cleared and refilled in place. Replacing them would leave the adapter on stale lists.
		// After this, checkList.get(i) has one flag per item of cartsgoods.get(i).
		checkShopNameFlag = new Boolean[cartsgoods.size()];
		// Must be zeroed because it is recomputed by accumulation below.
		cartsnumber = 0;
		// The lists are cleared rather than reassigned so the adapter, which holds these same
		// instances, sees the new contents.
		if(!checkList.isEmpty()){
			checkList.clear();
		}
		if(!shopCheckList.isEmpty()){
			shopCheckList.clear();
		}
		if(!counts.isEmpty()){
			counts.clear();
		}
		for (int i = 0; i < cartsgoods.size(); i++) {
			map = new ArrayList<Boolean>();
			for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
				// Adds the whole group size once per item, giving size × size per shop (see the
				// field comment).
				cartsnumber+=cartsgoods.get(i).getCart().size();
				map.add(false);	
			}
			checkList.add(map);
			shopCheckList.add(false);
			counts.add(cartsgoods.get(i).getCart().size());
			checkShopNameFlag[i] = false;
		}
	}

	/**
	 * 是否全选或全不选
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking select-all marks every shop and item. allchecboxflag is reset so a later real
		// uncheck clears everything.
		if (isChecked) {
			allchecboxflag = false;
			for (int i = 0; i < checkList.size(); i++) {
				shopCheckList.set(i, true);
				for (int j = 0; j < checkList.get(i).size(); j++) {
					checkList.get(i).set(j, true);
				}
			}
		} else {
			// Skipped when the uncheck came from a single item or shop callback (flag true), so
			// other selections survive.
			if(!allchecboxflag){
				for (int i = 0; i < checkList.size(); i++) {
					shopCheckList.set(i, false);
					for (int j = 0; j < checkList.get(i).size(); j++) {
						checkList.get(i).set(j, false);
					}
				}
			}
		}
		listViewAdapter.notifyDataSetChanged();
		getGoodsAllPrice();
	}

	// 显示提示删除Dialog
	private void showiosdialog() {
		iosdialog = new AlertDialog(getActivity());
		iosdialog.builder()
				.setTitle("提示")
				.setMsg("确定要删除所选的商品吗").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteGoods();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		iosdialog.show();
	}
	//总的商品价格计算
	private void getGoodsAllPrice(){
		// Sums the subtotal of each checked item. Example: checked subtotals 12.5 and 3 give
		// "15.50". With an empty cart the label is left unchanged.
		sumPrice = 0;
		if(!cartsgoods.isEmpty()){	
			for (int i = 0; i < cartsgoods.size(); i++) {
				for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
					if (checkList.get(i).get(j)) {
						sumPrice+=cartsgoods.get(i).getCart().get(j).getSubtotal();
					}
				}
			}
			allprice.setText(String.format("%.2f", sumPrice));
		}	
	}
	// 保存订单信息
	public void saveOrderInfo() {
		// Rebuilds the checkout data from scratch: each shop gets one map from its name to copies
		// of its checked items.
		if (!cartsgoods.isEmpty()) {
			if (!orderDatas.isEmpty()) {
				orderDatas.clear();
			}
			if (!orderKey.isEmpty()) {
				orderKey.clear();
			}
			for (int i = 0; i < cartsgoods.size(); i++) {
				orderMap = new HashMap<String, List<Cart>>();
				orderCart = new ArrayList<Cart>();
				for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
					if (checkList.get(i).get(j)) {
						cart = new Cart();
						cart.setCartImages(cartsgoods.get(i).getCart().get(j)
								.getCartImages());
						cart.setSku1(cartsgoods.get(i).getCart().get(j)
								.getSku1());
						cart.setSku2(cartsgoods.get(i).getCart().get(j)
								.getSku2());
						cart.setSku3(cartsgoods.get(i).getCart().get(j)
								.getSku3());
						cart.setPrice(cartsgoods.get(i).getCart().get(j)
								.getPrice());
						cart.setProductName(cartsgoods.get(i).getCart().get(j)
								.getProductName());
						cart.setQuantity(cartsgoods.get(i).getCart().get(j)
								.getQuantity());
						cart.setCartId(cartsgoods.get(i).getCart().get(j)
								.getCartId());
						cart.setSubtotal(cartsgoods.get(i).getCart().get(j)
								.getSubtotal());
						cart.setSellerId(cartsgoods.get(i).getCart().get(j)
								.getSellerId());
						cart.setProductId(cartsgoods.get(i).getCart().get(j).getProductId());
						// The shop name is added once per checked item, so duplicates are removed
						// at the end.
						orderKey.add(cartsgoods.get(i).getSellerShopName());
						orderCart.add(cart);
						orderMap.put(cartsgoods.get(i).getSellerShopName(),
								orderCart);
					}
				}
				// A map is added for every shop, even one with no checked items; those empty maps
				// are dropped below.
				orderDatas.add(orderMap);
			}
			//处理List存在空数据
			for (int i = 0; i < orderDatas.size();) {
				if (orderDatas.get(i).isEmpty()) {
					orderDatas.remove(i);
					i = 0;
					continue;
				} else {
					i++;
				}
			}
			
			//处理List重复数据
			for (int i = 0; i < orderKey.size(); i++) {
				// Scans from the end toward i and removes later copies of orderKey[i]. Example:
				// [A, A, B] becomes [A, B], keeping the first occurrence's order.
				for (int j = orderKey.size() - 1; j > i; j--) {
					if (orderKey.get(i).equals(orderKey.get(j))) {
						orderKey.remove(j);
					}
				}
			}
		}
	}

	/**
	 * 加载购物车数据
	 */
	private void loadCartDatas() {
		cartRequest=httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cart/showCart", getParams(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog appears only while the tab at index 2 of
						// MainActivity's group is selected, and not while the activity is
						// finishing.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if (MainActivity.group.findRadioButton(
									(FrameLayout) MainActivity.group
											.getChildAt(2)).isChecked()) {
								dialog.show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The callback can arrive after the fragment is detached, so views are
						// touched only while an activity is attached.
						if (getActivity() != null) {
							if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
								layout.setVisibility(View.GONE);
								nulllayout.setVisibility(View.VISIBLE);
							} else {
								layout.setVisibility(View.GONE);
								nulllayout.setVisibility(View.VISIBLE);
								
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						layout.setVisibility(View.VISIBLE);
						nulllayout.setVisibility(View.GONE);
						ShowCart cart = JSONObject.parseObject(responseInfo.result,
								ShowCart.class);
						if (cart != null) {
							// The server returns a marker string instead of JSON for
							// "please-login" and "cart-null"; any other value is parsed as a JSON
							// array of shops.
							if (cart.getShowCart().equals("please-login")) {
								logintv.setVisibility(View.VISIBLE);
								loginbtn.setVisibility(View.VISIBLE);
								img.setVisibility(View.GONE);
								tv.setVisibility(View.GONE);
								btn.setVisibility(View.GONE);
								alterlayout.setVisibility(View.GONE);
								lv.setVisibility(View.GONE);
								paylayout.setVisibility(View.GONE);		
								// Broadcasts a count of 0 so listeners showing the cart badge
								// clear it.
								Intent intent = new Intent("android.intent.shopper.number");
								intent.putExtra("number", 0);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							} else if(cart.getShowCart().equals("cart-null")){	
								logintv.setVisibility(View.GONE);
								loginbtn.setVisibility(View.GONE);
								paylayout.setVisibility(View.GONE);
								alterlayout.setVisibility(View.GONE);
								lv.setVisibility(View.GONE);
								img.setVisibility(View.VISIBLE);
								tv.setVisibility(View.VISIBLE);
								btn.setVisibility(View.VISIBLE);
								// An empty cart also stores 0 as the saved total quantity.
								editor.putInt("goodsnumber", 0);
								editor.commit();
								Intent intent = new Intent("android.intent.shopper.number");
								intent.putExtra("number", 0);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							} else {
								List<ShopCart> carts = JSONArray.parseArray(
										cart.getShowCart(), ShopCart.class);
								if (carts.isEmpty()) {
									logintv.setVisibility(View.GONE);
									loginbtn.setVisibility(View.GONE);
									paylayout.setVisibility(View.GONE);
									alterlayout.setVisibility(View.GONE);
									lv.setVisibility(View.GONE);
									img.setVisibility(View.VISIBLE);
									tv.setVisibility(View.VISIBLE);
									btn.setVisibility(View.VISIBLE);
								} else {
									logintv.setVisibility(View.GONE);
									loginbtn.setVisibility(View.GONE);
									img.setVisibility(View.GONE);	
									tv.setVisibility(View.GONE);
									btn.setVisibility(View.GONE);
									alterlayout.setVisibility(View.VISIBLE);
									paylayout.setVisibility(View.VISIBLE);
									lv.setVisibility(View.VISIBLE);
									// Cleared and refilled in place, because the adapter holds
									// this same list.
									if(!cartsgoods.isEmpty()){
										cartsgoods.clear();
									}
									cartsgoods.addAll(carts);			
									// initMap runs only on the first load after onResume or retry;
									// later reloads, such as after a quantity change, keep the
									// existing selection.
									if (!firstflag) {
										initMap();			
									}
									firstflag = true;
									if (deleteflag) {
										// After a delete, every true flag is removed from each
										// group, and a group left with no flags is removed too.
										// Each removal restarts the scan at 0 so index shifts
										// cannot skip an entry.
										for (int i = 0; i < checkList.size();) {
											for (int j = 0; j < checkList
													.get(i).size();) {
												if (checkList.get(i).get(j)) {
													checkList.get(i).remove(j);
													j = 0;
												} else {
													j++;
												}
											}
											if (checkList.get(i).isEmpty()) {
												checkList.remove(i);
												i = 0;
											} else if (shopCheckList.get(i)) {
												shopCheckList.remove(i);
												i = 0;
											} else {
												i++;
											}
										}				
									}
									// 购物车在别处增减了商品时,复选框状态集合按新数据重新初始化
									if (!ShopperCartsActivity.checkListFitsCart(checkList, cartsgoods)) {
										initMap();
										checkall.setChecked(false);
									}
									listViewAdapter.notifyDataSetChanged();
									// Groups must be expanded after each data change because group
									// clicks are consumed and cannot expand them.
									getAllExpandListView();
									getGoodsAllPrice();
									getGoodsAllNumber();
									// Recomputes cartsnumber and counts for the new data even when
									// initMap did not run, because checkShopGoodsState and
									// checkShopName compare against them.
									cartsnumber = 0;
									if(!counts.isEmpty()){
										counts.clear();
									}
									for (int i = 0; i < cartsgoods.size(); i++) {
										for (int j = 0; j < cartsgoods.get(i)
												.getCart().size(); j++) {
											cartsnumber+=cartsgoods.get(i).getCart().size();
										}
										counts.add(cartsgoods.get(i)
												.getCart().size());
									}
								}
							}	
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Runs on every successful response, including the login and empty-cart
						// cases, so the pull-to-refresh indicator always stops.
						lv.onRefreshComplete();
					}
				});
	}

	// 默认展开ExpandListView
	public void getAllExpandListView() {
		for (int i = 0; i < listViewAdapter.getGroupCount(); i++) {
			lv.getRefreshableView().expandGroup(i);
		}
	}

	private RequestParams getParams() {
		RequestParams params = new RequestParams();
		// The Cookie header is sent only when a non-empty session id was read from preferences.
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}

		return params;
	}
	/**
	 * 得到商品总数量
	 */
	public void getGoodsAllNumber(){
		allNumber = 0;
		if (!cartsgoods.isEmpty()) {
			for (int i = 0; i < cartsgoods.size(); i++) {
				for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
					// Adds item quantities, not item counts; two lines with quantities 2 and 3
					// give 5. The total is saved and broadcast only when the cart is non-empty.
					allNumber += cartsgoods.get(i).getCart().get(j).getQuantity();
				}
			}
			editor.putInt("goodsnumber", allNumber);
			editor.commit();
			Intent intent = new Intent("android.intent.shopper.number");
			intent.putExtra("number", allNumber);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

	/**
	 * 得到更新商品数量的请求参数
	 */
	private RequestParams getParamsNum(int number,int productId,String sku1,String sku2,String sku3) {
		RequestParams params = new RequestParams();
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		params.addBodyParameter("productId", String.valueOf(productId));
		// The new quantity is sent as "newNumber", with the product and its three sku values
		// identifying the cart line.
		params.addBodyParameter("newNumber", String.valueOf(number));
		params.addBodyParameter("sku1", sku1);
		params.addBodyParameter("sku2", sku2);
		params.addBodyParameter("sku3", sku3);
		return params;
	}

	public void updateGoodsNum(int num, int productId, String sku1,
			String sku2, String sku3) {
		updateNumRequest=httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cart/updateCartNum",
				getParamsNum(num, productId, sku1, sku2, sku3),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(
									getActivity(),
									getResources().getString(
											R.string.network_null));
						} else {
							CustomToast.show(
									getActivity(),
									getResources().getString(
											R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response is matched as an exact raw string, so any extra whitespace
						// or field order would fall through every branch silently.
						if (responseInfo.result.equals("{\"updateCartNum\":\"please-login\"}")) {
							startActivity(new Intent(getActivity(), LoginActivity.class));
						} else if (responseInfo.result
								.equals("{\"updateCartNum\":\"update-success\"}")) {
							// On success the cart is reloaded; since firstflag is already true,
							// the current selection is kept.
							loadCartDatas();
						}else if(responseInfo.result
								.equals("{\"updateCartNum\":\"stock-less\"}")){
							CustomToast.show(
									getActivity(),
									"库存不足");
						}
					}
				});
	}

	/**
	 * ==============================================================
	 * 
	 * 这部分是与服务器通信代码
	 * 
	 * ==============================================================
	 * 
	 */

	/**
	 * 进行增加数量的更新
	 */
	@Override
	public void getUpdate(int num, int productId, String sku1, String sku2,
			String sku3) {
		// Cleared so the reload after this update does not prune checked flags as if a delete had
		// happened.
		deleteflag = false;
		updateGoodsNum(num, productId, sku1, sku2, sku3);
	}

	/**
	 * 进行商品的删除工作
	 */
	public void deleteGoods() {

		deleteRequest =  httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cart/clearCartProduct",
				getdeleteNum(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						deleteflag = false;
						if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
							CustomToast.show(
									getActivity(),
									getResources().getString(
											R.string.network_null));
						} else {
							CustomToast.show(
									getActivity(),
									getResources().getString(
											R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result.equals("{\"clearCartProduct\":\"clear-success\"}")) {
							CustomToast.show(getActivity(),"删除成功");
							// Set before reloading so the reload removes the flags of the deleted,
							// checked items.
							deleteflag = true;
							loadCartDatas();
						} else if(responseInfo.result.equals("{\"clearCartProduct\":\"please-login\"}")){
							deleteflag = false;
							startActivity(new Intent(getActivity(), LoginActivity.class));
						} else {
							deleteflag = false;
							CustomToast.show(getActivity(), "删除失败");
						}
					}
				});
	}

	private RequestParams getdeleteNum() {
		// Collects the cartId of each checked item. Example: checked ids 3 and 7 make
		// HashMap.toString "{cartId=[3, 7]}", sent as "{cartId:[3, 7]}". An empty cart sends "{}".
		cartmap = new HashMap<String, String>();
		listCartId = new ArrayList<Integer>();
		RequestParams params = new RequestParams();
		if (!"".equals(sessionId) && sessionId != null) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		if (!cartsgoods.isEmpty()) {
			for (int i = 0; i < checkList.size(); i++) {
				for (int j = 0; j < checkList.get(i).size(); j++) {
					if (checkList.get(i).get(j)) {
						listCartId.add(cartsgoods.get(i).getCart().get(j).getCartId());
					}
				}
			}
			cartmap.put("cartId", listCartId.toString());
		}
		params.addBodyParameter("clearCart",
				cartmap.toString().replace("=", ":"));
		return params;
	}

	/*
	 * ==============================================================
	 * 实现ExpandlistView嵌套CheckBox选中状态
	 * ==============================================================
	 */
	@Override
	public void checkShopGoodsState(int groupPosition, int childPosition,
			boolean childCheck) {
		if (!checkList.isEmpty()) {
			// Applies the item's new state, then derives the shop box and the select-all box from
			// it.
			checkList.get(groupPosition).set(childPosition, childCheck);
			// 根据商品item状态来影响商铺item的状态
			if (childCheck) {
				// The shop box becomes checked only once every item in that shop is checked, that
				// is, when the checked count equals the shop's item count.
				if (counts.get(groupPosition) == getGroupCount(groupPosition)) {
					checkShopNameFlag[groupPosition] = false;
					shopCheckList.set(groupPosition, true);
				}
				// With all items checked, getCount equals cartsnumber (both weighted by group
				// size), so select-all is checked. allchecboxflag is cleared first.
				if (cartsnumber == getCount()) {
					allchecboxflag = false;
					checkall.setChecked(true);
				}
			} else {
				// Marking the shop and setting allchecboxflag before unchecking the boxes stops
				// the resulting callbacks from clearing the shop's and cart's other checked items.
				checkShopNameFlag[groupPosition] = true;
				shopCheckList.set(groupPosition, false);
				allchecboxflag = true;
				checkall.setChecked(false);
			}
			listViewAdapter.notifyDataSetChanged();
			getGoodsAllPrice();
		}
	}

	/**
	 * 实现商铺state与更新全局state
	 */
	@Override
	public void checkShopName(int groupPosition, boolean groupCheck) {
		if (!shopCheckList.isEmpty()) {
			// Checking a shop checks all its items and may complete select-all; unchecking may
			// clear its items, depending on checkShopNameFlag.
			shopCheckList.set(groupPosition, groupCheck);
			if (groupCheck) {
				checkShopNameFlag[groupPosition] = false;
				for (int i = 0; i < checkList.get(groupPosition).size(); i++) {
					checkList.get(groupPosition).set(i, true);
				}
				if (cartsnumber == getCount()) {
					allchecboxflag = false;
					checkall.setChecked(true);
				}
			} else {
				// 全局未选中
				allchecboxflag = true;
				checkall.setChecked(false);
				// A false marker means the user unchecked the shop itself, so all its items are
				// cleared; a true marker means an item uncheck caused this, and the other items
				// keep their state.
				if (!checkShopNameFlag[groupPosition]) {
					for (int i = 0; i < checkList.get(groupPosition).size(); i++) {
						checkList.get(groupPosition).set(i, false);
					}
				}
			}
			listViewAdapter.notifyDataSetChanged();
			getGoodsAllPrice();
		}
	}

	/**
	 * 判断所有购物车商品是否选中
	 * 
	 * @return
	 */
	private int getCount() {
		// Adds the group's size for each checked item, not 1. Example: a 3-item shop with 2
		// checked contributes 6. This matches the weighting of cartsnumber.
		int cartsgoodsnumber = 0;
		for (int i = 0; i < checkList.size(); i++) {
			for (int j = 0; j < checkList.get(i).size(); j++) {
				if (checkList.get(i).get(j)) {
					cartsgoodsnumber+=checkList.get(i).size();
				}
			}
		}
		return cartsgoodsnumber;
	}

	/**
	 * 得到该商铺中选中的商品数
	 * 
	 * @return
	 */
	private int getGroupCount(int groupPosition) {
		// Plain count of checked items in one shop, compared with counts for that shop.
		int groupgoodscount = 0;
		for (int i = 0; i < checkList.get(groupPosition).size(); i++) {
			if (checkList.get(groupPosition).get(i)) {
				groupgoodscount++;
			}
		}
		return groupgoodscount;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
		Bundle bundle = new Bundle();
		// Passes the identifiers the details screen needs; accessoryId is always put, as 0 when
		// the item has none.
		bundle.putInt("productId", cartsgoods.get(groupPosition).getCart().get(childPosition).getProductId());
		bundle.putInt("ptypeId", cartsgoods.get(groupPosition).getCart().get(childPosition).getPtypeId());
		bundle.putInt("clothingId", cartsgoods.get(groupPosition).getCart().get(childPosition).getClothingId());
		bundle.putString("productNo", cartsgoods.get(groupPosition).getCart().get(childPosition).getProductNo());
		if(cartsgoods.get(groupPosition).getCart().get(childPosition).getAccessoryId()!=0){
			bundle.putInt("accessoryId", cartsgoods.get(groupPosition).getCart().get(childPosition).getAccessoryId());
		}else{
			bundle.putInt("accessoryId", 0);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Returning false leaves the click unconsumed by this listener.
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still in flight so its callback does not update views of a destroyed
		// fragment.
		if (cartRequest!=null) {
			cartRequest.cancel();
			cartRequest = null;
		}
		if(updateNumRequest!=null){
			updateNumRequest.cancel();
			updateNumRequest = null;
		}
		if(deleteRequest!=null){
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}
}
