/*
 * Runs a product search screen that takes its keyword from the launching intent, posts it with a
 * sort code, and shows the parsed goods as a two-column grid or a single-column list. The sort
 * buttons, the search icon and the keyboard search action all call sortSearch. On success,
 * sortSearch updates the list and then calls queryGoodsInfo with the stored session cookie. The
 * loading dialog opens when sortSearch starts and is closed by either request's failure or by
 * queryGoodsInfo's success, so the two requests always run in that order. Tapping a result opens
 * the goods detail screen.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltanix.BaseApplication;
import com.seltanix.adapter.MySimpeAdapter;
import com.seltanix.bean.Search;
import com.seltanix.bean.SearchGoods;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.DividerGridItemDecoration;
import com.seltanix.view.LoadingDialog;

import java.util.List;

/**
 * 搜索页面
 */
public class SubcategoryActivity extends AppCompatActivity implements MySimpeAdapter.OnItemClickListenter {
	/**
	 * One client shared by both requests, created in initView before any search is sent.
	 */
	private HttpUtils httpUtils;

	/**
	 * Holds the latest request handle: queryGoodsInfo overwrites the one stored by sortSearch, so
	 * onDestroy cancels only whichever request was started last.
	 */
	private HttpHandler<String> send;
	private HttpHandler<String> send2;
	private TextView tv;

	private EditText mEditText;
	/**
	 * Current sort code sent as sortWay. It is reused when the user searches again from the
	 * keyboard or the search icon, so a new keyword keeps the chosen order.
	 */
	private int searchtype = 0;

	private BitmapUtils bitmapUtils;
	private ImageView upimg, downimg, styleConversion, search_iv;
	private Button newbtn, sellbtn, pricebtn;

	private LoadingDialog dialog;

	private RecyclerView recylcer;
	private MySimpeAdapter adapter;

	/**
	 * Last parsed result list, reused by the layout toggle to rebuild the adapter without a new
	 * request.
	 */
	private List<SearchGoods> mSearchProduct;
	/**
	 * Filled from preferences in initView; an empty string means no cookie header is sent.
	 */
	private String sessionId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory);

		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
		dialog.setCanceledOnTouchOutside(false);

		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();

		upimg = (ImageView) this.findViewById(R.id.price_tips_up);
		downimg = (ImageView) this.findViewById(R.id.price_tips_down);
		newbtn = (Button) this.findViewById(R.id.new_button);
		sellbtn = (Button) this.findViewById(R.id.sell_button);
		pricebtn = (Button) this.findViewById(R.id.price_button);
		tv = (TextView) this.findViewById(R.id.null_search_goods);

		styleConversion = (ImageView) this.findViewById(R.id.style_conversion);

		// The tag stores the drawable id of the current layout mode. It must be set before the
		// first search, because onSuccess and the toggle compare it to choose grid or list.
		styleConversion.setTag(R.drawable.searchgridview);
		mEditText = (EditText) this.findViewById(R.id.et_subcategory);

		search_iv = (ImageView) this.findViewById(R.id.subcategory_search_bt);

		recylcer = (RecyclerView) this.findViewById(R.id.recyclerView);
		recylcer.setLayoutManager(new GridLayoutManager(this, 2));
		recylcer.addItemDecoration(new DividerGridItemDecoration(this));

		newbtn.setOnClickListener(new TextClickListener());
		sellbtn.setOnClickListener(new TextClickListener());
		pricebtn.setOnClickListener(new TextClickListener());
		styleConversion.setOnClickListener(new TextClickListener());
		search_iv.setOnClickListener(new TextClickListener());

		mEditText.setText(this.getIntent().getStringExtra("searchProductInfo"));
		mEditText.setSelection(mEditText.getText().length());

		// Loads sessionId before the first search, since queryGoodsInfo reads it as soon as
		// sortSearch succeeds.
		sharedPreferences();

		// Starts sorted by newest (code 4), and the styling below gives the new button the
		// selected look to match.
		searchtype = 4;
		sortSearch(searchtype, mEditText.getText().toString());

		newbtn.setTextColor(getResources().getColor(R.color.search));
		newbtn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		sellbtn.setTextColor(getResources().getColor(R.color.carts));
		sellbtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		pricebtn.setTextColor(getResources().getColor(R.color.carts));
		pricebtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		upimg.setVisibility(View.GONE);
		downimg.setVisibility(View.GONE);

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed by returning true; other editor actions
				// return false so default handling continues. An empty box shows a prompt instead
				// of sending a request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(mEditText.getText())) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								SubcategoryActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						sortSearch(searchtype, mEditText.getText().toString());
					} else {
						CustomToast.show(getApplicationContext(), "请输入要搜索的商品名称");
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onItemClick(View view, SearchGoods goods) {
		// Passes the tapped goods' ids and number as extras. Both branches put accessoryId, so the
		// key is present even when its value is 0.
		Intent search = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("productId", goods.getProductId());
		bundle.putInt("ptypeId", goods.getPtypeId());
		bundle.putInt("clothingId", goods.getClothingId());
		bundle.putString("productNo", goods.getProductNo());
		if (goods.getAccessoryId() != 0) {
			bundle.putInt("accessoryId", goods.getAccessoryId());
		} else {
			bundle.putInt("accessoryId", 0);
		}
		search.putExtras(bundle);
		startActivity(search);
	}

	// 点击屏幕
	public void screenClick(View view) {
		this.finish();
	}

	/*
	 * 排序的搜索（1、价格低-高 2、价格高-低 3、销量 4、新品）
	 */
	private void sortSearch(int sortWay, String searchName) {
		// Success leaves the dialog open and hands off to queryGoodsInfo, which dismisses it; only
		// a failure here closes the dialog directly.
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchName", searchName);
		params.addBodyParameter("sortWay", String.valueOf(sortWay));
		send = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.mall.example/product/productSortSearch", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// An empty result is detected by an exact string match on the body; any
						// other text is parsed with fastjson into Search.
						if (info.result.equals("{\"searchProduct\":\"null\"}")) {
							tv.setVisibility(View.VISIBLE);
							recylcer.setVisibility(View.GONE);
						} else {
							tv.setVisibility(View.GONE);
							recylcer.setVisibility(View.VISIBLE);
							Search mSearch = JSONObject.parseObject(info.result, Search.class);
							mSearchProduct = mSearch.getSearchProduct();
							// Rebuilds the adapter for the mode held in the tag: view type 1 with
							// a two-column grid, or 0 with a linear list.
							if (styleConversion.getTag().equals(R.drawable.searchgridview)) {
								adapter = new MySimpeAdapter(mSearchProduct, getApplicationContext(), bitmapUtils, 1);
								recylcer.setLayoutManager(new GridLayoutManager(SubcategoryActivity.this, 2));
								recylcer.setAdapter(adapter);
							} else {
								adapter = new MySimpeAdapter(mSearchProduct, getApplicationContext(), bitmapUtils, 0);
								recylcer.setLayoutManager(new LinearLayoutManager(SubcategoryActivity.this));
								recylcer.setAdapter(adapter);
							}
							adapter.setOnItemClickListenter(SubcategoryActivity.this);
							// The price arrows change only here, after a successful search: code 1
							// shows the up arrow and code 2 the down arrow. Codes 3 and 4 leave
							// the arrows as the button handler set them.
							if (sortWay == 1) {
								upimg.setVisibility(View.VISIBLE);
								downimg.setVisibility(View.GONE);
							} else if (sortWay == 2) {
								upimg.setVisibility(View.GONE);
								downimg.setVisibility(View.VISIBLE);
							}
						}
						// Called on both branches, including the empty result, so the dialog is
						// still dismissed by queryGoodsInfo.
						queryGoodsInfo();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Picks the toast text by whether any network is available, then closes
						// the dialog because queryGoodsInfo will not run after a failure.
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
					}
				});
	}

	/**
	 * Reads the session id from the private usrInfo preferences, defaulting to an empty string
	 * when no JSESSIONID was saved.
	 */
	private void sharedPreferences() {
		SharedPreferences sp = this.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	private void queryGoodsInfo() {
		RequestParams params = new RequestParams();
		// The cookie header is added only when a non-empty session id was stored.
		if (!"".equals(sessionId)) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// Reads the keyword from the box at call time rather than reusing the value sortSearch
		// sent.
		params.addBodyParameter("searchName", mEditText.getText().toString());
		send = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.mall.example/product/searchProduct", params,
				new RequestCallBack<String>() {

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
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (info.result.equals("{\"searchProduct\":\"searchName-null\"}")) {
						} else if (!info.result.equals("{\"searchProduct\":\"null\"}")) {
						}
						// Ends the loading state begun in sortSearch's onStart, whatever body came
						// back.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending when the screen is destroyed.
		if (send != null) {
			send.cancel();
			send = null;
		}
		if (send2 != null) {
			send2.cancel();
			send2 = null;
		}
	}

	/**
	 * Handles clicks from the sort buttons, the layout toggle and the search icon. Each sort case
	 * sets searchtype, starts a search, and shows its own button in bold with the search colour
	 * while the others revert.
	 */
	class TextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.new_button:
					searchtype = 4;
					sortSearch(searchtype, mEditText.getText().toString());
					newbtn.setTextColor(getResources().getColor(R.color.search));
					newbtn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					sellbtn.setTextColor(getResources().getColor(R.color.carts));
					sellbtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					pricebtn.setTextColor(getResources().getColor(R.color.carts));
					pricebtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					upimg.setVisibility(View.GONE);
					downimg.setVisibility(View.GONE);
					break;
				case R.id.sell_button:
					searchtype = 3;
					sortSearch(searchtype, mEditText.getText().toString());
					newbtn.setTextColor(getResources().getColor(R.color.carts));
					newbtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					sellbtn.setTextColor(getResources().getColor(R.color.search));
					sellbtn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					pricebtn.setTextColor(getResources().getColor(R.color.carts));
					pricebtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					upimg.setVisibility(View.GONE);
					downimg.setVisibility(View.GONE);
					break;
				case R.id.price_button:
					newbtn.setTextColor(getResources().getColor(R.color.carts));
					newbtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					sellbtn.setTextColor(getResources().getColor(R.color.carts));
					sellbtn.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					pricebtn.setTextColor(getResources().getColor(R.color.search));
					pricebtn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					// Pressing price alternates direction through the arrow state. With no arrow
					// shown it sends code 1; once that succeeds the up arrow is visible, so the
					// next press sends 2, which hides the up arrow, and a third press sends 1
					// again. After a failed request the arrows stay unchanged, so the same code is
					// sent again. The new and sell cases hide both arrows at once, so returning to
					// price starts at 1.
					if (upimg.getVisibility() == View.GONE) {
						searchtype = 1;
						sortSearch(searchtype, mEditText.getText().toString());
					} else {
						searchtype = 2;
						sortSearch(searchtype, mEditText.getText().toString());
					}
					break;
				case R.id.subcategory_search_bt:
					if (!TextUtils.isEmpty(mEditText.getText())) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								SubcategoryActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						sortSearch(searchtype, mEditText.getText().toString());
					} else {
						CustomToast.show(getApplicationContext(), "请输入要搜索的商品名称");
					}
					break;
				case R.id.style_conversion:
					// Flips the icon and tag together and rebuilds the adapter from the last
					// results without a new request. The new adapter must be given the click
					// listener again.
					if (styleConversion.getTag().equals(R.drawable.searchgridview)) {
						styleConversion.setImageResource(R.drawable.searchlist);
						styleConversion.setTag(R.drawable.searchlist);
						adapter = new MySimpeAdapter(mSearchProduct, getApplicationContext(), bitmapUtils, 0);
						recylcer.setLayoutManager(new LinearLayoutManager(SubcategoryActivity.this));
						recylcer.setAdapter(adapter);
					} else {
						styleConversion.setImageResource(R.drawable.searchgridview);
						styleConversion.setTag(R.drawable.searchgridview);
						adapter = new MySimpeAdapter(mSearchProduct, getApplicationContext(), bitmapUtils, 1);
						recylcer.setLayoutManager(new GridLayoutManager(SubcategoryActivity.this, 2));
						recylcer.setAdapter(adapter);
					}
					adapter.setOnItemClickListenter(SubcategoryActivity.this);
					break;
			}
		}
	}
}
