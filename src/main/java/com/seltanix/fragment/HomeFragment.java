/*
 * Builds the shop home screen: a looping image banner, four category tiles, and two product grids
 * filled by three GET requests that run one after another. The banner request starts the chain.
 * Its success starts the featured request, and that success starts the new-products request. The
 * loading dialog and pull-to-refresh indicator are closed at the end of the chain or on a failure.
 * Scroll callbacks from the pull-to-refresh container widen or shrink the search box and fade its
 * outer bar, using sizes that layout listeners measure.
 */
package com.seltanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.finddreams.adbanner.ImagePagerAdapter;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseApplication;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.R;
import com.seltanix.activity.SearchActivity;
import com.seltanix.activity.WebViewH5Activity;
import com.seltanix.adapter.MySelectGoodsAdapter;
import com.seltanix.bean.HomeImg;
import com.seltanix.bean.SelectGoods;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.LoadingDialog;
import com.seltanix.view.SelectedGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the four category tiles and as the item-click listener for
 * both grids and the banner; onItemClick tells these apart by the parent's id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.woman_category)//关联控件
	private RelativeLayout womenImg;//女装图片
	
	@ViewInject(R.id.shoes_category)
	private RelativeLayout shoesImg;//鞋子
	
	@ViewInject(R.id.sub_category)
	private RelativeLayout luggageImg;//箱包
	
	@ViewInject(R.id.jewelry_category)
	private RelativeLayout jewelryImg;//首饰
	
	@ViewInject(R.id.featured_gv)
	private SelectedGridView sGridView;//精选
	
	@ViewInject(R.id.newproduct_gv)
	private SelectedGridView nGridView;//新品

	@ViewInject(R.id.main_page_MyScrollView)
	private PullToRefreshScrollView scrollView;//刷新控件
	
	@ViewInject(R.id.main_page_frame)
	private FrameLayout frameLayout;
	
	@ViewInject(R.id.edit_outsider_layout)
	private RelativeLayout outlayout;
	@ViewInject(R.id.edit_search)
	private RelativeLayout editLayout;
	
	@ViewInject(R.id.bottom_show)
	private TextView textView;
	
	@ViewInject(R.id.null_network_layout)
	private LinearLayout nullLayout;
	
	@ViewInject(R.id.home_network_layout)
	private FrameLayout networkLayout;
	
	private HttpUtils httpUtils;//联网框架

	private BitmapUtils bitmapUtils;//加载图片框架

	private List<String> imageUrlList = new ArrayList<String>();//广告栏图片集合

	/**
	 * Bottom of the banner frame, updated on every global layout and used as the scroll range for
	 * the search bar's fade and shrink; it stays 0 until the first layout.
	 */
	private int searchLayoutTop;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;//轮播指示器
	
	/**
	 * Tags stored on the category tiles and passed unchanged to the host through
	 * CtgBtnClickListener.
	 */
	private final int WOMENIV = 1;//标记
	private final int SHOESIV = 2;//
	private final int LUGGAGEIV =3;//
	private final int JEWELRYIV = 4;
	private Bundle bundle;

	private MySelectGoodsAdapter adapter;//精选适配器

	private MySelectGoodsAdapter nadapter;

	/**
	 * Handles of the chain's requests, kept so onDestroy can cancel them; each is overwritten when
	 * the chain is started again.
	 */
	private HttpHandler<String> bannerRequest;//网络请求返回值

	private HttpHandler<String> featuredRequest;
	private HttpHandler<String> newProductsRequest;

	/**
	 * Backing lists shared with the grid adapters; they are cleared and refilled in place so the
	 * adapters built in initView keep pointing at the same lists.
	 */
	private List<SelectGoods> datas = new ArrayList<SelectGoods>();//精选数据

	private List<SelectGoods> ndatas = new ArrayList<SelectGoods>();//新品数据

	private Intent intent;//意图

	private LoadingDialog dialog;

	/**
	 * Set once the search box reports a nonzero width, after which defaultwith is no longer
	 * updated.
	 */
	public boolean hasMeasured = false;//是否已经测量

	private int defaultwith = 0;//搜索框默认宽度
	/**
	 * Implemented by the hosting activity to receive the tapped category tag; if the activity does
	 * not implement it, tile taps do nothing.
	 */
	public interface CtgBtnClickListener {
		public void onCtgBtnClick(int btnNo);
	}

	/*
	 * 
	 * 控件初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		// Binds the @ViewInject fields and the @OnClick method, so it must run before any field
		// below is touched.
		ViewUtils.inject(HomeFragment.this, rootView);//初始化control
		scrollView.setScrollingWhileRefreshingEnabled(true);
		// Hides the search bar while the container reports a negative value and shows it
		// otherwise.
		scrollView.setOnCallBack(new PullToRefreshBase.OnCallBack() {

			@Override
			public void callBack(int value) {
				if(value<0){
					outlayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
				}else{
					outlayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		scrollView
		.setOnScrollChangedListener(new PullToRefreshScrollView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int l, int t, int oritention) {
				//t 距离顶部的距离
				ViewGroup.LayoutParams params = editLayout.getLayoutParams() ;
				// When oritention is 1 the box grows by t/100 pixels per callback, capped at 90%
				// of the outer bar. With t 250, current width 300 and outer width 400, the width
				// becomes 2 + 300 = 302, which is under the cap of 360. At t 0 it snaps back to
				// the default width and background.
				if (oritention == 1) {
					if (t > 0) {
						int scollwidth = t/100+editLayout.getMeasuredWidth();
						if(scollwidth<(outlayout.getMeasuredWidth()*90/100)){
							editLayout.setBackgroundResource(R.drawable.searchviewicon);
							params.width = scollwidth;
						}else{
							editLayout.setBackgroundResource(R.drawable.searchviewicon);
							params.width = outlayout.getMeasuredWidth()*90/100;
						}
		
					}else if(t==0){
						editLayout.setBackgroundResource(R.drawable.searchimg);
						params.width = defaultwith;
					}
					editLayout.setLayoutParams(params);
					
				} else if (oritention == 16) {
					// When oritention is 16 and t is within the banner height, the box shrinks by
					// searchLayoutTop/100 per callback, so width 302 with searchLayoutTop 500
					// becomes 297. If the result is not above the default width, or is above the
					// cap, it snaps to the default width and background.
					if (t > 0&&t<=searchLayoutTop) {
						int scollwidth = editLayout.getMeasuredWidth()-searchLayoutTop/100;
						if(scollwidth>defaultwith&&scollwidth<=(outlayout.getMeasuredWidth()*90/100)){
							editLayout.setBackgroundResource(R.drawable.searchviewicon);
							params.width = scollwidth;
						}else{
							editLayout.setBackgroundResource(R.drawable.searchimg);
							params.width = defaultwith;
						}
	
					}else if(t==0){
						editLayout.setBackgroundResource(R.drawable.searchimg);
						params.width = defaultwith;
					}
					editLayout.setLayoutParams(params);

				}
			}

			@Override
			public void onScrollt(int t) {
				// Fades the outer bar in as the content scrolls over the banner: t 250 with
				// searchLayoutTop 500 gives alpha 0.5.
				outlayout.setAlpha((float)t / searchLayoutTop);
			}
		});
		scrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down reruns the whole request chain; the indicator is closed by the
				// new-products success or by a banner failure.
				initHomeImg();//下拉刷新
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pulling up loads nothing and only ends the refresh animation after two seconds.
				scrollView.postDelayed(new Runnable() {

					@Override
					public void run() {

						scrollView.onRefreshComplete();

					}
				}, 2000);
			}

		});
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		dialog = new LoadingDialog(getActivity(), R.style.progress_dialog,
				"加载中..."); 
		// The dialog is closed only by the request callbacks, not by outside taps.
		dialog.setCanceledOnTouchOutside(false); 
		// initView must come before initHomeImg, because the callbacks fill the adapters and the
		// banner view created there.
		initView(rootView);
		initHomeImg();
		editLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		
		return rootView;

	}

	/*
	 * 
	 * 图片数据
	 */

	private void initHomeImg() {

		// First request of the chain; its dialog is shown at start only while the host activity
		// exists and is not finishing.
		bannerRequest = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://portal.shop.example/queryRecommandedProductByArea1?recommandAreaId=19",
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						
						if(getActivity()!=null){
							if (!HomeFragment.this.getActivity().isFinishing()){
								dialog.show();
							}
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {//加载失败
						// Callbacks may arrive after the fragment is detached, so each one touches
						// views only while getActivity() is non-null. On failure the no-network
						// layout replaces the content, and the dialog and refresh indicator are
						// closed.
						if(getActivity()!=null){
							if(!NetWorkUtils.isNetworkAvailable(getActivity())){
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}else{
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							if(scrollView.isRefreshing())
								scrollView.onRefreshComplete();
						}
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {//加载成功
						// The body is parsed as a JSON array of HomeImg, and only each item's
						// picture path is kept, in response order.
						List<HomeImg> list = JSONArray.parseArray(arg0.result,
								HomeImg.class);		
						if(getActivity()!=null){
							// Cleared first so that a refresh replaces the banner images instead
							// of appending to them.
							if (!imageUrlList.isEmpty()) {
								imageUrlList.clear();
							}
							for (int i = 0; i < list.size(); i++) {

								imageUrlList.add(list.get(i).getPicPath());
							}
							mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(),
									imageUrlList, bitmapUtils, true)
									.setInfiniteLoop(true));
							mViewFlow.setmSideBuffer(imageUrlList.size()); 
							mViewFlow.setFlowIndicator(mFlowIndicator);		
							mViewFlow.setTimeSpan(4000);
							// Starts at a position that is a multiple of the image count and far
							// from 0 (5 images give 5000), for the infinite-loop adapter.
							mViewFlow.setSelection(imageUrlList.size() * 1000);

								// 设置首位图片轮播
							mViewFlow.startAutoFlowTimer(); // 启动自动播放

							// The featured request starts only after the banner succeeds, so a
							// banner failure stops the chain.
							initChooseData();
						}
						

					}

	});

	}


/**
 * 解析精选数据 覆盖adapter
 */
	private void initChooseData() {
		// Second request. On failure it shows the no-network layout and closes the dialog. On
		// success it refreshes the featured grid and then starts the new-products request.
		featuredRequest = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://portal.shop.example/queryRecommandedProductByArea1?recommandAreaId=5",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(getActivity()!=null){
							if(!NetWorkUtils.isNetworkAvailable(getActivity())){
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}else{
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}
							if (dialog!= null && dialog.isShowing())
								dialog.dismiss();
						}
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						List<SelectGoods> list = JSONArray.parseArray(arg0.result,
								SelectGoods.class);
						if(getActivity()!=null){
							if(!datas.isEmpty())
								datas.clear();
							// Refilled in place before the adapter is notified, since the adapter
							// holds this same list.
							datas.addAll(list);
							adapter.notifyDataSetChanged();
							
							initNewData();
						}
						
					}

				});

		

	}

	/**
	 * 解析新品数据 覆盖适配器
	 * 
	 */
	private void initNewData() {
		// Last request of the chain. Only its success hides the no-network layout and brings the
		// content back, then closes the dialog and indicator and shows the bottom text view, which
		// its failure hides.
		newProductsRequest = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://portal.shop.example/queryRecommandedProductByArea1?recommandAreaId=6",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(getActivity()!=null){
							if(!NetWorkUtils.isNetworkAvailable(getActivity())){
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}else{
								nullLayout.setVisibility(View.VISIBLE);
								networkLayout.setVisibility(View.GONE);
							}
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							textView.setVisibility(View.GONE);
						}
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(getActivity()!=null){
							nullLayout.setVisibility(View.GONE);
							networkLayout.setVisibility(View.VISIBLE);
							List<SelectGoods> list1 = JSONArray.parseArray(
									arg0.result, SelectGoods.class);
							if(!ndatas.isEmpty())
								ndatas.clear();
							ndatas.addAll(list1);
							nadapter.notifyDataSetChanged();
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							if(scrollView.isRefreshing())
								scrollView.onRefreshComplete();
							textView.setVisibility(View.VISIBLE);
							if(scrollView.isRefreshing())
								scrollView.onRefreshComplete();
						}
						

					}

				});
	}

	private void initView(View view) {

		// Both grids use one adapter class over the fragment's own lists, so later requests only
		// need to refill those lists.
		adapter = new MySelectGoodsAdapter(datas, getActivity(), bitmapUtils);
		nadapter = new MySelectGoodsAdapter(ndatas, getActivity(), bitmapUtils);
		sGridView.setOnItemClickListener(this);
		nGridView.setOnItemClickListener(this);
		sGridView.setAdapter(adapter);
		nGridView.setAdapter(nadapter);
		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);// 轮播图控件
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);// 轮播指示器
		womenImg.setOnClickListener(this);
		shoesImg.setOnClickListener(this);
		luggageImg.setOnClickListener(this);
		jewelryImg.setOnClickListener(this);

		// The tags are boxed Integers read back in onClick; only these four views use this
		// fragment as their click listener, so every click it receives has a tag.
		womenImg.setTag(WOMENIV);// 标记 给父控件标记
		shoesImg.setTag(SHOESIV);
		luggageImg.setTag(LUGGAGEIV);
		jewelryImg.setTag(JEWELRYIV);
		
		
		// searchLayoutTop is refreshed on every layout pass, so it follows the banner frame's
		// current bottom.
		ViewTreeObserver vto = frameLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				searchLayoutTop = frameLayout.getBottom();
			    
			}
		});
		
		ViewTreeObserver vto1 = editLayout.getViewTreeObserver();
		// Runs before each draw until the search box has a nonzero width; that first width becomes
		// defaultwith, the size the box returns to. Returning true lets every draw go ahead.
		vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					defaultwith =  editLayout.getWidth();
                    if(defaultwith!=0)
					hasMeasured = true;
					
				}
				return true;
			}
		});

		mViewFlow.setOnItemClickListener(this);
	
		
	}

	@Override
	public void onClick(View v) {
		int categoryNo = (Integer) v.getTag();// 这个方法就是获取我们之前在控件上设置的tag属性值
		
		// Forwards the tag (1 to 4) to the host only when the host implements CtgBtnClickListener.
		if (getActivity() instanceof CtgBtnClickListener)
			((CtgBtnClickListener) getActivity()).onCtgBtnClick(categoryNo);// 告诉home
																			// activity
																			// 是点击了哪一个

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.viewflow:
			// Banner items open the web view screen with no extras, whichever image was tapped.
			startActivity(new Intent(getActivity(),WebViewH5Activity.class));
			break;
		case R.id.featured_gv:
			intent = new Intent(getActivity(), GoodsDetailsActivity.class);
			bundle = new Bundle();
			// The detail address is the fixed base plus the text after the first match of the
			// split pattern in the item's link; a link with no match has no element at index 1,
			// and the lookup throws.
			bundle.putString("url",
					"http://www.shop.example/product/queryPartProduct"
							+ (datas.get(position).getLink().split("details.html?")[1]));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.newproduct_gv:
			intent = new Intent(getActivity(), GoodsDetailsActivity.class);
			bundle = new Bundle();
			bundle.putString("url",
					"http://www.shop.example/product/queryPartProduct"
							+ (ndatas.get(position).getLink().split("details.html?")[1]));
			intent.putExtras(bundle);
			startActivity(intent);
			break;		
		default:
			break;
		}	
	}
/**
 * 按钮点击事件
 * @param view
 */
	@OnClick(R.id.bottom_show)
	public void OnClick(View view){
		// Tapping the bottom text view reruns the whole chain from the banner request.
		initHomeImg();
		
	}

    /*
     * 摧毁网络请求
     * 
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels each request handle still held and clears it.
		if(bannerRequest!=null){
			bannerRequest.cancel();
			bannerRequest = null;
		}
		if(featuredRequest!=null){
			featuredRequest.cancel();
			featuredRequest = null;
		}
		if(newProductsRequest!=null){
			newProductsRequest.cancel();
			newProductsRequest = null;
		}
	}

}
