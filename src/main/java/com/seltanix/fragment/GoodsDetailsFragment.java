/*
 * Shows one product's details: the ids come from a "url" argument or from separate extras, then a
 * GET request returns product JSON that fills an image pager, a four-row list with header and
 * footer, and a bottom popup for choosing color, size, length, weight and quantity. Each attribute
 * choice, and each group with a single option, can trigger a price query that rewrites both price
 * labels. Popup buttons check that every visible group has a choice, then post buy-now or
 * add-to-cart requests built from the same selection fields and the stored session id. The host
 * activity must implement OnCallback, because onAttach casts it and onCreateView calls it before
 * any request runs. The popup views are built in onCreateView before the details request is sent,
 * so the response callbacks can write into them.
 */
package com.seltanix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltanix.BaseApplication;
import com.seltanix.activity.LoginActivity;
import com.seltanix.activity.OrderEnsureActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.PopupwindowColorAdapter;
import com.seltanix.adapter.PopupwindowLengthAdapter;
import com.seltanix.adapter.PopupwindowSizeAdapter;
import com.seltanix.adapter.PopupwindowWeightAdapter;
import com.seltanix.adapter.RecyclePagerAdapter;
import com.seltanix.bean.AddCartLogin;
import com.seltanix.bean.Goods;
import com.seltanix.bean.GoodsColor;
import com.seltanix.bean.GoodsLength;
import com.seltanix.bean.GoodsSize;
import com.seltanix.bean.GoodsWeight;
import com.seltanix.context.XContext;
import com.seltanix.utils.JsonHelper;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.utils.SerializableMap;
import com.seltanix.view.CustomSwipeToRefresh;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for list rows, popup buttons and image pager page changes, so
 * onItemClick, onClick and onPageSelected below are all driven by views this fragment builds.
 */
public class GoodsDetailsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * Handles for the four kinds of request, kept only so onDestroy can cancel whichever are still
	 * running; each is overwritten when a new request of its kind starts.
	 */
	private HttpHandler<String> detailsRequest, buyNowRequest, addCartRequest, priceRequest;
	private ListView lv;

	private ImageView iView;

	private ImageView addImg;

	private ImageView reduceImg;

	private Button addBtn;

	private Button payBtn;
	
	private Button ensureaddBtn;
	private Button ensurepayBtn;
	
	private Button ensurereservationBtn;
	
	private TextView goodsPrice;

	private TextView numtv;

	private TextView goodsProductNo;

	private RelativeLayout reducelayout;

	private RelativeLayout addlayout;

	private CustomSwipeToRefresh swipeRefreshLayout;

	private GridView colorGridview;
	private GridView sizeGridview;
	private GridView lengthGridview;
	private GridView weigthGridview;
	private TextView cTextView; 
	private TextView sTextView; 
	
	private TextView lTextView; 
	
	private TextView wTextView; 
	
	private LinearLayout clayout;
	private LinearLayout slayout;
	private LinearLayout llayout;
	
	private LinearLayout wlayout;
	

	/**
	 * Product identifiers filled in onCreateView and sent back in every request; 0 is what they
	 * hold when no value was supplied.
	 */
	private int productId = 0;
	private int ptypeId = 0;
	private int clothingId = 0;
	private String productNo = null;
	/**
	 * Stays 0 when no accessory id was supplied; 0 selects the first request branch in initData
	 * and leaves accessoryId out of the purchase and cart bodies.
	 */
	private int acceId = 0;
	private SimpleAdapter adapter;
	/**
	 * Row maps for the SimpleAdapter, keyed "shopping" for the row text and "img" for the row
	 * icon.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	private PopupWindow pwindow;
	/**
	 * Null until a details response parses; getParams, getCartParams and several grid click
	 * handlers read goods.getDetail(), so they rely on a response having arrived.
	 */
	private Goods goods;
	/**
	 * c, s, l and w hold the chosen color, size, length and weight names; an empty string means
	 * nothing is chosen, and onClick blocks a purchase while a visible group still has "".
	 */
	private String c = "";
	private String s = "";
	
	private String l = "";
	private String w = "";
	
	/**
	 * Set in onAttach from the host activity and used to report collection, experience type, popup
	 * creation and cart quantity.
	 */
	public OnCallback callback;
	/**
	 * Image paths shared by the pager adapter, the dot row and onPageSelected, which takes
	 * positions modulo its size.
	 */
	private List<String> imgList = new ArrayList<>();
	/**
	 * These lists are the same instances the popup adapters wrap, so the response code clears and
	 * refills them in place rather than assigning new lists.
	 */
	private List<GoodsColor> listColor = new ArrayList<>();
	private List<GoodsSize> listSize = new ArrayList<>();
	
	private List<GoodsLength> listLength = new ArrayList<>();
	private List<GoodsWeight> listWeigth = new ArrayList<>();
	private Bundle bundle;

	private PopupwindowColorAdapter colorAdapter;
	private PopupwindowSizeAdapter sizeAdapter;
	
	private PopupwindowLengthAdapter lenghtAdapter;
	private PopupwindowWeightAdapter weightAdapter;
	/**
	 * Maps built from the "attrKey" and "detail" JSON strings and passed on when rows 2 to 4 are
	 * tapped.
	 */
	private Map<String, Object> mapkey;
	private Map<String, Object> mapvalue;
	/**
	 * Non-null only when the arguments carried a non-empty "url"; in that case initData requests
	 * this string directly.
	 */
	private String url = null;
	private PullToRefreshViewPager viewFlow;
	// 小圆点
	private LinearLayout redlayout;
	private TextView pricetv;
	/**
	 * One dot view per image, created in getHeadView and recoloured by setCurrentDot.
	 */
	List<TextView> points;
	private TextView detailstv;
	private TextView senTv;
	// 小圆点宽高
	LinearLayout.LayoutParams params;
	// 购买数量
	private int number = 1;
	/**
	 * Refreshed in onResume; when non-null it is sent as a JSESSIONID cookie on purchase and cart
	 * requests.
	 */
	private String sessionId = null;
	private LoadingDialog dialog;
	// 生命周期方法

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog is shown here before any view exists; it is dismissed by the details
		// request callbacks on success or failure.
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		httpUtils = new HttpUtils();
		dialog = new LoadingDialog(getActivity(), R.style.progress_dialog,"加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the root of fragment_details are not
		// applied from a container.
		View view = inflater.inflate(R.layout.fragment_details, null);
		Bundle bundle = getArguments();

		// A non-empty "url" argument wins over the separate extras; the ids are read from its
		// pieces by position only, and key names are ignored.
		if (!"".equals(bundle.getString("url", ""))) {
			url = bundle.getString("url");
			// Splitting on "&" then "=" takes the value after the first "="; with five pieces the
			// third is the accessory id, e.g. "a=12&b=5&c=2&d=7&e=AB1" gives productId 12, ptypeId
			// 5, acceId 2, clothingId 7, productNo "AB1". A non-numeric value or a piece without
			// "=" throws.
			String[] urlParams = url.split("&");
			if(urlParams.length == 5){
				productId = Integer.parseInt(urlParams[0].split("=")[1]);
				ptypeId = Integer.parseInt(urlParams[1].split("=")[1]);
				acceId = Integer.parseInt(urlParams[2].split("=")[1]);
				clothingId = Integer.parseInt(urlParams[3].split("=")[1]);
				productNo = urlParams[4].split("=")[1];
			}else{
				// With any other piece count the first four are read as productId, ptypeId,
				// clothingId and productNo, and acceId stays 0; fewer than four pieces throw.
				productId = Integer.parseInt(urlParams[0].split("=")[1]);
				ptypeId = Integer.parseInt(urlParams[1].split("=")[1]);
				clothingId = Integer.parseInt(urlParams[2].split("=")[1]);
				productNo = urlParams[3].split("=")[1];
			}
		} else {
			// Missing int extras come back as 0, which sends the request down the first or second
			// branch of initData depending on accessoryId.
			productId = bundle.getInt("productId");
			ptypeId = bundle.getInt("ptypeId");
			clothingId = bundle.getInt("clothingId");
			productNo = bundle.getString("productNo");
			acceId = bundle.getInt("accessoryId");
		}
		// 调用收藏
		callback.collectcallback(productId);

		// The collection callback above runs before any view lookup, so the host activity must
		// already be attached and implement OnCallback.
		lv = (ListView) view.findViewById(R.id.shopping_details_list);
		swipeRefreshLayout = (CustomSwipeToRefresh) view
				.findViewById(R.id.goods_details_layout);
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		swipeRefreshLayout.setProgressViewEndTarget(true, 400);
		// Pull-to-refresh here does not reload anything; it only hides the spinner again after
		// 3000 ms.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		// The list rows are built before the adapter so it sees all four maps.
		getData();
		// The adapter is not attached yet; initData attaches it only after adding the header and
		// footer, which ListView requires before setAdapter on older platform versions.
		adapter = new SimpleAdapter(getActivity(), list,
				R.layout.item_simpadapter, new String[] { "shopping", "img" },
				new int[] { R.id.simpadaper_textView, R.id.simpadapter_img });

		lv.setOnItemClickListener(this);

		// Built before initData so that goodsPrice, payBtn, the attribute layouts and the grid
		// adapters exist when the response callback writes to them.
		getPopupWindow();

		initData();
		return view;
	}

	/**
	 * Chooses one of three GET requests: no accessory id and no url, an accessory id without url,
	 * or the url itself; each success callback fills the same views but shows a different set of
	 * attribute groups.
	 */
	private void initData() {

		// First branch: only the color and size groups can appear.
		if (acceId == 0 && url == null) {

			detailsRequest = httpUtils.send(HttpRequest.HttpMethod.GET, XContext
					.getWomenDressDetails(productId, ptypeId, clothingId,
							productNo), new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					// Failure picks between two messages depending on whether any network is
					// available, then closes the loading dialog so the screen is not left blocked.
					if (!NetWorkUtils
							.isNetworkAvailable(getActivity())) {
						CustomToast.show(getActivity(), getResources()
								.getString(R.string.network_null));
					} else {
						CustomToast.show(getActivity(), getResources()
								.getString(R.string.network_out_of_date));

					}
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jsonObject;
					try {
						// The body is parsed twice: org.json for has() checks and the two
						// attribute maps, fastjson for the typed Goods object.
						jsonObject = new JSONObject(responseInfo.result);
						mapkey = JsonHelper.getMapForJson(jsonObject.getString(
								"attrKey").toString());
						mapvalue = JsonHelper.getMapForJson(jsonObject
								.getString("detail").toString());

						goods = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result,
								Goods.class);

						if (goods != null) {
							// Cleared first so a repeated response does not append a second copy
							// of the images.
							if (imgList.isEmpty()) {
							} else {
								imgList.clear();
							}
							// Each of the five sub-image paths is added only if non-empty, in
							// order, with "60x60" replaced by "60x60a"; e.g. "p/x_60x60.jpg"
							// becomes "p/x_60x60a.jpg".
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageOne())) {
								imgList.add(goods.getDetail().getSubImageOne()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageTwo())) {
								imgList.add(goods.getDetail().getSubImageTwo()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageThree())) {
								imgList.add(goods.getDetail()
										.getSubImageThree()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageFour())) {
								imgList.add(goods.getDetail().getSubImageFour()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageFive())) {
								imgList.add(goods.getDetail().getSubImageFive()
										.replace("60x60", "60x60a"));
							}
							// A fixed fallback path keeps the pager and dot row from being empty
							// and keeps the modulo in onPageSelected from dividing by zero.
							if (imgList.isEmpty()) {
								imgList.add("upload/clothes/1219111111/1219111111_01_790x950.jpg");
							}
							// getHeadView builds one dot per imgList entry, so it must run after
							// imgList is filled; header and footer are added before setAdapter.
							lv.addHeaderView(getHeadView(), null, true);
							lv.addFooterView(getFooterView(), null, true);
							lv.setAdapter(adapter);
							 viewFlow.getRefreshableView().setAdapter(new RecyclePagerAdapter(imgList,
							 bitmapUtils,getActivity()));
							detailstv.setText(goods.getDetail().getProductName());
							senTv.setText(goods.getDetail().getProductFocus());
							// 没加颜色尺码时展示产品原价格
							goodsPrice.setText("￥"
									+ String.format("%.2f", goods.getDetail()
											.getPrice()));
							// Both labels first show the base price; queryPrice replaces it once a
							// full attribute combination is known.
							pricetv.setText("￥"
									+ String.format("%.2f", goods.getDetail()
											.getPrice()));

							// 判断是否为预约体验商品
							callback.callbackdivisionorder(goods
									.getExperience());
							// onClick compares the pay button text with these two labels to decide
							// between a reservation and a normal purchase, so the strings must
							// stay identical to those checks.
							if (goods.getExperience() == 1) {
								payBtn.setText("预约体验");
							} else {
								payBtn.setText("立即购买");
							}
							// Length and weight never apply in this branch, so their groups are
							// hidden outright.
							llayout.setVisibility(View.GONE);
							wlayout.setVisibility(View.GONE);
							// 颜色
							if (jsonObject.has("color")) {

								// The color group is hidden when the list is empty or holds a null
								// element; otherwise its key becomes the label, e.g. key "Color"
								// shows "Color:".
								List<GoodsColor> color = goods.getColor()
										.getValue();
								if (color.contains(null)) {
									clayout.setVisibility(View.GONE);
								} else if (color.isEmpty()) {
									clayout.setVisibility(View.GONE);
								} else {

									clayout.setVisibility(View.VISIBLE);
									cTextView.setText(goods.getColor().getKey()
											+ ":");
									// Refilled in place because colorAdapter wraps this exact list
									// instance.
									if (listColor.isEmpty()) {
									} else {
										listColor.clear();
									}
									listColor.addAll(color);
									// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
									if (listColor.size() == 1) {
										// With exactly one color it is selected automatically and
										// highlighted at index 0, so no tap is needed to satisfy
										// the purchase check.
										c = listColor.get(0).getColorName();
										colorAdapter.setSelectedItem(0);
										colorAdapter.notifyDataSetChanged();
									}

									// One or two colors use 2 columns and three or more use 4;
									// e.g. 3 colors give 4 columns.
									if (color.size() <= 2) {
										colorGridview.setNumColumns(2);
									} else {
										colorGridview.setNumColumns(4);
									}
								}
							} else {
								clayout.setVisibility(View.GONE);
							}
							// 尺寸
							if (jsonObject.has("size")) {

								// Same rules as color, except that a group of one or two sizes
								// uses a single column.
								List<GoodsSize> size = goods.getSize().getValue();
								if (size.contains(null)) {
									slayout.setVisibility(View.GONE);
								} else if (size.isEmpty()) {
									slayout.setVisibility(View.GONE);
								} else {
									slayout.setVisibility(View.VISIBLE);
									sTextView.setText(goods.getSize().getKey()
											+ ":");
									if (listSize.isEmpty()) {
									} else {
										listSize.clear();
									}
									// Refilled in place because sizeAdapter wraps this list.
									listSize.addAll(size);
									// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
									if (listSize.size() == 1) {
										s = listSize.get(0).getSizeName();
										sizeAdapter.setSelectedItem(0);
										sizeAdapter.notifyDataSetChanged();
									}

									// E.g. 2 sizes give 1 column, 5 sizes give 4.
									if (size.size() <= 2) {
										sizeGridview.setNumColumns(1);
									} else {
										sizeGridview.setNumColumns(4);
									}
								}
							} else {
								slayout.setVisibility(View.GONE);
							}
							//有颜色尺码类型时发送请求
							if("".equals(s) || "".equals(c)){
								
							}else{
								// Reached only when both color and size were preselected above,
								// i.e. each had exactly one option; the size goes in sku1 and the
								// color in sku2, matching the cart and purchase bodies.
								queryPrice(s, c, "");
							}
							// The product number label and popup thumbnail are set whatever groups
							// were shown.
							goodsProductNo.setText("商品编号："
									+ goods.getDetail().getProductNo());
							// The thumbnail uses the first sub-image with the same "60x60"
							// rewrite, prefixed by the fixed host address.
							if (!TextUtils.isEmpty(goods.getDetail().getSubImageOne())) {
								bitmapUtils.display(iView, "http://www.shop.example/"
										+ goods.getDetail().getSubImageOne()
												.replace("60x60", "60x60a"));
							}
						}
					} catch (JSONException e) {
						// A JSON error is only logged; the dialog is still dismissed below,
						// leaving whatever views were already filled.
						e.printStackTrace();
					}
					// Closing the dialog here covers both a full parse and an early JSON error.
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}

				}
			});
		} 
        else if (url == null && acceId != 0) {
			// Second branch: the accessory id is added to the request, and the groups shown depend
			// on acceId and then on the detail's jewelryId.
			detailsRequest = httpUtils.send(HttpRequest.HttpMethod.GET, XContext
					.getWomenDressDetails(productId, ptypeId, clothingId,
							productNo, acceId), new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					if (!NetWorkUtils
							.isNetworkAvailable(getActivity())) {
						CustomToast.show(getActivity(), getResources()
								.getString(R.string.network_null));
					} else {
						CustomToast.show(getActivity(), getResources()
								.getString(R.string.network_out_of_date));

					}
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jsonObject;
					try {
						// Parsing, image list, header, footer, labels and button text follow the
						// first branch exactly.
						jsonObject = new JSONObject(responseInfo.result);
						mapkey = JsonHelper.getMapForJson(jsonObject.getString(
								"attrKey").toString());
						mapvalue = JsonHelper.getMapForJson(jsonObject
								.getString("detail").toString());

						goods = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result,
								Goods.class);

						if (goods != null) {
							if (imgList.isEmpty()) {
							} else {
								imgList.clear();
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageOne())) {
								imgList.add(goods.getDetail().getSubImageOne()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageTwo())) {
								imgList.add(goods.getDetail().getSubImageTwo()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageThree())) {
								imgList.add(goods.getDetail()
										.getSubImageThree()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageFour())) {
								imgList.add(goods.getDetail().getSubImageFour()
										.replace("60x60", "60x60a"));
							}
							if (!TextUtils.isEmpty(goods.getDetail()
									.getSubImageFive())) {
								imgList.add(goods.getDetail().getSubImageFive()
										.replace("60x60", "60x60a"));
							}
							if (imgList.isEmpty()) {
								imgList.add("upload/clothes/1219111111/1219111111_01_790x950.jpg");
							}
							lv.addHeaderView(getHeadView(), null, true);
							lv.addFooterView(getFooterView(), null, true);
							lv.setAdapter(adapter);
							 viewFlow.getRefreshableView().setAdapter(new RecyclePagerAdapter(imgList,
							 bitmapUtils,getActivity()));
							detailstv.setText(goods.getDetail().getProductName());
							senTv.setText(goods.getDetail().getProductFocus());
							// 没加颜色尺码时展示产品原价格
							goodsPrice.setText("￥"
									+ String.format("%.2f", goods.getDetail()
											.getPrice()));
							pricetv.setText("￥"
									+ String.format("%.2f", goods.getDetail()
											.getPrice()));
							// 判断是否为预约体验商品
							callback.callbackdivisionorder(goods
									.getExperience());
							if (goods.getExperience() == 1) {
								payBtn.setText("预约体验");
							} else {
								payBtn.setText("立即购买");
							}
							// acceId 2 shows only color; size, length and weight are hidden.
							if(acceId == 2){
								slayout.setVisibility(View.GONE);
								llayout.setVisibility(View.GONE);
								wlayout.setVisibility(View.GONE);
								// 颜色
								if (jsonObject.has("color")) {

									List<GoodsColor> colorList = goods.getColor()
											.getValue();
									if (colorList.contains(null)) {
										clayout.setVisibility(View.GONE);
									} else if (colorList.isEmpty()) {
										clayout.setVisibility(View.GONE);
									} else {

										clayout.setVisibility(View.VISIBLE);
										cTextView.setText(goods.getColor().getKey()
												+ ":");
										if (listColor.isEmpty()) {
										} else {
											listColor.clear();
										}
										listColor.addAll(colorList);
										// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
										if (listColor.size() == 1) {
											c = listColor.get(0).getColorName();
											colorAdapter.setSelectedItem(0);
											colorAdapter.notifyDataSetChanged();
										}

										if (colorList.size() <= 2) {
											colorGridview.setNumColumns(2);
										} else {
											colorGridview.setNumColumns(4);
										}
									}
								} else {
									clayout.setVisibility(View.GONE);
								}
								// With a single preselected color the price is queried with empty
								// sku1 and sku3, the same layout getCartParams uses for acceId 2.
								if(!"".equals(c)){
									queryPrice("", c, "");
								}
							}else if(acceId == 1){
								// acceId 1 splits on jewelryId: 4 shows length, size and weight, 6
								// shows color, size and length; any other jewelryId sets no group
								// visibility here.
								if (goods.getDetail().getJewelryId()==4) {
									clayout.setVisibility(View.GONE);
									// 长度
									if (jsonObject.has("length")) {
										
										// Length follows the same null, empty, single-option and
										// column rules as color.
										List<GoodsLength> length = goods.getLength()
												.getValue();
										if (length.contains(null)) {
											llayout.setVisibility(View.GONE);
										} else if (length.isEmpty()) {
											llayout.setVisibility(View.GONE);
										}else {
											
											llayout.setVisibility(View.VISIBLE);
											lTextView.setText(goods.getLength().getKey()
													+ ":");
											if (listLength.isEmpty()) {
											} else {
												listLength.clear();
											}
											listLength.addAll(length);
											// A single length is selected automatically and
											// highlighted.
											if (listLength.size() == 1) {
												l = listLength.get(0).getLengthName();
												lenghtAdapter.setSelectedItem(0);
												lenghtAdapter.notifyDataSetChanged();
											}
											// One or two lengths use 2 columns, more use 4.
											if(length.size() <= 2){									
												lengthGridview.setNumColumns(2);
											}else{
												lengthGridview.setNumColumns(4);
											}
										}
									} else {
										llayout.setVisibility(View.GONE);
									}
									// 尺寸
									if (jsonObject.has("size")) {
										
										// Sizes here also drop to a single column when there are
										// at most two.
										List<GoodsSize> listsize = goods.getSize().getValue();
										if (listsize.contains(null)) {
											slayout.setVisibility(View.GONE);
										} else if (listsize.isEmpty()) {
											slayout.setVisibility(View.GONE);
										} else {
											slayout.setVisibility(View.VISIBLE);
											sTextView.setText(goods.getSize().getKey()
													+ ":");
											if (listSize.isEmpty()) {
											} else {
												listSize.clear();
											}
											listSize.addAll(listsize);
											// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
											if (listSize.size() == 1) {
												s = listSize.get(0).getSizeName();
												sizeAdapter.setSelectedItem(0);
												sizeAdapter.notifyDataSetChanged();
											}
											if(listsize.size() <= 2){									
												sizeGridview.setNumColumns(1);
											}else{
												sizeGridview.setNumColumns(4);
											}
										}
									} else {
										slayout.setVisibility(View.GONE);
									}
									// 重量
									if (jsonObject.has("weight")) {
										// Weight follows the same rules and is the second price
										// attribute for jewelryId 4.
										List<GoodsWeight> weight = goods.getWeight().getValue();
										if (weight.contains(null)) {
											wlayout.setVisibility(View.GONE);
										} else if (weight.isEmpty()) {
											wlayout.setVisibility(View.GONE);
										}else {
											
											wlayout.setVisibility(View.VISIBLE);
											wTextView.setText(goods.getWeight().getKey()
													+ ":");
											if (listWeigth.isEmpty()) {
											} else {
												listWeigth.clear();
											}
											listWeigth.addAll(weight);
											
											if (listWeigth.size() == 1) {
												w = listWeigth.get(0).getWeightName();
												weightAdapter.setSelectedItem(0);
												weightAdapter.notifyDataSetChanged();
											}
											if(weight.size() <= 2){									
												weigthGridview.setNumColumns(2);
											}else{
												weigthGridview.setNumColumns(4);
											}
										}
									} else {
										
										wlayout.setVisibility(View.GONE);
									}
									
									// The price query needs all three values preselected and sends
									// length, weight, size as sku1 to sku3, the same order the
									// cart and purchase bodies use for jewelryId 4.
									if ("".equals(l) || "".equals(w) || "".equals(s)){
									} else {
										queryPrice(l, w, s);
									}
								}else if (goods.getDetail().getJewelryId()==6){
									// jewelryId 6 hides weight and uses color, size and length
									// instead.
									wlayout.setVisibility(View.GONE);
									// 颜色
									if (jsonObject.has("color")) {
										
										// The color group is hidden for an empty list or one
										// holding null.
										List<GoodsColor> color = goods.getColor().getValue();
										if (color.contains(null)) {
											clayout.setVisibility(View.GONE);
										} else if (color.contains(null)) {
											clayout.setVisibility(View.GONE);
										} else if (color.isEmpty()) {
											clayout.setVisibility(View.GONE);
										} else {
											
											clayout.setVisibility(View.VISIBLE);
											cTextView.setText(goods.getColor().getKey()
													+ ":");
											if (listColor.isEmpty()) {
											} else {
												listColor.clear();
											}
											// Refilled in place for colorAdapter; a single color
											// is preselected below.
											listColor.addAll(color);
											
											// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
											if (listColor.size() == 1) {
												c = listColor.get(0).getColorName();
												colorAdapter.setSelectedItem(0);
												colorAdapter.notifyDataSetChanged();
											}
											if(color.size() <= 2){									
												colorGridview.setNumColumns(2);
											}else{
												colorGridview.setNumColumns(4);
											}
										}
									} else {
										clayout.setVisibility(View.GONE);
									}
									// 尺寸
									if (jsonObject.has("size")) {
										
										// Size uses the same single-column rule for two or fewer
										// options.
										List<GoodsSize> size = goods.getSize().getValue();
										if (size.contains(null)) {
											slayout.setVisibility(View.GONE);
										} else if (size.isEmpty()) {
											slayout.setVisibility(View.GONE);
										} else {
											slayout.setVisibility(View.VISIBLE);
											sTextView.setText(goods.getSize().getKey()
													+ ":");
											if (listSize.isEmpty()) {
											} else {
												listSize.clear();
											}
											listSize.addAll(size);
											// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
											if (listSize.size() == 1) {
												s = listSize.get(0).getSizeName();
												sizeAdapter.setSelectedItem(0);
												sizeAdapter.notifyDataSetChanged();
											}
											if(size.size() <= 2){									
												sizeGridview.setNumColumns(1);
											}else{
												sizeGridview.setNumColumns(4);
											}
										}
									} else {
										slayout.setVisibility(View.GONE);
									}
									// 长度
									if (jsonObject.has("length")) {
										
										// Length again uses 2 columns up to two options and 4
										// beyond.
										List<GoodsLength> goodsLength = goods.getLength().getValue();
										if (goodsLength.contains(null)) {
											llayout.setVisibility(View.GONE);
										} else if (goodsLength.isEmpty()) {
											llayout.setVisibility(View.GONE);
										}else {
											
											llayout.setVisibility(View.VISIBLE);
											lTextView.setText(goods.getLength().getKey()
													+ ":");
											if (listLength.isEmpty()) {
											} else {
												listLength.clear();
											}
											listLength.addAll(goodsLength);
											if (listLength.size() == 1) {
												l = listLength.get(0).getLengthName();
												lenghtAdapter.setSelectedItem(0);
												lenghtAdapter.notifyDataSetChanged();
											}
											if(goodsLength.size() <= 2){									
												lengthGridview.setNumColumns(2);
											}else{
												lengthGridview.setNumColumns(4);
											}
										}
									} else {
										llayout.setVisibility(View.GONE);
									}
									if ("".equals(l) || "".equals(c) || "".equals(s)){
									} else {
										// Reached only when length, color and size were all
										// preselected; order matches the jewelryId 6 bodies:
										// length, color, size.
										queryPrice(l, c, s);
									}
								}
							}
							// As in the other branches, these run for every acceId and jewelryId
							// combination.
							goodsProductNo.setText("商品编号："
									+ goods.getDetail().getProductNo());
							if (!TextUtils.isEmpty(goods.getDetail().getSubImageOne())) {
								bitmapUtils.display(iView, "http://www.shop.example/"
										+ goods.getDetail().getSubImageOne()
												.replace("60x60", "60x60a"));
							}
						}
					} catch (JSONException e) {
						// Errors are logged and the dialog closed, as in the first branch.
						e.printStackTrace();
					}
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}

				}
			});
		} else if (url != null) {

			// Third branch: the url argument itself is requested, and the groups are chosen from
			// ptypeId and then from the response's own accessoryId and jewelryId rather than
			// acceId.
			detailsRequest = httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							if (!NetWorkUtils
									.isNetworkAvailable(getActivity())) {
								CustomToast.show(getActivity(), getResources()
										.getString(R.string.network_null));
							} else {
								CustomToast.show(getActivity(), getResources()
										.getString(R.string.network_out_of_date));

							}
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject jsonObject;
							try {
								// Parsing and view filling up to the pay button text match the
								// other two branches.
								jsonObject = new JSONObject(responseInfo.result);
								mapkey = JsonHelper.getMapForJson(jsonObject
										.getString("attrKey").toString());
								mapvalue = JsonHelper.getMapForJson(jsonObject
										.getString("detail").toString());

								goods = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result,
										Goods.class);

								if (goods != null) {
									if (imgList.isEmpty()) {
									} else {
										imgList.clear();
									}
									if (!TextUtils.isEmpty(goods.getDetail()
											.getSubImageOne())) {
										imgList.add(goods.getDetail()
												.getSubImageOne()
												.replace("60x60", "60x60a"));
									}
									if (!TextUtils.isEmpty(goods.getDetail()
											.getSubImageTwo())) {
										imgList.add(goods.getDetail()
												.getSubImageTwo()
												.replace("60x60", "60x60a"));
									}
									if (!TextUtils.isEmpty(goods.getDetail()
											.getSubImageThree())) {
										imgList.add(goods.getDetail()
												.getSubImageThree()
												.replace("60x60", "60x60a"));
									}
									if (!TextUtils.isEmpty(goods.getDetail()
											.getSubImageFour())) {
										imgList.add(goods.getDetail()
												.getSubImageFour()
												.replace("60x60", "60x60a"));
									}
									if (!TextUtils.isEmpty(goods.getDetail()
											.getSubImageFive())) {
										imgList.add(goods.getDetail()
												.getSubImageFive()
												.replace("60x60", "60x60a"));
									}
									if (imgList.isEmpty()) {
										imgList.add("upload/clothes/1219111111/1219111111_01_790x950.jpg");
									}
									lv.addHeaderView(getHeadView(), null, true);
									lv.addFooterView(getFooterView(), null,
											true);
									lv.setAdapter(adapter);
									viewFlow.getRefreshableView().setAdapter(new RecyclePagerAdapter(imgList,
											 bitmapUtils,getActivity()));
									detailstv.setText(goods.getDetail()
											.getProductName());
									senTv.setText(goods.getDetail()
											.getProductFocus());
									// 没加颜色尺码时展示产品原价格
									goodsPrice.setText("￥"
											+ String.format("%.2f", goods
													.getDetail().getPrice()));
									pricetv.setText("￥"
											+ String.format("%.2f", goods
													.getDetail().getPrice()));
									// 判断是否为预约体验商品
									callback.callbackdivisionorder(goods
											.getExperience());
									if (goods.getExperience() == 1) {
										payBtn.setText("预约体验");
									} else {
										payBtn.setText("立即购买");
									}

									// ptypeId 2, 3 or 4 behave like the first branch: color and
									// size only.
									if (ptypeId == 2 || ptypeId == 3
											|| ptypeId == 4) {
										llayout.setVisibility(View.GONE);
										wlayout.setVisibility(View.GONE);
										// 颜色
										if (jsonObject.has("color")) {
											
											// Empty or null-containing lists hide the color group.
											List<GoodsColor> color = goods.getColor().getValue();
											if (color.contains(null)) {
												clayout.setVisibility(View.GONE);
											} else if (color.isEmpty()) {
												clayout.setVisibility(View.GONE);
											} else {
												clayout.setVisibility(View.VISIBLE);
												cTextView.setText(goods.getColor().getKey()
														+ ":");
												if (listColor.isEmpty()) {
												} else {
													listColor.clear();
												}
												listColor.addAll(color);
												// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
												if (listColor.size() == 1) {
													c = listColor.get(0)
															.getColorName();
													colorAdapter.setSelectedItem(0);
													colorAdapter.notifyDataSetChanged();
												}

												if(color.size() <= 2){									
													colorGridview.setNumColumns(2);
												}else{
													colorGridview.setNumColumns(4);
												}
											}
										} else {
											clayout.setVisibility(View.GONE);
										}
										// 尺寸
										if (jsonObject.has("size")) {
											
											// Size columns drop to 1 for two or fewer options.
											List<GoodsSize> size = goods.getSize().getValue();
											if (size.contains(null)) {
												slayout.setVisibility(View.GONE);
											} else if (size.isEmpty()) {
												slayout.setVisibility(View.GONE);
											} else {
												slayout.setVisibility(View.VISIBLE);
												sTextView.setText(goods.getSize().getKey()
														+ ":");
												if (listSize.isEmpty()) {
												} else {
													listSize.clear();
												}
												listSize.addAll(size);
												// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
												if (listSize.size() == 1) {
													s = listSize.get(0)
															.getSizeName();
													sizeAdapter
															.setSelectedItem(0);
													sizeAdapter
															.notifyDataSetChanged();
												} 

												if(size.size() <= 2){									
													sizeGridview.setNumColumns(1);
												}else{
													sizeGridview.setNumColumns(4);
												}
											}
										} else {
											slayout.setVisibility(View.GONE);
										}
										if ("".equals(s) || "".equals(c)){
										} else {
											// Runs only when both size and color were preselected.
											queryPrice(s, c, "");

										}
									} else if (ptypeId == 5) {
										// For ptypeId 5 the accessory id from the response detail
										// decides the groups, not the acceId parsed from the url.
										if (goods.getDetail().getAccessoryId() == 1) {
											if (goods.getDetail()
													.getJewelryId() == 4) {
												// jewelryId 4 hides color and shows length, size and
												// weight.
												clayout.setVisibility(View.GONE);
												// 长度
												if (jsonObject.has("length")) {
													
													// Length follows the shared null, empty,
													// single-option and column rules.
													List<GoodsLength> goodsLength = goods.getLength().getValue();
													if (goodsLength.contains(null)) {
														llayout.setVisibility(View.GONE);
													} else if (goodsLength.isEmpty()) {
														llayout.setVisibility(View.GONE);
													}else {
														
														llayout.setVisibility(View.VISIBLE);
														lTextView.setText(goods.getLength().getKey()
																+ ":");
														if (listLength.isEmpty()) {
														} else {
															listLength.clear();
														}
														listLength.addAll(goodsLength);
														if (listLength.size() == 1) {
															l = listLength.get(0).getLengthName();
															lenghtAdapter.setSelectedItem(0);
															lenghtAdapter.notifyDataSetChanged();
														}
														if(goodsLength.size() <= 2){									
															lengthGridview.setNumColumns(2);
														}else{
															lengthGridview.setNumColumns(4);
														}
													}
												} else {
													llayout.setVisibility(View.GONE);
												}
												// 尺寸
												if (jsonObject.has("size")) {
													
													// Sizes here use 1 column for two or fewer options.
													List<GoodsSize> size = goods.getSize().getValue();
													if (size.contains(null)) {
														slayout.setVisibility(View.GONE);
													} else if (size.isEmpty()) {
														slayout.setVisibility(View.GONE);
													} else {
														slayout.setVisibility(View.VISIBLE);
														sTextView.setText(goods.getSize().getKey()
																+ ":");
														if (listSize.isEmpty()) {
														} else {
															listSize.clear();
														}
														listSize.addAll(size);
														// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
														if (listSize.size() == 1) {
															s = listSize.get(0)
																	.getSizeName();
															sizeAdapter
																	.setSelectedItem(0);
															sizeAdapter
																	.notifyDataSetChanged();
														} 

														if(size.size() <= 2){									
															sizeGridview.setNumColumns(1);
														}else{
															sizeGridview.setNumColumns(4);
														}
													}
												} else {
													slayout.setVisibility(View.GONE);
												}
												// 重量
												if (jsonObject.has("weight")) {
													
													// Weight groups up to two options use 2 columns.
													List<GoodsWeight> weight = goods.getWeight().getValue();
													if (weight.contains(null)) {
														wlayout.setVisibility(View.GONE);
													} else if (weight.isEmpty()) {
														wlayout.setVisibility(View.GONE);
													}else {
														
														wlayout.setVisibility(View.VISIBLE);
														wTextView.setText(goods.getWeight().getKey()
																+ ":");
														if (listWeigth.isEmpty()) {
														} else {
															listWeigth.clear();
														}
														listWeigth.addAll(weight);
														if (listWeigth.size() == 1) {
															w = listWeigth.get(0).getWeightName();
															weightAdapter.setSelectedItem(0);
															weightAdapter.notifyDataSetChanged();
														}
														if(weight.size() <= 2){									
															weigthGridview.setNumColumns(2);
														}else{
															weigthGridview.setNumColumns(4);
														}
													}
												} else {
													wlayout.setVisibility(View.GONE);
												}
												// Price is queried only with all three preselected,
												// in length, weight, size order.
												if ("".equals(l) || "".equals(w) || "".equals(s)){
												} else {
													queryPrice(l, w, s);
												}
											} else if (goods.getDetail()
													.getJewelryId() == 6) {
												// jewelryId 6 hides weight and shows color, size and
												// length.
												wlayout.setVisibility(View.GONE);
												// 颜色
												if (jsonObject.has("color")) {
													
													// Same color rules as elsewhere.
													List<GoodsColor> color = goods.getColor().getValue();
													if (color.contains(null)) {
														clayout.setVisibility(View.GONE);
													} else if (color.isEmpty()) {
														clayout.setVisibility(View.GONE);
													} else {
														clayout.setVisibility(View.VISIBLE);
														cTextView.setText(goods.getColor().getKey()
																+ ":");
														if (listColor.isEmpty()) {
														} else {
															listColor.clear();
														}
														listColor.addAll(color);
														
														// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
														if (listColor.size() == 1) {
															c = listColor.get(0)
																	.getColorName();
															colorAdapter.setSelectedItem(0);
															colorAdapter.notifyDataSetChanged();
														}

														if(color.size() <= 2){									
															colorGridview.setNumColumns(2);
														}else{
															colorGridview.setNumColumns(4);
														}
													}
												} else {
													clayout.setVisibility(View.GONE);
												}
												// 尺寸
												if (jsonObject.has("size")) {
													// Same size rules.
													List<GoodsSize> size = goods.getSize().getValue();
													if (size.contains(null)) {
														slayout.setVisibility(View.GONE);
													} else if (size.isEmpty()) {
														slayout.setVisibility(View.GONE);
													} else {
														slayout.setVisibility(View.VISIBLE);
														sTextView.setText(goods.getSize().getKey()
																+ ":");
														if (listSize.isEmpty()) {
														} else {
															listSize.clear();
														}
														listSize.addAll(size);
														// 判断集合里面的尺码是否为1，为1的话，就默认赋值到s变量
														if (listSize.size() == 1) {
															s = listSize.get(0)
																	.getSizeName();
															sizeAdapter
																	.setSelectedItem(0);
															sizeAdapter
																	.notifyDataSetChanged();
														}

														if(size.size() <= 2){									
															sizeGridview.setNumColumns(1);
														}else{
															sizeGridview.setNumColumns(4);
														}
													}
												} else {
													slayout.setVisibility(View.GONE);
												}
												// 长度
												if (jsonObject.has("length")) {
													
													// Same length rules.
													List<GoodsLength> length = goods.getLength().getValue();
													if (length.contains(null)) {
														llayout.setVisibility(View.GONE);
													} else if (length.isEmpty()) {
														llayout.setVisibility(View.GONE);
													}else {
														
														llayout.setVisibility(View.VISIBLE);
														lTextView.setText(goods.getLength().getKey()
																+ ":");
														if (listLength.isEmpty()) {
														} else {
															listLength.clear();
														}
														listLength.addAll(length);
														
														if (listLength.size() == 1) {
															l = listLength.get(0).getLengthName();
															lenghtAdapter.setSelectedItem(0);
															lenghtAdapter.notifyDataSetChanged();
														}
														if(length.size() <= 2){									
															lengthGridview.setNumColumns(2);
														}else{
															lengthGridview.setNumColumns(4);
														}
													}
												} else {
													llayout.setVisibility(View.GONE);
												}
												// Price query order for this case is length, color,
												// size.
												if ("".equals(l) || "".equals(c) || "".equals(s)){
												} else {
													queryPrice(l, c, s);
												}
											}
										} else if (goods.getDetail()
												.getAccessoryId() == 2) {
											// accessoryId 2 keeps only the color group.
											slayout.setVisibility(View.GONE);
											llayout.setVisibility(View.GONE);
											wlayout.setVisibility(View.GONE);
											if (jsonObject.has("color")) {
												List<GoodsColor> color = goods.getColor().getValue();
												if (color.contains(null)) {
													clayout.setVisibility(View.GONE);
												} else if (color.isEmpty()) {
													clayout.setVisibility(View.GONE);
												} else {
													clayout.setVisibility(View.VISIBLE);
													cTextView.setText(goods.getColor().getKey()
															+ ":");
													if (listColor.isEmpty()) {
													} else {
														listColor.clear();
													}
													listColor.addAll(color);
													// 判断集合里面的颜色是否为1，为1的话，就默认赋值到c变量
													if (listColor.size() == 1) {
														c = listColor.get(0)
																.getColorName();
														colorAdapter.setSelectedItem(0);
														colorAdapter.notifyDataSetChanged();
													} 
													if(color.size() <= 2){									
														colorGridview.setNumColumns(2);
													}else{
														colorGridview.setNumColumns(4);
													}
												}
											} else {
												clayout.setVisibility(View.GONE);
											}
											// A single preselected color is enough for the price
											// query.
											if (!"".equals(c)){
												queryPrice("", c, "");
											}
										}
									}
									// A ptypeId outside 2 to 5 shows no group from this branch but
									// still gets the product number and thumbnail.
									goodsProductNo.setText("商品编号："
											+ goods.getDetail().getProductNo());
									if (!TextUtils.isEmpty(goods.getDetail().getSubImageOne())) {
										bitmapUtils
												.display(iView, "http://www.shop.example/"
														+ goods.getDetail()
																.getSubImageOne()
																.replace("60x60",
																		"60x60a"));
									}
								}
							} catch (JSONException e) {
								// Parsing errors are logged, and the dialog is dismissed just
								// after.
								e.printStackTrace();
							}
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Always leaves exactly four rows; with the header at list position 0 they sit at positions 1
	 * to 4, which onItemClick relies on.
	 */
	private void getData() {
		if (list.isEmpty()) {
		} else {
			list.clear();
		}
		// Each row uses the same icon and differs only in its text.
		Map<String, Object> map = new HashMap<>();
		map.put("shopping", "颜色尺码");
		map.put("img", R.drawable.or);
		list.add(map);
		Map<String, Object> map1 = new HashMap<>();
		map1.put("shopping", "图文详情");
		map1.put("img", R.drawable.or);
		list.add(map1);
		Map<String, Object> map2 = new HashMap<>();
		map2.put("shopping", "商品参数");
		map2.put("img", R.drawable.or);
		list.add(map2);
		Map<String, Object> map3 = new HashMap<>();
		map3.put("shopping", "商品评价");
		map3.put("img", R.drawable.or);
		list.add(map3);
	}

	/*
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		// Cancelling every pending request keeps callbacks from touching views or getActivity()
		// after the fragment is gone; each handle is nulled so a second call skips it.
		super.onDestroy();
		if (detailsRequest != null) {
			detailsRequest.cancel();
			detailsRequest = null;
		}
		if (buyNowRequest != null) {
			buyNowRequest.cancel();
			buyNowRequest = null;
		}
		if (addCartRequest != null) {
			addCartRequest.cancel();
			addCartRequest = null;
		}
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	// 获得ListView 的头布局
	private View getHeadView() {
		// Assigns the header fields that the response callback writes to, so this must be called
		// before those writes.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_head, null);
		pricetv = (TextView) v.findViewById(R.id.shopping_price);
		detailstv = (TextView) v.findViewById(R.id.shopping_details_show);
		senTv = (TextView) v.findViewById(R.id.shopping_details_show_sen);
		viewFlow = (PullToRefreshViewPager) v
				.findViewById(R.id.shopping_details_ViewFlow);
		redlayout = (LinearLayout) v.findViewById(R.id.redLayout);
		// Page changes reach onPageSelected, which moves the highlighted dot.
		viewFlow.getRefreshableView().setOnPageChangeListener(this);
		// Only a pull at the first image is recognised, and onPullUpToRefresh stays empty.
		viewFlow.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 下拉图片时关闭页面
		viewFlow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
				// Pulling down past the first image closes the activity after a 500 ms delay, once
				// the refresh indicator is reset.
				viewFlow.postDelayed(new Runnable() {

					@Override
					public void run() {
						viewFlow.onRefreshComplete();
						getActivity().finish();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
			}

		});
		  
		// Dots are created from imgList as it is at this moment, so the count matches the pager
		// only because the response filled imgList first.
		points = new ArrayList<TextView>();
		// LinearLayout.LayoutParams take pixels: each dot is 25 by 25 px with 8 px on either side.
		params = new LinearLayout.LayoutParams(25, 25);

		params.leftMargin = 8;
		params.rightMargin = 8;

		for (int i = 0; i < imgList.size(); i++) {
			TextView tView = new TextView(getActivity());
			tView.setLayoutParams(params);

			// The first dot starts red because the pager opens on page 0.
			if (i == 0) {
				tView.setBackgroundResource(R.drawable.red);
			} else {
				tView.setBackgroundResource(R.drawable.gray);
			}
			tView.setGravity(Gravity.CENTER);
			points.add(tView);
			redlayout.addView(tView);
		}
		return v;
	}

	// 获得ListView 的Footer布局
	private View getFooterView() {
		View f = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_oneyuan_footer, null);
		// Runs xUtils view injection on this fragment against the footer view before it is
		// returned to the list.
		ViewUtils.inject(this, f);
		return f;
	}

	private void getPopupWindow() {
		// Builds the popup only when none exists; with an existing popup it just dismisses it and
		// keeps the old views.
		if (null != pwindow) {
			pwindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow() {

		// Every popup view the rest of the class uses is looked up here, so these fields stay null
		// until this method runs.
		View pwindow_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_color_size, null);
		numtv = (TextView) pwindow_view.findViewById(R.id.goods_num);
		clayout = (LinearLayout)pwindow_view.findViewById(R.id.goods_linear_color);
		slayout = (LinearLayout)pwindow_view.findViewById(R.id.goods_linear_size);
		llayout = (LinearLayout)pwindow_view.findViewById(R.id.goods_linear_length);
		wlayout = (LinearLayout)pwindow_view.findViewById(R.id.goods_linear_weight);
		sTextView = (TextView) pwindow_view.findViewById(R.id.size_gridView);
		cTextView = (TextView) pwindow_view.findViewById(R.id.color_gridView);
		lTextView = (TextView) pwindow_view.findViewById(R.id.length_gridView);
		wTextView = (TextView) pwindow_view.findViewById(R.id.weight_gridView);
		addBtn = (Button) pwindow_view.findViewById(R.id.goods_cart_add);
		payBtn = (Button) pwindow_view.findViewById(R.id.goods_cart_pay);
		ensureaddBtn = (Button) pwindow_view.findViewById(R.id.ensure_add_btn);
		ensurepayBtn = (Button) pwindow_view.findViewById(R.id.ensure_pay_btn);
		ensurereservationBtn = (Button) pwindow_view.findViewById(R.id.ensure_reservation_btn);
		iView = (ImageView) pwindow_view.findViewById(R.id.goods_image_name);
		addImg = (ImageView) pwindow_view.findViewById(R.id.goods_add);
		reduceImg = (ImageView) pwindow_view.findViewById(R.id.goods_reduce);
		reducelayout = (RelativeLayout) pwindow_view
				.findViewById(R.id.reduce_num);
		addlayout = (RelativeLayout) pwindow_view.findViewById(R.id.add_num);
		goodsPrice = (TextView) pwindow_view.findViewById(R.id.goods_price);
		colorGridview = (GridView) pwindow_view
				.findViewById(R.id.goods_color_list);
		sizeGridview = (GridView) pwindow_view
				.findViewById(R.id.goods_size_list);
		lengthGridview = (GridView) pwindow_view
				.findViewById(R.id.goods_length_list);
		weigthGridview = (GridView) pwindow_view
				.findViewById(R.id.goods_weight_list);

		// Quantity, add, pay and the three ensure buttons all route to onClick.
		reducelayout.setOnClickListener(this);
		addlayout.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		ensureaddBtn.setOnClickListener(this);
		ensurepayBtn.setOnClickListener(this);
		ensurereservationBtn.setOnClickListener(this);

		// A color tap stores its name, highlights it and re-queries the price with the sku order
		// used for the current ptypeId, acceId and jewelryId.
		colorGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes listColor directly, which holds because colorAdapter
						// wraps that same list.
						c = listColor.get(position).getColorName();
						colorAdapter.setSelectedItem(position);
						colorAdapter.notifyDataSetChanged();
						// ptypeId 5 with acceId 1 queries only for jewelryId 6, the case where
						// color takes part.
						if (ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
							queryPrice(s, c, "");
						}else if (ptypeId == 5) {
							if(acceId == 2){
								queryPrice("", c, "");
							}else if(acceId == 1){
								if(goods.getDetail().getJewelryId() == 6){
									queryPrice(l, c, s);
								}
							}
						}

					}
				});

		// The adapter wraps listColor, so refilling that list and calling notifyDataSetChanged is
		// enough to update the grid.
		colorAdapter = new PopupwindowColorAdapter(listColor, getActivity());
		colorGridview.setAdapter(colorAdapter);

		sizeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A size tap re-queries with size as sku1 for ptypeId 2 to 4, or as sku3 for
				// jewelry cases.
				s = listSize.get(position).getSizeName();
				sizeAdapter.setSelectedItem(position);
				sizeAdapter.notifyDataSetChanged();
				if (ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
					queryPrice(s, c, "");
				}else if (ptypeId == 5) {
					if(acceId == 1){
						if(goods.getDetail().getJewelryId() == 6){
							queryPrice(l, c, s);
						}else if(goods.getDetail().getJewelryId() == 4){
							queryPrice(l, w, s);
						}
					}
				}

			}
		});
		// sizeAdapter wraps listSize, refilled in place by the response code.
		sizeAdapter = new PopupwindowSizeAdapter(listSize, getActivity());
		sizeGridview.setAdapter(sizeAdapter);
		
		lengthGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Length only matters for ptypeId 5 with acceId 1, using the color or weight order
				// depending on jewelryId.
				l = listLength.get(position).getLengthName();
				lenghtAdapter.setSelectedItem(position);
				lenghtAdapter.notifyDataSetChanged();
				if (ptypeId == 5) {
					if(acceId == 1){
						if(goods.getDetail().getJewelryId() == 6){
							queryPrice(l, c, s);
						}else if(goods.getDetail().getJewelryId() == 4){
							queryPrice(l, w, s);
						}
					}
				}
			}
		});
		// lenghtAdapter wraps listLength.
		lenghtAdapter = new PopupwindowLengthAdapter(listLength, getActivity());
		lengthGridview.setAdapter(lenghtAdapter);
		weigthGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Weight only takes part in pricing for jewelryId 4.
				w = listWeigth.get(position).getWeightName();
				weightAdapter.setSelectedItem(position);
				weightAdapter.notifyDataSetChanged();	 
				if (ptypeId == 5) {
					if(acceId == 1 && goods.getDetail().getJewelryId()==4){
						queryPrice(l, w, s);
					}
				}
			}
		});
		// weightAdapter wraps listWeigth.
		weightAdapter = new PopupwindowWeightAdapter(listWeigth,getActivity());
		weigthGridview.setAdapter(weightAdapter);
		

		// The popup fills the width and two thirds of the display height, e.g. a 1920 px tall
		// display gives 1280 px.
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		pwindow = new PopupWindow(pwindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setHeight(display.getHeight() * 2 / 3);
		// A background drawable is set so outside touches can dismiss the popup on older platform
		// versions.
		pwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pwindow.setFocusable(true);
		pwindow.setOutsideTouchable(true);

		// 设置软键盘弹出不影响底部TextView的位置
		pwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 动画
		pwindow.setAnimationStyle(R.style.popupWindow_anim_style);
		// The dim applied in onItemClick (alpha 0.3) is restored to full opacity whenever the
		// popup closes.
		pwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		// Hands the popup and all five buttons to the host activity once they exist.
		callback.callwindow(pwindow, addBtn, payBtn,ensureaddBtn,ensurepayBtn,ensurereservationBtn);
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 设置小圆点
		position = position % imgList.size();
		// The position arrives reduced modulo imgList.size(), e.g. page 7 with 3 images gives dot
		// 1.
		setCurrentDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Every scroll state is ignored.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			break;
		}

	}

	/**
	 * 设置当前显示图片的小圆点
	 * 
	 * @param currentPosition
	 */
	private void setCurrentDot(int currentPosition) {
		// Loops over imgList.size() while indexing points, so it assumes one dot per image.
		for (int i = 0; i < imgList.size(); i++) {
			if (i == currentPosition) {
				points.get(i).setBackgroundResource(R.drawable.red);
			} else {
				points.get(i).setBackgroundResource(R.drawable.gray);
			}
		}
	}

	/**
	 * Implemented by the host activity: callback receives the quantity after a cart add,
	 * callbackdivisionorder receives the experience flag, collectcallback receives the product id,
	 * and callwindow receives the popup and its buttons.
	 */
	public interface OnCallback {

		public void callback(int num);

		public void callbackdivisionorder(int experience);
		
		public void collectcallback(int productId);

		public void callwindow(PopupWindow pwindow, Button addBtn, Button payBtn,
				Button ensureaddbtn,Button ensurepaybtn,Button ensurereservationBtn);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement OnCallback.
		callback = (OnCallback) activity;
	}

	@Override
	public void onClick(View v) {
		// Quantity buttons change number; the four purchase buttons first check that every visible
		// attribute group has a selection.
		switch (v.getId()) {
		case R.id.reduce_num:
			// Never goes below 1; e.g. 3 to 2 keeps the reduce icon active, 2 to 1 switches it to
			// the disabled icon.
			if (number > 1) {
				numtv.setText(String.valueOf(--number));
				if (number == 1) {
					reduceImg.setImageResource(R.drawable.unablecarts);
				} else {
					reduceImg.setImageResource(R.drawable.reducecarts);
				}
			}
			break;
		case R.id.add_num:
			// number is at least 1 here, so each tap increments and re-enables the reduce icon.
			if (number >= 1) {
				numtv.setText(String.valueOf(++number));
				reduceImg.setImageResource(R.drawable.reducecarts);
			}
			break;
		case R.id.goods_cart_add:
			// Blocked when any visible group still holds ""; hidden groups are skipped, so a
			// product with no groups passes.
			if ((clayout.getVisibility() == View.VISIBLE && "".equals(c))
					|| (slayout.getVisibility() == View.VISIBLE && "".equals(s))
					|| (llayout.getVisibility() == View.VISIBLE && "".equals(l))
					|| (wlayout.getVisibility() == View.VISIBLE && "".equals(w))) {
				CustomToast.show(getActivity(), "请选择商品信息");
			} else {
				addCarts();
			}
			break;
		case R.id.goods_cart_pay:
			if ((clayout.getVisibility() == View.VISIBLE && "".equals(c))
					|| (slayout.getVisibility() == View.VISIBLE && "".equals(s))
					|| (llayout.getVisibility() == View.VISIBLE && "".equals(l))
					|| (wlayout.getVisibility() == View.VISIBLE && "".equals(w))) {
				CustomToast.show(getActivity(), "请选择商品信息");
			} else {
				// The button label set in initData chooses between a normal purchase and a
				// reservation.
				if(payBtn.getText().equals("立即购买")){
					payNow(false);
				}else if(payBtn.getText().equals("预约体验")){
					// A reservation resets the quantity to 1 and tells the user only one item may
					// be reserved.
					if(number!=1){
						number = 1;
						CustomToast.show(getActivity(), "每人仅可预约1件商品");
					}
					payNow(true);
				}
				
			}
			break;
		// The ensure buttons repeat the same check; ensure_pay_btn always buys normally and
		// ensure_reservation_btn always reserves.
		case R.id.ensure_add_btn:
			if ((clayout.getVisibility() == View.VISIBLE && "".equals(c))
					|| (slayout.getVisibility() == View.VISIBLE && "".equals(s))
					|| (llayout.getVisibility() == View.VISIBLE && "".equals(l))
					|| (wlayout.getVisibility() == View.VISIBLE && "".equals(w))) {
				CustomToast.show(getActivity(), "请选择商品信息");
			} else {
				addCarts();
			}
			break;
		case R.id.ensure_pay_btn:
			if ((clayout.getVisibility() == View.VISIBLE && "".equals(c))
					|| (slayout.getVisibility() == View.VISIBLE && "".equals(s))
					|| (llayout.getVisibility() == View.VISIBLE && "".equals(l))
					|| (wlayout.getVisibility() == View.VISIBLE && "".equals(w))) {
				CustomToast.show(getActivity(), "请选择商品信息");
			} else {
				payNow(false);
			}
			break;
		case R.id.ensure_reservation_btn:
			if ((clayout.getVisibility() == View.VISIBLE && "".equals(c))
					|| (slayout.getVisibility() == View.VISIBLE && "".equals(s))
					|| (llayout.getVisibility() == View.VISIBLE && "".equals(l))
					|| (wlayout.getVisibility() == View.VISIBLE && "".equals(w))) {
				CustomToast.show(getActivity(), "请选择商品信息");
			} else {
				if(number!=1){
					number = 1;
					CustomToast.show(getActivity(), "每人仅可预约1件商品");
				}
				payNow(true);
			}
			break;
		}
	}

	/**
	 * flag true marks a reservation; it is forwarded to the order screen and also forces the
	 * quantity extra to 1.
	 */
	private void payNow(final Boolean flag) {

		RequestParams params = getParams();
		// The body comes from getParams, so goods must already be loaded.
		buyNowRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/immedbuy/queryImmediateBuy", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Failures only show a toast; no dialog is open for this request.
						if (!NetWorkUtils
								.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(), getResources()
									.getString(R.string.network_null));
						} else {
							CustomToast.show(getActivity(), getResources()
									.getString(R.string.network_out_of_date));

						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is compared as an exact string; any other response, including
						// different whitespace, does nothing.
						if (responseInfo.result
								.equals("{\"ImmediateBuy\":\"please-login\"}")) {

							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						} else if (responseInfo.result
								.equals("{\"ImmediateBuy\":\"success\"}")) {
							// On success the order screen gets the reservation flag and the
							// quantity, then the popup closes.
							Intent intent = new Intent(getActivity(),
									OrderEnsureActivity.class);
							intent.putExtra("flag", flag);
							if(flag){
								intent.putExtra("now", 1);
							}else{
								intent.putExtra("now", number);
							}
							startActivity(intent);
							pwindow.dismiss();

						} else if (responseInfo.result
								.equals("{\"ImmediateBuy\":\"stock-null\"}") || responseInfo.result.equals("{\"ImmediateBuy\":\"stock-less\"}")) {
							CustomToast.show(getActivity(), "库存不足");
						}
					}
				});
	}

	private RequestParams getParams() {
		// The cookie header is added whenever sessionId is non-null.
		RequestParams params = new RequestParams();
		if(sessionId != null){
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
		params.addBodyParameter("clothingId", String.valueOf(clothingId));
		params.addBodyParameter("productNo", productNo);
		// Maps the selections onto sku1 to sku3 from the response detail: jewelryId 4 sends
		// length, weight, size; jewelryId 6 sends length, color, size; accessoryId 2 sends "",
		// color, ""; any other ptypeId sends size, color, "".
		if(goods.getDetail().getPtypeId()== 5){
			if(goods.getDetail().getAccessoryId()==1){
				if(goods.getDetail().getJewelryId() == 4){
					params.addBodyParameter("sku1", l);
					params.addBodyParameter("sku2", w);
					params.addBodyParameter("sku3", s);
				}else if(goods.getDetail().getJewelryId() == 6){
					params.addBodyParameter("sku1", l);
					params.addBodyParameter("sku2", c);
					params.addBodyParameter("sku3", s);
				}
			}else if(goods.getDetail().getAccessoryId()==2){
				params.addBodyParameter("sku1", "");
				params.addBodyParameter("sku2", c);
				params.addBodyParameter("sku3", "");
			}
		}else{
			params.addBodyParameter("sku1", s);
			params.addBodyParameter("sku2", c);
			params.addBodyParameter("sku3", "");
		}
		params.addBodyParameter("quantity", String.valueOf(number));
		// accessoryId is sent only when one was supplied.
		if (acceId != 0) {
			params.addBodyParameter("accessoryId", String.valueOf(acceId));
		}
		return params;
	}

	private void addCarts() {
		RequestParams params = getCartParams();
		// The body comes from getCartParams, which uses the same sku layout but branches on the
		// ptypeId and acceId fields.
		addCartRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cart/addCart", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (!NetWorkUtils
								.isNetworkAvailable(getActivity())) {
							CustomToast.show(getActivity(), getResources()
									.getString(R.string.network_null));
						} else {
							CustomToast.show(getActivity(), getResources()
									.getString(R.string.network_out_of_date));

						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response is parsed into AddCartLogin and its status string decides
						// the outcome; unknown statuses do nothing.
						AddCartLogin addCartLogin = com.alibaba.fastjson.JSONObject.parseObject(
								responseInfo.result, AddCartLogin.class);
						if (addCartLogin != null) {
							if (addCartLogin.getAddCart()
									.equals("please-login")) {
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);
							} else if (addCartLogin.getAddCart().equals(
									"add-success")) {
								CustomToast.show(getActivity(), "添加购物袋成功");
								// On success the host receives the quantity just added, then the
								// popup closes.
								callback.callback(number);
								pwindow.dismiss();
							} else if (addCartLogin.getAddCart().equals(
									"stock-less")) {
								CustomToast.show(getActivity(), "库存不足");
							} else if (addCartLogin.getAddCart().equals(
									"too-many")) {
								CustomToast.show(getActivity(), "购物袋商品数量累计不可超过50件");
							} else if (addCartLogin.getAddCart().equals(
									"stock-null")) {
								CustomToast.show(getActivity(), "库存不足");
							}
						}
					}
				});
	}

	/**
	 * Unlike getParams this branches on the ptypeId and acceId fields; a ptypeId outside 2 to 5
	 * sends no sku values at all.
	 */
	private RequestParams getCartParams() {
		RequestParams params = new RequestParams();
		if(sessionId != null){
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
		params.addBodyParameter("clothingId", String.valueOf(clothingId));
		params.addBodyParameter("productNo", productNo);
		if (ptypeId == 5) {
			if (acceId == 1) {
				if (goods.getDetail().getJewelryId() == 4) {
					params.addBodyParameter("sku1", l);
					params.addBodyParameter("sku2", w);
					params.addBodyParameter("sku3", s);
				} else if (goods.getDetail().getJewelryId() == 6) {
					params.addBodyParameter("sku1", l);
					params.addBodyParameter("sku2", c);
					params.addBodyParameter("sku3", s);
				}
				
			}else if(acceId == 2){
				params.addBodyParameter("sku1", "");
				params.addBodyParameter("sku2", c);
				params.addBodyParameter("sku3", "");
			}
		} else if (ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
			params.addBodyParameter("sku1", s);
			params.addBodyParameter("sku2", c);
			params.addBodyParameter("sku3", "");
		}
		// quantity and the optional accessoryId are added the same way as in getParams.
		params.addBodyParameter("quantity", String.valueOf(number));
		if (acceId != 0) {
			params.addBodyParameter("accessoryId", String.valueOf(acceId));
		}

		return params;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so 1 is the first data row, which opens the selection popup
		// with add and pay visible and the three ensure buttons hidden.
		if (position == 1) {
			addBtn.setVisibility(View.VISIBLE);
			payBtn.setVisibility(View.VISIBLE);
			ensureaddBtn.setVisibility(View.GONE);
			ensurepayBtn.setVisibility(View.GONE);
			ensurereservationBtn.setVisibility(View.GONE);
			// The window is dimmed to alpha 0.3; the popup's dismiss listener restores it.
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.3f;
			getActivity().getWindow().setAttributes(lp);
			// The popup is anchored at the bottom of the activity's goods_details_layout view.
			pwindow.showAtLocation((View) getActivity().findViewById(
					R.id.goods_details_layout), Gravity.BOTTOM, 0, 0);
		} else if (position == 2 || position == 3 || position == 4) {
			// Positions 2 to 4 map to key 0 to 2 and are packed with the detail images, product id
			// and the two attribute maps wrapped in SerializableMap.
			bundle = new Bundle();
			bundle.putParcelableArrayList("imgPath",
					(ArrayList) goods.getDetailImages());
			bundle.putInt("key", position - 2);
			bundle.putInt("productId", goods.getDetail().getProductId());
			SerializableMap mapkeys = new SerializableMap();
			SerializableMap mapvalues = new SerializableMap();
			mapkeys.setMap(mapkey);
			mapvalues.setMap(mapvalue);
			bundle.putSerializable("mapkey", mapkeys);
			bundle.putSerializable("mapvalue", mapvalues);
			GoodsdetailsSenFragment goodSenFragment = new GoodsdetailsSenFragment();
			goodSenFragment.setArguments(bundle);
		}
	}

	private void sharedPreferencesID() {
		// A missing key yields "", so after this call sessionId is non-null.
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume so a session saved while another screen was in front is used by
		// the next request.
		sharedPreferencesID();
	}

	/**
	 * Sends the three sku values with productNo and ptypeId; callers pass them in the same order
	 * the purchase and cart bodies use.
	 */
	private void queryPrice(String sku1,String sku2,String sku3) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sku1", sku1);
		params.addBodyParameter("sku2", sku2);
		params.addBodyParameter("sku3", sku3);
		params.addBodyParameter("productNo", productNo);
		params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
		// priceRequest is replaced on each call, so onDestroy cancels only the most recent query.
		priceRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/product/queryDetailSku", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body reverts both labels to the base price from goods.
				if(TextUtils.isEmpty(responseInfo.result)){
					goodsPrice.setText("￥"+ String.format("%.2f", goods.getDetail().getPrice()));
					pricetv.setText("￥"+ String.format("%.2f", goods.getDetail().getPrice()));
				}else{
					try {
						// Reads price.price from the body and formats it to two decimals, e.g.
						// 129.5 shows "￥129.50".
						JSONObject jsonObject1 = new JSONObject(responseInfo.result).getJSONObject("price");
						goodsPrice.setText("￥"+ String.format("%.2f", jsonObject1.getDouble("price")));
						pricetv.setText("￥"+ String.format("%.2f", jsonObject1.getDouble("price")));
					} catch (JSONException e) {
						// A malformed body is logged and the labels keep their previous value.
						e.printStackTrace();
					}
				}
            }

            @Override
            public void onFailure(HttpException e, String s) {
				// A failed query leaves the price unchanged and only shows the network message.
				if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getActivity(), getResources().getString(R.string.network_out_of_date));
				}
            }
        });
	}
}
