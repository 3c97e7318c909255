/*
 * Shows a two-level category list beside a paged product grid, and opens a product's details when
 * a grid cell is tapped. initData fetches all groups with a GET, then fills the group names, a
 * name-to-children map and per-group parallel URL and id lists, and loads the first child of the
 * first group. Group clicks, child clicks, setCategory and pull-to-refresh each turn a stored
 * child URL into a request path and call getProudectData. That method POSTs the page number and
 * fills the shared productdatas list that the grid adapter displays. The fields category, postion,
 * page, pagecount, clothingId and acceId carry the current selection between these callbacks.
 */
package com.seltanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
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
import com.seltanix.activity.MainActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.MyExpandAdapter;
import com.seltanix.adapter.MyGridViewAdapter;
import com.seltanix.bean.CategoryProduct;
import com.seltanix.bean.Product;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment{
	
	@ViewInject(R.id.category_network_layout)private LinearLayout networkLayout;
	@ViewInject(R.id.null_network_layout)private LinearLayout nullLayout;
	private ExpandableListView expandlistview;
	private MyExpandAdapter expandadapter;
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Each group's id and URL lists are filled in step with that group's child-name list in map,
	 * so index k in all three refers to the same child; the click handlers rely on this when they
	 * index by childPosition.
	 */
	private List<Integer> luggageid;
	private List<Integer> accessoryid;
	private List<Integer> manid;
	private List<Integer> womanid;
	private List<Integer> shoesid;
	private List<String> manurl;
	private List<String> womanurl;
	private List<String> shoesurl;
	private List<String> luggageurl;
	private List<String> accessoryurl;
	private GridView gridView;
	private MyGridViewAdapter gridViewadapter;
	private LinearLayout linearLayout;
	/**
	 * Group names in server order, so a group's index here is the groupPosition the list view
	 * reports; the handlers branch on these names, not on positions.
	 */
	private ArrayList<String> paren = new ArrayList<>();
	/**
	 * Maps each group name to its child names; initView passes this map and paren to
	 * MyExpandAdapter, and initData later refills both and calls notifyDataSetChanged.
	 */
	private HashMap<String,List<String>> map = new HashMap<>();
	private List<CategoryProduct> product;
	/**
	 * The grid adapter is built on this list; the code only clears it or appends to it in place
	 * and never reassigns it.
	 */
	private List<Product> productdatas = new ArrayList<>();
	private String productNo;
	/**
	 * productId, ptypeId and productNo are copied from the tapped product just before the details
	 * screen opens.
	 */
	private int productId = 0;
	private int ptypeId = 0;
	/**
	 * clothingId and acceId describe the selected child and are sent to GoodsDetailsActivity;
	 * acceId is 0 outside the 配饰 group and 1 or 2 inside it.
	 */
	private int clothingId = 0;
	private int acceId = 0;
	/**
	 * postion and category are the selected child and group indexes; the pull-to-refresh handlers
	 * use them to find the URL to reload.
	 */
	private int postion = 0;
	private int category = 0;
	/**
	 * page is the page number sent as pageNo, starting at 1; pagecount holds the server's
	 * pageCount from the last object-shaped reply and caps pull-up loading.
	 */
	private int page = 1;
	private int pagecount = 0;
	
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private HttpHandler<String> classifyRequest;
	/**
	 * classifyRequest loads the group list and productRequest loads products; both are cancelled
	 * in onDestroy.
	 */
	private HttpHandler<String> productRequest;
    private LoadingDialog dialog;    //加载框
    
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One HttpUtils instance sends both the group request and every product request.
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        // The loading dialog is built once here, then only shown and dismissed by
        // getProudectData's callbacks; tapping outside it does not close it.
        dialog = new LoadingDialog(getActivity(), R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		// Injection fills networkLayout and nullLayout and binds the retry button's OnClick
		// handler, all of which the request callbacks and retry path use.
		ViewUtils.inject(this, v);
		// initView must run before initData, because the group request's success callback uses
		// expandadapter, gridViewadapter and the list views that initView sets up.
		initView(v);
		initData();
		return v;
	}
	
	private void initData() {
		// Fetches every category group with its children; the reply body is parsed as a JSON array
		// of CategoryProduct.
		classifyRequest = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.shop.example/product/queryClassifyAll",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// getActivity is null once the fragment is detached, and in that case the
						// views are not touched; both network states show the same empty layout.
						if(getActivity() != null){
							if (!NetWorkUtils.isNetworkAvailable(getActivity())){
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}else{
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						nullLayout.setVisibility(View.GONE);
						networkLayout.setVisibility(View.VISIBLE);
						// A null or empty parse result leaves paren and map as they were, so the
						// previous groups stay shown.
						product = JSONArray.parseArray(responseInfo.result, CategoryProduct.class);
						if(product != null && !product.isEmpty()){
							// paren is cleared before refilling, but map keeps its old keys; put
							// overwrites the entry for any group whose name comes back again.
							if(!paren.isEmpty()){
								paren.clear();
							}
							for (int i = 0; i < product.size(); i++) {
								paren.add(product.get(i).getPtypeName());
								// ptypeId values 1 to 5 choose which child getter holds the
								// entries; a group with any other ptypeId still gets a name in
								// paren but no entry in map.
								if(product.get(i).getPtypeId() == 1){
									List<String> listman = new ArrayList<>();
									manurl = new ArrayList<>();
									manid = new ArrayList<>();
									for (int j = 0; j < product.get(i).getMclothing().size(); j++) {
										// A child is kept only if its Url field is not the empty
										// string, but the value stored is the separate page URL,
										// which is later split to build the request path.
										if(!"".equals(product.get(i).getMclothing().get(j).getMclothingUrl())){
											listman.add(product.get(i).getMclothing().get(j).getMclothingName());
											manurl.add(product.get(i).getMclothing().get(j).getPageMclothingUrl());
											manid.add(product.get(i).getMclothing().get(j).getMclothingId());
										}
									}
									map.put(paren.get(i), listman);
								}else if(product.get(i).getPtypeId() == 2){
									List<String> listwoman = new ArrayList<>();
									womanurl = new ArrayList<>();
									womanid = new ArrayList<>();
									for (int j = 0; j < product.get(i).getWclothing().size(); j++) {
										if(!"".equals(product.get(i).getWclothing().get(j).getWclothingUrl())){
											listwoman.add(product.get(i).getWclothing().get(j).getWclothingName());
											womanurl.add(product.get(i).getWclothing().get(j).getPageWclothingUrl());
											womanid.add(product.get(i).getWclothing().get(j).getWclothingId());
										}
									}
									map.put(paren.get(i), listwoman);
								}else if(product.get(i).getPtypeId() == 3){
									List<String> listshoes = new ArrayList<>();
									shoesurl =  new ArrayList<>();
									shoesid = new ArrayList<>();
									for (int j = 0; j < product.get(i).getShoes().size(); j++) {
										if(!"".equals(product.get(i).getShoes().get(j).getShoesUrl())){
											listshoes.add(product.get(i).getShoes().get(j).getShoesName());
											shoesurl.add(product.get(i).getShoes().get(j).getPageShoesUrl());
											shoesid.add(product.get(i).getShoes().get(j).getShoesId());
										}
									}
									map.put(paren.get(i), listshoes);
								}else if(product.get(i).getPtypeId() == 4){
									List<String> listluggage = new ArrayList<>();
									luggageurl = new ArrayList<>();
									luggageid = new ArrayList<>();
									for (int j = 0; j < product.get(i).getLuggage().size(); j++) {
										if(!"".equals(product.get(i).getLuggage().get(j).getLuggageUrl())){
											listluggage.add(product.get(i).getLuggage().get(j).getLuggageName());
											luggageurl.add(product.get(i).getLuggage().get(j).getPageLuggageUrl());
											luggageid.add(product.get(i).getLuggage().get(j).getLuggageId());
										}
									}
									map.put(paren.get(i), listluggage);
								}else if(product.get(i).getPtypeId() == 5){
									List<String> listaccessory = new ArrayList<>();
									accessoryurl = new ArrayList<>();
									accessoryid = new ArrayList<>();
									// Accessory entries are read by fixed index: positions 0 to 7
									// use the jewelry getters and 8 to 18 use the ornaments
									// getters, so the accessory list needs at least 19 entries or
									// get throws IndexOutOfBoundsException.
									for (int j = 0; j < 8; j++) {
										if(!"".equals(product.get(i).getAccessory().get(j).getJewelryUrl())){
											listaccessory.add(product.get(i).getAccessory().get(j).getJewelryName());
											accessoryurl.add(product.get(i).getAccessory().get(j).getPageJewelryUrl());
											accessoryid.add(product.get(i).getAccessory().get(j).getJewelryId());
										}
									}
									for (int m = 8; m < 19; m++) {
										if(!"".equals(product.get(i).getAccessory().get(m).getOrnamentsUrl())){
											listaccessory.add(product.get(i).getAccessory().get(m).getOrnamentsName());
											accessoryurl.add(product.get(i).getAccessory().get(m).getPageOrnamentsUrl());
											accessoryid.add(product.get(i).getAccessory().get(m).getOrnamentsId());
										}
									}
									map.put(paren.get(i), listaccessory);
								}
							}
							// Group 0 is expanded after the change is announced; if it is named
							// 男装, its first child is selected and its products are loaded, which
							// needs manurl to be non-empty.
							expandadapter.notifyDataSetChanged();
							expandlistview.expandGroup(0);
							if(paren.get(0).equals("男装")){
								expandadapter.setSelectedItem(0, 0);
								expandadapter.notifyDataSetChanged();
									String url = manurl.get(0);
									clothingId = manid.get(0);
									acceId = 0;
									// Worked example with a page URL of list?type=shirt&id=3:
									// splitting on "=" gives list?type, shirt&id and 3, so s1 is
									// shirt (the text before the first "&"), s2 is 3, and the
									// request path on the shop host becomes shirt/3. Each URL
									// needs at least two "=" signs or the array indexing throws.
									String[] split = url.split("=");
									String s1 = (split[1].split("&"))[0];
									String s2 = split[2];
									getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
							}
						}
					}
				});
		

	}

	private void initView(View v) {
		expandlistview = (ExpandableListView) v.findViewById(R.id.category_expandable_listview);
		pullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.category_gridview);
		linearLayout = (LinearLayout) v.findViewById(R.id.category_goods_layout);
		gridView = pullToRefreshGridView.getRefreshableView();
		// Passing null removes the default expand indicator from the group rows.
		expandlistview.setGroupIndicator(null);
		expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView listView, View view,
					int groupPosition, long id) {
				// The grid stays hidden until a product reply arrives and onSuccess makes it
				// visible again.
				pullToRefreshGridView.setVisibility(View.INVISIBLE);
				category = groupPosition;
				postion = 0;
				page = 1;
				// Clearing the list and resetting page to 1 makes the next request start a fresh
				// list, and lets getProudectData cancel any pending product request.
				if(!productdatas.isEmpty()){
					productdatas.clear();
					gridViewadapter.notifyDataSetChanged();
				}
					// For each of the five known group names, a group click loads that group's
					// first child from index 0 of its URL and id lists, so the group's child list
					// must not be empty.
					if(paren.get(groupPosition).equals("男装")){
						expandadapter.setSelectedItem(groupPosition, 0);
						expandadapter.notifyDataSetChanged();
							String url = manurl.get(0);
							clothingId = manid.get(0);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("女装")){
						expandadapter.setSelectedItem(groupPosition, 0);
						expandadapter.notifyDataSetChanged();
							String url = womanurl.get(0);
							clothingId = womanid.get(0);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("鞋靴")){
						expandadapter.setSelectedItem(groupPosition, 0);
						expandadapter.notifyDataSetChanged();
							String url = shoesurl.get(0);
							clothingId = shoesid.get(0);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("箱包")){
						expandadapter.setSelectedItem(groupPosition, 0);
						expandadapter.notifyDataSetChanged();
							String url = luggageurl.get(0);
							clothingId = luggageid.get(0);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("配饰")){
						expandadapter.setSelectedItem(groupPosition, 0);
						expandadapter.notifyDataSetChanged();
							String url = accessoryurl.get(0);
							clothingId = accessoryid.get(0);
							// The first child of 配饰 gets acceId 1, the same value a child click
							// gives for child positions 0 and 1.
							acceId = 1;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}
				// Returning false lets the list view do its own expand or collapse of the group.
				return false;
			}
		});
		
		 expandlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	            @Override
	            public void onGroupExpand(int groupPosition) {
	                // Collapses every other expanded group, so at most one group is open at a
	                // time.
	                for (int i = 0; i < expandadapter.getGroupCount(); i++) {
	                    if(i != groupPosition && expandlistview.isGroupExpanded(i)){
	                    	expandlistview.collapseGroup(i);
	                    }
	                }
	            }
	        });
	        
	        
		expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView listView, View view,
					int groupPosition, int childPosition, long id) {
				pullToRefreshGridView.setVisibility(View.INVISIBLE);
				category = groupPosition;
				postion = childPosition;
				// The highlighted child is set before the request is sent, so the list shows the
				// choice while products load.
				expandadapter.setSelectedItem(groupPosition, childPosition);
				expandadapter.notifyDataSetChanged(); 
				page = 1;
				if(!productdatas.isEmpty()){
					productdatas.clear();
					gridViewadapter.notifyDataSetChanged();
				}
					if(paren.get(groupPosition).equals("男装")){
							String url = manurl.get(childPosition);
							clothingId = manid.get(childPosition);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("女装")){
							String url = womanurl.get(childPosition);
							clothingId = womanid.get(childPosition);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							acceId = 0;
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("鞋靴")){
							String url = shoesurl.get(childPosition);
							clothingId = shoesid.get(childPosition);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("箱包")){
							String url = luggageurl.get(childPosition);
							clothingId = luggageid.get(childPosition);
							acceId = 0;
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(groupPosition).equals("配饰")){
							String url = accessoryurl.get(childPosition);
							clothingId = accessoryid.get(childPosition);
							// Within 配饰, children 0 and 1 send acceId 1 to the details screen and
							// every later child sends 2; for example, child 4 gives acceId 2.
							if(childPosition == 0 || childPosition == 1){
								acceId = 1;
							}else{
								acceId = 2;
							}
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}
				// Returning true marks the child click as handled.
				return true;
			}
		});
		
		expandadapter = new MyExpandAdapter(paren, map, getActivity());
		expandlistview.setAdapter(expandadapter);
		
   		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes productdatas, the same list the grid adapter was given, so cell
				// k opens product k.
				productId = productdatas.get(position).getProductId();
				ptypeId = productdatas.get(position).getPtypeId();
				productNo = productdatas.get(position).getProductNo();
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("productId", productId);
				bundle.putInt("ptypeId", ptypeId);
				bundle.putInt("clothingId", clothingId);
				bundle.putString("productNo", productNo);
				// clothingId and acceId come from the last group or child selection, not from the
				// tapped product.
				bundle.putInt("accessoryId",acceId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
		   //快速滑动时暂停加载图片
		gridView.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));
		
   		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads page 1 of the current child found through category and
				// postion; clothingId and acceId keep the values the last selection set.
				page = 1 ;
				if(!productdatas.isEmpty()){
					productdatas.clear();
					gridViewadapter.notifyDataSetChanged();
				}
					if(paren.get(category).equals("男装")){
							String url = manurl.get(postion);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(category).equals("女装")){
							String url = womanurl.get(postion);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(category).equals("鞋靴")){
							String url = shoesurl.get(postion);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(category).equals("箱包")){
							String url = luggageurl.get(postion);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}else if(paren.get(category).equals("配饰")){
							String url = accessoryurl.get(postion);
							String[] split = url.split("=");
							String s1 = (split[1].split("&"))[0];
							String s2 = split[2];
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
					}
				}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// Pull-up asks for the next page only while it stays within pagecount. For
				// example, with pagecount 3 and page 3, page becomes 4, no request is sent and the
				// refresh is ended; the 男装 and 女装 branches then set page back to 3, while the
				// other branches leave it at 4.
				if(paren.get(category).equals("男装")){
						String url = manurl.get(postion);
						String[] split = url.split("=");
						String s1 = (split[1].split("&"))[0];
						String s2 = split[2];
						page = page+ 1;
						// pagecount starts at 0, so before any object-shaped reply has arrived,
						// pull-up sends no request.
						if(page<=pagecount){
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
						}else{
							page = pagecount;
							pullToRefreshGridView.onRefreshComplete();
						}
				}else if(paren.get(category).equals("女装")){
						String url = womanurl.get(postion);
						String[] split = url.split("=");
						String s1 = (split[1].split("&"))[0];
						String s2 = split[2];
						page = page+ 1;
						if(page<=pagecount){
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
						}else{
							page = pagecount;
							pullToRefreshGridView.onRefreshComplete();
						}
				}else if(paren.get(category).equals("鞋靴")){
						String url = shoesurl.get(postion);
						String[] split = url.split("=");
						String s1 = (split[1].split("&"))[0];
						String s2 = split[2];
						page = page+ 1;
						if(page<=pagecount){
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
						}else{
							pullToRefreshGridView.onRefreshComplete();
						}
				}else if(paren.get(category).equals("箱包")){
						String url = luggageurl.get(postion);
						String[] split = url.split("=");
						String s1 = (split[1].split("&"))[0];
						String s2 = split[2];
						page = page+ 1;
						if(page<=pagecount){
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
						}else{
							pullToRefreshGridView.onRefreshComplete();
						}
				}else if(paren.get(category).equals("配饰")){
						String url = accessoryurl.get(postion);
						String[] split = url.split("=");
						String s1 = (split[1].split("&"))[0];
						String s2 = split[2];
						page = page+ 1;
						
						if(page<=pagecount){
							getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
						}else{
							pullToRefreshGridView.onRefreshComplete();
						}
				}
			}
		});
		// The grid adapter wraps productdatas directly, so the grid is updated by appending to or
		// clearing that list and then calling notifyDataSetChanged.
		gridViewadapter = new MyGridViewAdapter(productdatas, getActivity(), bitmapUtils);
		gridView.setAdapter(gridViewadapter);
	}
	
	 /**
	  * Selects a group from outside the fragment, returning early until initData has filled paren.
	  * It then expands the group, clears the grid and loads the group's first child. A group named
	  * 男装 has no branch here, so for it only the expansion and clearing happen. category must be a
	  * valid index into paren.
	  */
	 public void setCategory(int category){
		if(paren == null || paren.isEmpty()) return;
		this.category = category;
		 postion = 0;
		 // Expanding here triggers the expand listener, which collapses every other group.
		 expandlistview.expandGroup(category);
		page = 1;
		if(!productdatas.isEmpty()){
			productdatas.clear();
			gridViewadapter.notifyDataSetChanged();
		}
			if(paren.get(category).equals("女装")){
				expandadapter.setSelectedItem(category, 0);
				expandadapter.notifyDataSetChanged();
					String url = womanurl.get(0);
					clothingId = womanid.get(0);
					acceId = 0;
					String[] split = url.split("=");
					String s1 = (split[1].split("&"))[0];
					String s2 = split[2];
					getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
			}else if(paren.get(category).equals("鞋靴")){
				expandadapter.setSelectedItem(category, 0);
				expandadapter.notifyDataSetChanged();
					String url = shoesurl.get(0);
					clothingId = shoesid.get(0);
					acceId = 0;
					String[] split = url.split("=");
					String s1 = (split[1].split("&"))[0];
					String s2 = split[2];
					getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
			}else if(paren.get(category).equals("箱包")){
				expandadapter.setSelectedItem(category, 0);
				expandadapter.notifyDataSetChanged();
					String url = luggageurl.get(0);
					clothingId = luggageid.get(0);
					acceId = 0;
					String[] split = url.split("=");
					String s1 = (split[1].split("&"))[0];
					String s2 = split[2];
					getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
			}else if(paren.get(category).equals("配饰")){
				expandadapter.setSelectedItem(category, 0);
				expandadapter.notifyDataSetChanged();
					String url = accessoryurl.get(0);
					clothingId = accessoryid.get(0);
					acceId = 1;
					String[] split = url.split("=");
					String s1 = (split[1].split("&"))[0];
					String s2 = split[2];
					getProudectData("http://www.shop.example/"+ s1 + "/"+ s2+"", gridViewadapter, productdatas);
			}
	}
	 
	 /**
	  * POSTs the current page as pageNo, merges the reply into datas and then refreshes adapter;
	  * every caller passes gridViewadapter and productdatas. A reply starting with "{" sets
	  * pagecount from pageInfo.pageCount and appends productList. A reply starting with "["
	  * replaces datas entirely and leaves pagecount unchanged. Any other body changes only
	  * visibility, the dialog and the refresh state.
	  */
	 public void getProudectData(String url, final BaseAdapter adapter, final List<Product> datas){
		 RequestParams params1 = new RequestParams();
		 params1.addBodyParameter("pageNo", String.valueOf(page));
			// A first page starts a new list, so the product request still pending for the list
			// before is cancelled and its late reply cannot mix into the new one. Each call
			// replaces productRequest, so onDestroy can cancel only the latest product request.
			if (page == 1 && productRequest != null) {
				productRequest.cancel();
			}
			productRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
					url, params1, new RequestCallBack<String>() {
    				
						@Override
						public void onStart() {
							super.onStart();
							//防止报错
							if(getActivity() != null && !getActivity().isFinishing()){
								// The dialog is shown only while the activity is alive and the
								// radio button at index 1 of MainActivity.group is checked;
								// otherwise the request runs without it.
								if(((RadioButton)MainActivity.group.getChildAt(1)).isChecked()){
									dialog.show();
								}
							}
						}
						@Override
						public void onFailure(HttpException exception, String msg) {
							if(getActivity() != null){
								if (!NetWorkUtils.isNetworkAvailable(getActivity())){
									nullLayout.setVisibility(View.VISIBLE);
									networkLayout.setVisibility(View.GONE);
								}else{
									nullLayout.setVisibility(View.VISIBLE);
									networkLayout.setVisibility(View.GONE);
								}
								// On both failure and success the dialog is dismissed and the
								// pull-to-refresh state is ended, so the refresh indicator does
								// not stay up.
								if (dialog != null  && dialog.isShowing()) {
									dialog.dismiss();
								}
								pullToRefreshGridView.onRefreshComplete();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								// Success makes the grid and the product layout visible again
								// after a click hid the grid.
								pullToRefreshGridView.setVisibility(View.VISIBLE);
								nullLayout.setVisibility(View.GONE);
								networkLayout.setVisibility(View.VISIBLE);
								linearLayout.setVisibility(View.VISIBLE);
								if (responseInfo.result.startsWith("{")) {
									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										JSONObject jsonObject1 = jsonObject.getJSONObject("pageInfo");
										pagecount = jsonObject1.getInt("pageCount");
										org.json.JSONArray jsonArray = jsonObject.getJSONArray("productList");
										
										List<Product> list = JSONArray.parseArray(jsonArray.toString(), Product.class);
										datas.addAll(list);
										// Removes any later entry whose productId equals an
										// earlier one, keeping the first; j is decremented after
										// each removal because the next element has shifted into
										// slot j. Example: ids 5, 7, 5, 5 become 5, 7, with both
										// trailing 5s removed at j equal to 2.
										if(!datas.isEmpty()){
											for (int i = 0; i < datas.size(); i++) {
												for (int j = i+1; j < datas.size(); j++) {
													if(datas.get(i).getProductId() == datas.get(j).getProductId()){
														datas.remove(j);
														j--;
													}
												}
											}
										}
										
										adapter
												.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else if (responseInfo.result.startsWith("[")) {
									
									List<Product> list = JSONArray.parseArray(responseInfo.result, Product.class);
									if(!datas.isEmpty())datas.clear();
									datas.addAll(list);
									adapter.notifyDataSetChanged();
								}
								if (dialog != null  && dialog.isShowing()) {
									dialog.dismiss();
								}
								pullToRefreshGridView.onRefreshComplete();
							}

						
					});
		}
	 
	 /**
	  * The retry button on the empty layout reruns the full group request, and the layouts switch
	  * back only when that request succeeds.
	  */
	 @OnClick(R.id.null_load_bt)
	 public void OnClick(View view){
			initData();
	}
	 
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
			if(classifyRequest != null){
				classifyRequest.cancel();
				classifyRequest = null;
			}
			if(productRequest != null){
				productRequest.cancel();
				productRequest = null;
			}
	 }
}
