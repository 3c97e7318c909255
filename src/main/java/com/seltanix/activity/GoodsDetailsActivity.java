/*
 * Shows one product's detail screen with an image pager, prices, a spec popup, evaluations, a
 * favorite heart, and cart and buy buttons. onCreate reads the product ids from the launch extras,
 * builds the popup and starts initDatas. Its callback fills the spec lists and the pager, then
 * calls loadEvaluteDatas, which attaches the second-page fragment and closes the loading dialog.
 * The chosen specs live in c, s, l and w, where empty means unchosen. The show*Choice methods turn
 * them into a summary and a price query, and the param builders map them onto sku1 to sku3.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseApplication;
import com.seltanix.ISlideCallback;
import com.seltanix.R;
import com.seltanix.adapter.MyEvaluteTwoAdapter;
import com.seltanix.adapter.PopupwindowColorAdapter;
import com.seltanix.adapter.PopupwindowLengthAdapter;
import com.seltanix.adapter.PopupwindowSizeAdapter;
import com.seltanix.adapter.PopupwindowWeightAdapter;
import com.seltanix.adapter.RecyclePagerAdapter;
import com.seltanix.bean.AddCartLogin;
import com.seltanix.bean.AllEvalute;
import com.seltanix.bean.DetailImages;
import com.seltanix.bean.Goods;
import com.seltanix.bean.GoodsColor;
import com.seltanix.bean.GoodsLength;
import com.seltanix.bean.GoodsSize;
import com.seltanix.bean.GoodsWeight;
import com.seltanix.fragment.GoodsdetailsSenFragment;
import com.seltanix.httpretrofit2utils.RApiService;
import com.seltanix.httpretrofit2utils.RetrofitHelper;
import com.seltanix.utils.JsonHelper;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.ListViewForScrollView;
import com.seltanix.view.LoadingDialog;
import com.seltanix.view.ObservableScrollView;
import com.seltanix.view.ObservableScrollView.OnScrollChangedCallback;
import com.seltanix.view.SelectedGridView;
import com.seltanix.view.SlideDetailsLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品详情
 *
 */
public class GoodsDetailsActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener, ISlideCallback {

    /**
     * Pager adapter over imgList, rebuilt on each successful product load and given the shared
     * BitmapUtils for loading images.
     */
    private RecyclePagerAdapter viewpageradapter;
    /**
     * Pull-to-refresh wrapper around the image pager. The inner ViewPager is reached through
     * getRefreshableView, and a pull from the start closes the screen instead of reloading.
     */
    @ViewInject(R.id.shopping_details_viewPager)
    private PullToRefreshViewPager viewPager;
    /**
     * Layout params shared by every page dot made in setRound: 20 by 20 pixels with 8-pixel left
     * and right margins.
     */
    LayoutParams params;
    @ViewInject(R.id.redLayout)
    private LinearLayout redlayout;
    /**
     * Page dots built in setRound, one per imgList entry and in the same order, so setCurrentDot
     * can use one index for both lists.
     */
    List<TextView> points;
    @ViewInject(R.id.shopping_price)
    private TextView shop_price;
    @ViewInject(R.id.shopping_details_show)
    private TextView shop_details_describe;
    @ViewInject(R.id.bottom_shopping_number)
    private TextView textView;
    /**
     * Taken from the application's shared bitmap config and used for the pager, the popup
     * thumbnail and the evaluation rows.
     */
    private BitmapUtils bitmapUtils;
    private Bundle bundle;
    /**
     * Product identifiers filled in onCreate from the launch extras; they stay 0 when there are no
     * extras. An acceId of 0 keeps the accessoryId parameter out of every request.
     */
    private int productId = 0;
    private int ptypeId = 0;
    private int clothingId = 0;
    private int acceId = 0;
    /**
     * Parsed product, null until initDatas succeeds. The spec item clicks, the show*Choice methods
     * and both param builders read it, so they depend on the load having finished.
     */
    private Goods goods;
    /**
     * Query-like string from the extras. When it is present and non-empty, it replaces the
     * separate id extras.
     */
    private String url = null;
    /**
     * Relative image paths for the pager: up to five sub-images, or one fallback path when all are
     * empty. Rebuilt on each load.
     */
    private List<String> imgList = new ArrayList<String>();
    @ViewInject(R.id.collecting_img)
    private ImageView collectImg;
    @ViewInject(R.id.back)
    private ImageView backImg;
    @ViewInject(R.id.bottom_shopping_cart)
    private RelativeLayout cartLayout;
    /**
     * Popup buttons. addBtn and payBtn appear together when the popup is opened from the spec row,
     * while each ensure button appears alone when opened from the matching bottom action.
     */
    private Button addBtn, payBtn, ensureaddBtn, ensurepayBtn, ensurereservationBtn;
    private RelativeLayout addlayout, reducelayout;
    /**
     * Bottom-bar buy button, separate from payBtn in the popup. Both get the same label, and
     * payOnClick picks the popup mode from this one's text.
     */
    @ViewInject(R.id.bottom_shopping_pay)
    private Button paybtn;
    /**
     * numtv shows the quantity, and the four label views hold each spec group's key followed by a
     * colon.
     */
    private TextView numtv, cTextView, sTextView, lTextView, wTextView;
    private ImageView addImg, reduceImg, iView;
    @ViewInject(R.id.goods_details_name)
    private TextView shop_name;
    private TextView goodsPrice;
    private SelectedGridView colorGridview, sizeGridview, lengthGridview, weigthGridview;
    /**
     * Row containers for the four spec groups. Their visibility decides which prompts the
     * show*Choice methods print and which groups onClick requires before a cart or buy request.
     */
    private LinearLayout clayout, slayout, llayout, wlayout;
    /**
     * Spec popup, built once in initPopupWindow during onCreate and then reused. Every show path
     * dims the window to 0.3 alpha, and the dismiss listener restores 1.
     */
    private PopupWindow pwindow;
    /**
     * Selection adapters bound to listColor, listSize, listLength and listWeigth. The load refills
     * those lists in place and notifies, so each adapter keeps the same backing list.
     */
    private PopupwindowColorAdapter colorAdapter;
    private PopupwindowSizeAdapter sizeAdapter;
    private PopupwindowLengthAdapter lenghtAdapter;
    private PopupwindowWeightAdapter weightAdapter;
    private HttpUtils httpUtils;
    /**
     * Chosen spec names for color, size, length and weight, copied from the clicked or preselected
     * items. An empty string means nothing is chosen in that group.
     */
    private String c = "", s = "", l = "", w = "";
    private List<GoodsColor> listColor = new ArrayList<GoodsColor>();
    private List<GoodsSize> listSize = new ArrayList<GoodsSize>();
    private List<GoodsLength> listLength = new ArrayList<GoodsLength>();
    private List<GoodsWeight> listWeigth = new ArrayList<GoodsWeight>();
    /**
     * Quantity in the popup. onClick keeps it at 1 or more, and both reservation paths force it
     * back to 1.
     */
    private int number = 1;
    /**
     * Session id for the Cookie header. It is null until onResume, after which it holds the stored
     * value or an empty string.
     */
    private String sessionId = null;
    /**
     * Cart total read from the goodsallnumber preferences by sharedPreferences.
     */
    private int goodsnumber = 0;
    @ViewInject(R.id.select_goods_info)
    private TextView goodsInfo;
    /**
     * Popup copy of the selection summary; every summary update writes the same text to goodsInfo
     * and to this view.
     */
    private TextView pupwindowinfo;
    @ViewInject(R.id.slidedetails)
    private SlideDetailsLayout mSlideDetailsLayout;
    @ViewInject(R.id.goods_content)
    private FrameLayout contentLayout;
    @ViewInject(R.id.goods_details_behind)
    private FrameLayout behindLayout;
    @ViewInject(R.id.goods_details_front)
    private ObservableScrollView scrollView;
    /**
     * Latest vertical scroll offset of the front page. It is compared with top to pick the dark or
     * light icon set after a favorite change.
     */
    private int srolldistance;
    @ViewInject(R.id.top_layout)
    private RelativeLayout topLayout;


    @ViewInject(R.id.goods_evaluate_number)
    private TextView evaluteTv;

    @ViewInject(R.id.goods_evaluate_listView)
    private ListViewForScrollView lv;

    @ViewInject(R.id.comment_layout)
    private RelativeLayout commentLayout;
    /**
     * Loading dialog shown in onCreate. Only the product-not-found path, a failed product request
     * or either loadEvaluteDatas callback dismisses it.
     */
    private LoadingDialog dialog;
    /**
     * Editor over the goodsallnumber preferences; callback stores the new cart total under
     * goodsnumber with it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Retrofit call for the product details, kept so onDestroy can cancel it.
     */
    private Call<ResponseBody> call;
    HttpHandler<String> evaluateRequest;
    /**
     * Handles of the latest xUtils request of each kind. A new request overwrites the previous
     * handle, so onDestroy can only cancel the most recent one of each kind.
     */
    private HttpHandler<String> priceRequest, collectStateRequest, collectRequest, cancelCollectRequest, buyNowRequest, addCartRequest;
    /**
     * Maps built from the attrKey and detail objects of each successful product response. They are
     * public and static, so they outlive this activity and are overwritten by the next load.
     */
    public static Map<String, Object> mapkey;
    public static Map<String, Object> mapvalue;
    /**
     * Static list of all evaluations in reversed server order, cleared and refilled by
     * loadEvaluteDatas; only its first two entries are shown on this page.
     */
    public static List<AllEvalute> datas = new ArrayList<AllEvalute>();
    /**
     * Static reference to the product's detail image list, set on each successful load.
     */
    public static List<DetailImages> listimgs;
    /**
     * The goodsallnumber preferences, read for the cart total in sharedPreferences.
     */
    private SharedPreferences sp;
    /**
     * Injected from the same view id as mSlideDetailsLayout, so both fields point to one view.
     */
    @ViewInject(R.id.slidedetails)
    private SlideDetailsLayout slideDetailsLayout;
    /**
     * Hint text under the front page. The slide listener switches it to say which way the next
     * drag goes.
     */
    @ViewInject(R.id.scroll_info)
    private TextView scrolltv;
    /**
     * Measured height of the top bar, set in onWindowFocusChanged and 0 before the first focus. It
     * is the scroll threshold for the bar fade and icon sets, and the behind layout's top padding
     * when the detail page is open.
     */
    private int top;
    /**
     * Product number sent with the detail, price, cart, buy and evaluation requests.
     */
    private String productNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetails);
        ViewUtils.inject(this);
        // The cart total is kept in the goodsallnumber preferences so it persists between screens
        // and launches.
        sp = getSharedPreferences("goodsallnumber", Context.MODE_PRIVATE);
        editor = sp.edit();
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        // Shows the dialog only while the activity is not finishing. It stays up until the product
        // or evaluation loading ends.
        if (!isFinishing()) {
            dialog.show();
        }
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        bundle = getIntent().getExtras();
        // With no extras, every id keeps its 0 default and the detail request is still sent with
        // those values.
        if (bundle != null) {
            // A non-empty url extra takes priority over the separate id extras.
            if (!"".equals(bundle.getString("url", ""))) {
                url = bundle.getString("url", "");
                // Only the value after the first equals sign of each part is used, so the parts'
                // order matters and their keys are ignored. Example: a=12&b=5&c=1&d=7&e=P01 gives
                // productId 12, ptypeId 5, acceId 1, clothingId 7 and productNo P01.
                String[] urlParams = url.split("&");
                if (urlParams.length == 5) {
                    productId = Integer.parseInt(urlParams[0].split("=")[1]);
                    ptypeId = Integer.parseInt(urlParams[1].split("=")[1]);
                    acceId = Integer.parseInt(urlParams[2].split("=")[1]);
                    clothingId = Integer.parseInt(urlParams[3].split("=")[1]);
                    productNo = urlParams[4].split("=")[1];
                } else {
                    productId = Integer.parseInt(urlParams[0].split("=")[1]);
                    ptypeId = Integer.parseInt(urlParams[1].split("=")[1]);
                    clothingId = Integer.parseInt(urlParams[2].split("=")[1]);
                    productNo = urlParams[3].split("=")[1];
                }

            } else {
                // getInt returns 0 for a missing key, so an absent accessoryId extra means no
                // accessory id is sent.
                productId = bundle.getInt("productId");
                ptypeId = bundle.getInt("ptypeId");
                clothingId = bundle.getInt("clothingId");
                productNo = bundle.getString("productNo");
                acceId = bundle.getInt("accessoryId");
            }
        }
        // Only a pull from the start of the pager is enabled, so the pull-up callback never fires.
        viewPager.setMode(Mode.PULL_FROM_START);
        viewPager.setOnRefreshListener(new OnRefreshListener2<ViewPager>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                // A pull-down works as a close gesture: after 500 ms the refresh indicator is
                // reset and the activity finishes.
                viewPager.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.onRefreshComplete();
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {

            }
        });

        /**
         * 页面滑动监听
         */
        viewPager.getRefreshableView().setOnPageChangeListener(this);
        slideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {

            @Override
            public void onStatucChanged(SlideDetailsLayout.Status status) {
                // Reads the layout's own mStatus field rather than the status argument. When the
                // page is open, the behind layout gets top padding equal to the top bar height so
                // its content starts below the bar; closing removes the padding.
                if (slideDetailsLayout.mStatus == SlideDetailsLayout.Status.OPEN) {
                    scrolltv.setText("继续下滑，返回商品详情");
                    behindLayout.setPadding(0, top, 0, 0);
                } else {
                    scrolltv.setText("继续拖动，查看图文详情");
                    behindLayout.setPadding(0, 0, 0, 0);
                }
            }
        });
        /**
         * Scrollview 监听
         */
        scrollView.setOnScrollChangedListener(new OnScrollChangedCallback() {

            @Override
            public void onScroll(int l, int t, int oritention) {

            }

            @Override
            public void onScrollt(int t) {
                // Fades the top bar in as the page scrolls: with top 120, t 60 gives alpha 0.5 and
                // t 120 gives 1. Until onWindowFocusChanged sets top it is 0, and the float
                // division yields infinity, or NaN when t is also 0.
                topLayout.setAlpha((float) t / top);
                srolldistance = t;
                // The heart's focusable flag stands for collected. Below the bar height the dark
                // icon set is used for the heart and the back arrow; above it, the light set.
                if (collectImg.isFocusable() == true) {
                    if (t >= top) {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectdown));
                        backImg.setImageDrawable(getResources().getDrawable(R.drawable.back2));
                    } else {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collecttop));
                        backImg.setImageDrawable(getResources().getDrawable(R.drawable.back));
                    }
                } else {
                    if (t >= top) {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull));
                        backImg.setImageDrawable(getResources().getDrawable(R.drawable.back2));
                    } else {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull2));
                        backImg.setImageDrawable(getResources().getDrawable(R.drawable.back));
                    }
                }

            }
        });

        // The popup must exist before initDatas, because the load callback writes into its views,
        // lists and adapters.
        getPopupWindow();
        initDatas();
    }

    /**
     * 规格弹出框：已存在则关闭，否则创建
     */
    private void getPopupWindow() {
        // In onCreate pwindow is still null, so this builds the popup; any later call only
        // dismisses the existing one.
        if (pwindow != null) {
            pwindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * 设置规格弹出框
     */
    private void initPopupWindow() {
        // Inflated without a parent, because the view becomes the PopupWindow content.
        View pwindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_color_size, null);
        numtv = (TextView) pwindow_view.findViewById(R.id.goods_num);
        pupwindowinfo = (TextView) pwindow_view.findViewById(R.id.goods_select_info);
        clayout = (LinearLayout) pwindow_view.findViewById(R.id.goods_linear_color);
        slayout = (LinearLayout) pwindow_view.findViewById(R.id.goods_linear_size);
        llayout = (LinearLayout) pwindow_view.findViewById(R.id.goods_linear_length);
        wlayout = (LinearLayout) pwindow_view.findViewById(R.id.goods_linear_weight);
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
        reducelayout = (RelativeLayout) pwindow_view.findViewById(R.id.reduce_num);
        addlayout = (RelativeLayout) pwindow_view.findViewById(R.id.add_num);
        goodsPrice = (TextView) pwindow_view.findViewById(R.id.goods_price);
        colorGridview = (SelectedGridView) pwindow_view.findViewById(R.id.goods_color_list);
        sizeGridview = (SelectedGridView) pwindow_view.findViewById(R.id.goods_size_list);
        lengthGridview = (SelectedGridView) pwindow_view.findViewById(R.id.goods_length_list);
        weigthGridview = (SelectedGridView) pwindow_view.findViewById(R.id.goods_weight_list);

        // All popup buttons and the quantity controls go to this activity's onClick, which
        // switches on the view id.
        reducelayout.setOnClickListener(this);
        addlayout.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        ensureaddBtn.setOnClickListener(this);
        ensurepayBtn.setOnClickListener(this);
        ensurereservationBtn.setOnClickListener(this);
        /**
         * 颜色点击事件
         */
        colorGridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the clicked color and marks it selected, then recomputes the summary
                // from all chosen values.
                c = listColor.get(position).getColorName();
                colorAdapter.setSelectedItem(position);
                colorAdapter.notifyDataSetChanged();
                // The summary routine depends on ptypeId and, for 5, on acceId and the product's
                // jewelry id; other combinations only update the selection.
                if (ptypeId == 1 || ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
                    showColorSizeChoice();
                } else if (ptypeId == 5) {
                    // For acceId 2 only color exists, so the summary and price query use color
                    // alone, sent as sku2 as in the param builders.
                    if (acceId == 2) {
                        if (!("").equals(c)) {
                            goodsInfo.setText("已选：" + c);
                            pupwindowinfo.setText("已选：" + c);
                            queryPrice("", c, "");
                        } else {
                            if (("").equals(c) && clayout.getVisibility() == View.VISIBLE) {
                                goodsInfo.setText("请选择：" + goods.getColor().getKey());
                                pupwindowinfo.setText("请选择：" + goods.getColor().getKey());
                            }
                        }
                    } else if (acceId == 1) {
                        // goods is non-null here, because the grid has items only after a
                        // successful load has filled listColor.
                        if (goods.getDetail().getJewelryId() == 6) {
                            showColorSizeLengthChoice();
                        }
                    }
                }

            }
        });
        // The adapter wraps listColor itself, so the load callback refills that list in place and
        // then notifies the adapter.
        colorAdapter = new PopupwindowColorAdapter(listColor, getApplicationContext());
        colorGridview.setAdapter(colorAdapter);
        /**
         * 尺寸 添加点击事件
         */
        sizeGridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Size clicks feed the color-size summary for ptypeId 1 to 4. For ptypeId 5 with
                // acceId 1, they feed the routine for jewelry id 6 or 4.
                s = listSize.get(position).getSizeName();
                sizeAdapter.setSelectedItem(position);
                sizeAdapter.notifyDataSetChanged();
                if (ptypeId == 1 || ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
                    showColorSizeChoice();
                } else if (ptypeId == 5) {
                    if (acceId == 1) {
                        if (goods.getDetail().getJewelryId() == 6) {
                            showColorSizeLengthChoice();
                        } else if (goods.getDetail().getJewelryId() == 4) {
                            showLengthWeightSizeChoice();
                        }
                    }
                }

            }
        });
        sizeAdapter = new PopupwindowSizeAdapter(listSize, getApplicationContext());
        sizeGridview.setAdapter(sizeAdapter);

        /**
         * 长度添加点击事件
         */
        lengthGridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Length only applies to ptypeId 5 with acceId 1, so for other types the click
                // just records the choice.
                l = listLength.get(position).getLengthName();
                lenghtAdapter.setSelectedItem(position);
                lenghtAdapter.notifyDataSetChanged();
                if (ptypeId == 5 && acceId == 1) {
                    if (goods.getDetail().getJewelryId() == 6) {
                        showColorSizeLengthChoice();

                    } else if (goods.getDetail().getJewelryId() == 4) {
                        showLengthWeightSizeChoice();

                    }
                }
            }
        });
        lenghtAdapter = new PopupwindowLengthAdapter(listLength, getApplicationContext());
        lengthGridview.setAdapter(lenghtAdapter);

        /**
         * 重量 添加点击事件
         */
        weigthGridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Weight only feeds the routine for jewelry id 4.
                w = listWeigth.get(position).getWeightName();
                weightAdapter.setSelectedItem(position);
                weightAdapter.notifyDataSetChanged();
                if (ptypeId == 5 && acceId == 1 && goods.getDetail().getJewelryId() == 4) {
                    showLengthWeightSizeChoice();
                }
            }
        });
        weightAdapter = new PopupwindowWeightAdapter(listWeigth, getApplicationContext());
        weigthGridview.setAdapter(weightAdapter);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // 创建一个PopuWidow对象
        pwindow = new PopupWindow(pwindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Integer math sets the popup to two thirds of the display height: 1920 gives 1280, and
        // 1000 gives 666.
        pwindow.setHeight(display.getHeight() * 2 / 3);
        pwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable plus outside touchable lets a tap outside the popup or the back key close it,
        // which runs the dismiss listener.
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pwindow.setAnimationStyle(R.style.popupWindow_anim_style);
        // Every show path lowers the window alpha to 0.3; this listener restores full opacity
        // however the popup is closed.
        pwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置小圆点
     */
    private void setRound() {
        // Creates one dot per image and adds them to redlayout. The first dot starts red to match
        // page 0, and points is replaced with the new set.
        points = new ArrayList<TextView>();
        params = new LayoutParams(20, 20);
        // 设置文字的外边距
        params.leftMargin = 8;
        params.rightMargin = 8;
        for (int i = 0; i < imgList.size(); i++) {
            TextView tv = new TextView(getApplicationContext());
            tv.setLayoutParams(params);
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.red);
            } else {
                tv.setBackgroundResource(R.drawable.gray);
            }
            tv.setGravity(Gravity.CENTER);
            points.add(tv);
            redlayout.addView(tv);
        }
    }

    /**
     * 加载数据
     */
    private void initDatas() {
        // ptypeId, clothingId and productId are always sent as strings, even when 0; accessoryId
        // is sent only when it is non-zero.
        RApiService service = RetrofitHelper.getInstance().getRetrofit().create(RApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ptypeId", String.valueOf(ptypeId));
        params.put("clothingId", String.valueOf(clothingId));
        params.put("productId", String.valueOf(productId));
        params.put("productNo", productNo);
        if (acceId != 0) {
            params.put("accessoryId", String.valueOf(acceId));
        }
        // The call is kept so onDestroy can cancel it. Retrofit on Android runs both callbacks on
        // the main thread, so the views can be updated directly.
        call = service.postCallGoodsDetails(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response goes to onFailure with the HTTP message, so it gets the same
                // toast and dialog handling as a network error.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                try {
                    // string reads and closes the body, so it can be read only once; an
                    // IOException is printed and the rest of the setup is skipped.
                    String result = response.body().string();
                    // Two exact response strings mark a product that is missing or does not match;
                    // any other body is parsed as a product.
                    if (!"{\"productDetail\":\"id-null\"}".equals(result) && !"{\"productDetail\":\"no-mismatch\"}".equals(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // attrKey and detail are required keys. If either is missing,
                            // getString throws and the catch below skips the rest of the setup.
                            mapkey = JsonHelper.getMapForJson(jsonObject.getString("attrKey").toString());
                            mapvalue = JsonHelper.getMapForJson(jsonObject.getString("detail").toString());
                            // The same text is parsed a second time with fastjson into the Goods
                            // bean that the rest of the class reads.
                            goods = com.alibaba.fastjson.JSONObject.parseObject(result, Goods.class);
                            if (goods != null) {
                                listimgs = goods.getDetailImages();
                                shop_name.setText(goods.getDetail().getProductName());
                                // Prices are shown with a currency sign and two decimals, so 199.5
                                // becomes 199.50.
                                shop_price.setText("\uffe5" + String.format("%.2f", goods.getDetail().getPrice()));
                                shop_details_describe.setText(goods.getDetail().getProductFocus());
                                goodsPrice.setText("\uffe5" + String.format("%.2f", goods.getDetail().getPrice()));
                                //取决使用哪种按钮
                                if (goods.getExperience() == 1) {
                                    // The experience flag sets both buy labels. payOnClick and
                                    // onClick later compare these labels to choose between buying
                                    // and reserving.
                                    paybtn.setText("预约体验");
                                    payBtn.setText("预约体验");
                                } else {
                                    paybtn.setText("立即购买");
                                    payBtn.setText("立即购买");
                                }
                                // ptypeId 1 to 4 use only color and size, so the length and weight
                                // rows are hidden.
                                if (ptypeId == 1 || ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
                                    llayout.setVisibility(View.GONE);
                                    wlayout.setVisibility(View.GONE);
                                    // Each spec group follows the same steps. The row is hidden
                                    // when its key is absent or its list holds a null or is empty.
                                    // Otherwise it is shown with its key as label and its list
                                    // refilled in place. A single non-empty option is preselected,
                                    // and a single empty name hides the row. Groups of up to two
                                    // options get two columns, larger groups four.
                                    if (jsonObject.has("color")) {
                                        List<GoodsColor> color = goods.getColor().getValue();
                                        // contains(null) catches null entries in the server list
                                        // before any name is read from them.
                                        if (color.contains(null)) {
                                            clayout.setVisibility(View.GONE);
                                        } else if (color.isEmpty()) {
                                            clayout.setVisibility(View.GONE);
                                        } else {
                                            clayout.setVisibility(View.VISIBLE);
                                            cTextView.setText(goods.getColor().getKey() + ":");
                                            if (!listColor.isEmpty()) {
                                                listColor.clear();
                                            }
                                            listColor.addAll(color);
                                            // A lone option is chosen for the user, so the
                                            // required-selection check in onClick passes without a
                                            // click.
                                            if (listColor.size() == 1) {
                                                if (!TextUtils.isEmpty(listColor.get(0).getColorName())) {
                                                    c = listColor.get(0).getColorName();
                                                    colorAdapter.setSelectedItem(0);
                                                    colorAdapter.notifyDataSetChanged();
                                                } else {
                                                    clayout.setVisibility(View.GONE);
                                                }
                                            }
                                            // Example: two colors give two columns, three colors
                                            // give four.
                                            if (color.size() <= 2) {
                                                colorGridview.setNumColumns(2);
                                            } else {
                                                colorGridview.setNumColumns(4);
                                            }
                                        }
                                    } else {
                                        clayout.setVisibility(View.GONE);
                                    }
                                    if (jsonObject.has("size")) {
                                        List<GoodsSize> size = goods.getSize().getValue();
                                        if (size.contains(null)) {
                                            slayout.setVisibility(View.GONE);
                                        } else if (size.isEmpty()) {
                                            slayout.setVisibility(View.GONE);
                                        } else {
                                            slayout.setVisibility(View.VISIBLE);
                                            sTextView.setText(goods.getSize().getKey() + ":");
                                            if (!listSize.isEmpty()) {
                                                listSize.clear();
                                            }
                                            listSize.addAll(size);
                                            if (listSize.size() == 1) {
                                                if (!TextUtils.isEmpty(listSize.get(0).getSizeName())) {
                                                    s = listSize.get(0).getSizeName();
                                                    sizeAdapter.setSelectedItem(0);
                                                    sizeAdapter.notifyDataSetChanged();
                                                } else {
                                                    slayout.setVisibility(View.GONE);
                                                }
                                            }
                                            if (size.size() <= 2) {
                                                sizeGridview.setNumColumns(2);
                                            } else {
                                                sizeGridview.setNumColumns(4);
                                            }
                                        }
                                    } else {
                                        slayout.setVisibility(View.GONE);
                                    }
                                    // Writes the summary for whatever was preselected and queries
                                    // the price once the needed choices are present.
                                    showColorSizeChoice();
                                } else if (ptypeId == 5) {
                                    // For ptypeId 5 these branches read the accessory id of the
                                    // parsed product, not the acceId field from the extras.
                                    if (goods.getDetail().getAccessoryId() == 1) {
                                        // Jewelry id 4 uses length, size and weight, so the color
                                        // row is hidden.
                                        if (goods.getDetail().getJewelryId() == 4) {
                                            clayout.setVisibility(View.GONE);
                                            if (jsonObject.has("length")) {
                                                List<GoodsLength> length = goods.getLength().getValue();
                                                if (length.contains(null)) {
                                                    llayout.setVisibility(View.GONE);
                                                } else if (length.isEmpty()) {
                                                    llayout.setVisibility(View.GONE);
                                                } else {
                                                    llayout.setVisibility(View.VISIBLE);
                                                    lTextView.setText(goods.getLength().getKey() + ":");
                                                    if (!listLength.isEmpty()) {
                                                        listLength.clear();
                                                    }
                                                    listLength.addAll(length);
                                                    if (listLength.size() == 1) {
                                                        if (!TextUtils.isEmpty(listLength.get(0).getLengthName())) {
                                                            l = listLength.get(0).getLengthName();
                                                            lenghtAdapter.setSelectedItem(0);
                                                            lenghtAdapter.notifyDataSetChanged();
                                                        } else {
                                                            llayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (length.size() <= 2) {
                                                        lengthGridview.setNumColumns(2);
                                                    } else {
                                                        lengthGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                llayout.setVisibility(View.GONE);
                                            }
                                            if (jsonObject.has("size")) {
                                                List<GoodsSize> size = goods.getSize().getValue();
                                                if (size.contains(null)) {
                                                    slayout.setVisibility(View.GONE);
                                                } else if (size.isEmpty()) {
                                                    slayout.setVisibility(View.GONE);
                                                } else {
                                                    slayout.setVisibility(View.VISIBLE);
                                                    sTextView.setText(goods.getSize().getKey() + ":");
                                                    if (!listSize.isEmpty()) {
                                                        listSize.clear();
                                                    }
                                                    listSize.addAll(size);
                                                    if (listSize.size() == 1) {
                                                        if (!TextUtils.isEmpty(listSize.get(0).getSizeName())) {
                                                            s = listSize.get(0).getSizeName();
                                                            sizeAdapter.setSelectedItem(0);
                                                            sizeAdapter.notifyDataSetChanged();
                                                        } else {
                                                            slayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (size.size() <= 2) {
                                                        sizeGridview.setNumColumns(2);
                                                    } else {
                                                        sizeGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                slayout.setVisibility(View.GONE);
                                            }
                                            if (jsonObject.has("weight")) {
                                                List<GoodsWeight> weight = goods.getWeight().getValue();
                                                if (weight.contains(null)) {
                                                    wlayout.setVisibility(View.GONE);
                                                } else if (weight.isEmpty()) {
                                                    wlayout.setVisibility(View.GONE);
                                                } else {
                                                    wlayout.setVisibility(View.VISIBLE);
                                                    wTextView.setText(goods.getWeight().getKey() + ":");
                                                    if (!listWeigth.isEmpty()) {
                                                        listWeigth.clear();
                                                    }
                                                    listWeigth.addAll(weight);
                                                    if (listWeigth.size() == 1) {
                                                        if (!TextUtils.isEmpty(listWeigth.get(0).getWeightName())) {
                                                            w = listWeigth.get(0).getWeightName();
                                                            weightAdapter.setSelectedItem(0);
                                                            weightAdapter.notifyDataSetChanged();
                                                        } else {
                                                            wlayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (weight.size() <= 2) {
                                                        weigthGridview.setNumColumns(2);
                                                    } else {
                                                        weigthGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                wlayout.setVisibility(View.GONE);
                                            }
                                            // Summarises the length, weight and size choices made
                                            // so far and queries the price when they are complete.
                                            showLengthWeightSizeChoice();
                                        } else if (goods.getDetail().getJewelryId() == 6) {
                                            // Jewelry id 6 uses color, size and length, so the
                                            // weight row is hidden.
                                            wlayout.setVisibility(View.GONE);
                                            if (jsonObject.has("color")) {
                                                List<GoodsColor> color = goods.getColor().getValue();
                                                if (color.contains(null)) {
                                                    clayout.setVisibility(View.GONE);
                                                } else if (color.isEmpty()) {
                                                    clayout.setVisibility(View.GONE);
                                                } else {
                                                    clayout.setVisibility(View.VISIBLE);
                                                    cTextView.setText(goods.getColor().getKey() + ":");
                                                    if (!listColor.isEmpty()) {
                                                        listColor.clear();
                                                    }
                                                    listColor.addAll(color);
                                                    if (listColor.size() == 1) {
                                                        if (!TextUtils.isEmpty(listColor.get(0).getColorName())) {
                                                            c = listColor.get(0).getColorName();
                                                            colorAdapter.setSelectedItem(0);
                                                            colorAdapter.notifyDataSetChanged();
                                                        } else {
                                                            clayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (color.size() <= 2) {
                                                        colorGridview.setNumColumns(2);
                                                    } else {
                                                        colorGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                clayout.setVisibility(View.GONE);
                                            }

                                            if (jsonObject.has("size")) {
                                                List<GoodsSize> size = goods.getSize().getValue();
                                                if (size.contains(null)) {
                                                    slayout.setVisibility(View.GONE);
                                                } else if (size.isEmpty()) {
                                                    slayout.setVisibility(View.GONE);
                                                } else {
                                                    slayout.setVisibility(View.VISIBLE);
                                                    sTextView.setText(goods.getSize().getKey() + ":");
                                                    if (!listSize.isEmpty()) {
                                                        listSize.clear();
                                                    }
                                                    listSize.addAll(size);
                                                    if (listSize.size() == 1) {
                                                        if (!TextUtils.isEmpty(listSize.get(0).getSizeName())) {
                                                            s = listSize.get(0).getSizeName();
                                                            sizeAdapter.setSelectedItem(0);
                                                            sizeAdapter.notifyDataSetChanged();
                                                        } else {
                                                            slayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (size.size() <= 2) {
                                                        sizeGridview.setNumColumns(2);
                                                    } else {
                                                        sizeGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                slayout.setVisibility(View.GONE);
                                            }
                                            if (jsonObject.has("length")) {
                                                List<GoodsLength> length = goods.getLength().getValue();
                                                if (length.contains(null)) {
                                                    llayout.setVisibility(View.GONE);
                                                } else if (length.isEmpty()) {
                                                    llayout.setVisibility(View.GONE);
                                                } else {
                                                    llayout.setVisibility(View.VISIBLE);
                                                    lTextView.setText(goods.getLength().getKey() + ":");
                                                    if (!listLength.isEmpty()) {
                                                        listLength.clear();
                                                    }
                                                    listLength.addAll(length);
                                                    if (listLength.size() == 1) {
                                                        if (!TextUtils.isEmpty(listLength.get(0).getLengthName())) {
                                                            l = listLength.get(0).getLengthName();
                                                            lenghtAdapter.setSelectedItem(0);
                                                            lenghtAdapter.notifyDataSetChanged();
                                                        } else {
                                                            llayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    if (length.size() <= 2) {
                                                        lengthGridview.setNumColumns(2);
                                                    } else {
                                                        lengthGridview.setNumColumns(4);
                                                    }
                                                }
                                            } else {
                                                llayout.setVisibility(View.GONE);
                                            }
                                            // Summarises the color, size and length choices made
                                            // so far and queries the price when they are complete.
                                            showColorSizeLengthChoice();
                                        }
                                    } else if (goods.getDetail().getAccessoryId() == 2) {
                                        // Accessory id 2 has only a color group, so the other
                                        // three rows are hidden.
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
                                                cTextView.setText(goods.getColor().getKey() + ":");
                                                if (!listColor.isEmpty()) {
                                                    listColor.clear();
                                                }
                                                listColor.addAll(color);
                                                if (listColor.size() == 1) {
                                                    if (!TextUtils.isEmpty(listColor.get(0).getColorName())) {
                                                        c = listColor.get(0).getColorName();
                                                        colorAdapter.setSelectedItem(0);
                                                        colorAdapter.notifyDataSetChanged();
                                                    } else {
                                                        clayout.setVisibility(View.GONE);
                                                    }
                                                }
                                                if (color.size() <= 2) {
                                                    colorGridview.setNumColumns(2);
                                                } else {
                                                    colorGridview.setNumColumns(4);
                                                }
                                            }
                                        } else {
                                            clayout.setVisibility(View.GONE);
                                        }
                                        // With a preselected color the price is queried at once,
                                        // using color as sku2. Otherwise a prompt naming the color
                                        // key is shown if the color row is visible.
                                        if (!("").equals(c)) {
                                            goodsInfo.setText("已选" + c);
                                            pupwindowinfo.setText("已选" + c);
                                            queryPrice("", c, "");
                                        } else {
                                            if (("").equals(c) && clayout.getVisibility() == View.VISIBLE) {
                                                goodsInfo.setText("请选择：" + goods.getColor().getKey());
                                                pupwindowinfo.setText("请选择：" + goods.getColor().getKey());
                                            }
                                        }
                                    }
                                }
                                // The popup thumbnail uses the first sub-image, prefixed with the
                                // server base address.
                                bitmapUtils.display(iView, "http://www.shop.example/" + goods.getDetail().getSubImageOne());
                                if (!imgList.isEmpty()) {
                                    imgList.clear();
                                }
                                // Empty sub-image paths are skipped, so the pager holds the
                                // non-empty ones in slot order, up to five.
                                if (!TextUtils.isEmpty(goods.getDetail().getSubImageOne())) {
                                    imgList.add(goods.getDetail().getSubImageOne());
                                }
                                if (!TextUtils.isEmpty(goods.getDetail().getSubImageTwo())) {
                                    imgList.add(goods.getDetail().getSubImageTwo());
                                }
                                if (!TextUtils.isEmpty(goods.getDetail().getSubImageThree())) {
                                    imgList.add(goods.getDetail().getSubImageThree());
                                }
                                if (!TextUtils.isEmpty(goods.getDetail().getSubImageFour())) {
                                    imgList.add(goods.getDetail().getSubImageFour());
                                }
                                if (!TextUtils.isEmpty(goods.getDetail().getSubImageFive())) {
                                    imgList.add(goods.getDetail().getSubImageFive());
                                }
                                // A fixed fallback image keeps the list non-empty, which the dots
                                // and the modulo in onPageSelected depend on.
                                if (imgList.isEmpty()) {
                                    imgList.add("upload/clothes/1219111111/1219111111_01_790x950.jpg");
                                }
                                // The dots, the adapter and the pager are all set from the same
                                // imgList, so their counts match.
                                setRound();
                                viewpageradapter = new RecyclePagerAdapter(imgList, bitmapUtils, GoodsDetailsActivity.this);
                                viewPager.getRefreshableView().setAdapter(viewpageradapter);
                                // Evaluations load only after the product succeeds; that request
                                // attaches the second page and closes the dialog.
                                loadEvaluteDatas();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For the two not-found strings, a toast is shown and the dialog closed,
                        // and the activity stays open.
                        CustomToast.show(getApplicationContext(), "该商品不存在");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Nothing is shown while the activity is finishing. Otherwise the connectivity
                // check picks the no-network message or the general failure message.
                if (!isFinishing()) {
                    if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                        CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                    } else {
                        CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Back arrow. It first closes an open detail page and sets mStatus to CLOSE by hand; only when
     * the page is closed does the screen finish with RESULT_OK, as onBackPressed does.
     */
    public void backbtn(View v) {
        if (slideDetailsLayout.mStatus == SlideDetailsLayout.Status.OPEN) {
            slideDetailsLayout.smoothClose(true);
            slideDetailsLayout.mStatus = SlideDetailsLayout.Status.CLOSE;
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Opens the cart screen and keeps this one open underneath.
     */
    public void clickButton(View v) {
        startActivity(new Intent(getApplicationContext(), ShopperCartsActivity.class));
    }

    /**
     * 收藏商品
     *
     * @param v
     */
    public void collectBtn(View v) {
        // The heart's focusable flag holds the last known collected state. A tap sends cancel when
        // collected and collect otherwise, and the flag changes only when the server answers.
        if (collectImg.isFocusable() == true) {
            cancelCollect();
        } else {
            collectGoods();
        }
    }

    /**
     * 添加商品
     */
    public void addCarts(View v) {
        // Opens the popup in add-to-cart mode with the confirm-add button alone. pwindow is always
        // built in onCreate before any click can reach this.
        addBtn.setVisibility(View.GONE);
        payBtn.setVisibility(View.GONE);
        ensureaddBtn.setVisibility(View.VISIBLE);
        ensurepayBtn.setVisibility(View.GONE);
        ensurereservationBtn.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        pwindow.showAtLocation((View) findViewById(R.id.activity_goods_details), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选择商品规格属性
     */
    public void selectgoodsattribute(View v) {
        // Opens the popup from the spec row with both the add and the buy buttons, so the user can
        // do either after picking specs.
        addBtn.setVisibility(View.VISIBLE);
        payBtn.setVisibility(View.VISIBLE);
        ensureaddBtn.setVisibility(View.GONE);
        ensurepayBtn.setVisibility(View.GONE);
        ensurereservationBtn.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        pwindow.showAtLocation((View) findViewById(R.id.activity_goods_details), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查看评论详情
     *
     * @param v
     */
    public void lookcomment(View v) {
        // Opens the detail page and checks the third child of the fragment's static radio group.
        // The fragment is attached only in loadEvaluteDatas, after the evaluations load.
        slideDetailsLayout.smoothOpen(true);
        GoodsdetailsSenFragment.group.findRadioButton((FrameLayout) GoodsdetailsSenFragment.group.getChildAt(2)).setChecked(true);
    }

    /**
     * 购买
     */
    public void payOnClick(View v) {
        // The bottom label set in initDatas decides the mode. The reservation label opens the
        // popup with only the reservation button; any other label opens it with only the
        // confirm-buy button.
        if (("预约体验").equals(paybtn.getText())) {
            addBtn.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            ensureaddBtn.setVisibility(View.GONE);
            ensurepayBtn.setVisibility(View.GONE);
            ensurereservationBtn.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            pwindow.showAtLocation((View) findViewById(R.id.activity_goods_details), Gravity.BOTTOM, 0, 0);
        } else {
            addBtn.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            ensureaddBtn.setVisibility(View.GONE);
            ensurepayBtn.setVisibility(View.VISIBLE);
            ensurereservationBtn.setVisibility(View.GONE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            pwindow.showAtLocation((View) findViewById(R.id.activity_goods_details), Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Wraps the page index by the image count: with 3 images, position 4 selects dot 1.
        // imgList always has at least one entry once the pager has an adapter.
        setCurrentDot(position % imgList.size());

    }

    /**
     * 设置当前所在页
     *
     * @param currentPosition
     */
    private void setCurrentDot(int currentPosition) {
        // Turns the dot at currentPosition red and all others gray. points needs at least
        // imgList.size() entries, which setRound creates from the same list.
        for (int i = 0; i < imgList.size(); i++) {
            if (i == currentPosition) {
                points.get(i).setBackgroundResource(R.drawable.red);
            } else {
                points.get(i).setBackgroundResource(R.drawable.gray);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce_num:
                // The quantity never drops below 1; reaching 1 switches the minus icon to its
                // disabled image.
                if (number > 1) {
                    numtv.setText(String.valueOf(--number));
                    if (1 == number) {
                        reduceImg.setImageResource(R.drawable.unablecarts);
                    } else {
                        reduceImg.setImageResource(R.drawable.reducecarts);
                    }
                }
                break;
            case R.id.add_num:
                // number is always at least 1, so this always increments. No upper limit is set
                // here; the cart reply reports too-many instead.
                if (number >= 1) {
                    numtv.setText(String.valueOf(++number));
                    reduceImg.setImageResource(R.drawable.reducecarts);
                }
                break;
            case R.id.goods_cart_add:
                // && binds tighter than ||, so this blocks when any visible group still has an
                // empty choice. Example: a visible color row with c empty shows the prompt toast.
                // A hidden row is never required.
                if (clayout.getVisibility() == View.VISIBLE && ("").equals(c) || slayout.getVisibility() == View.VISIBLE && ("").equals(s) || llayout.getVisibility() == View.VISIBLE && ("").equals(l) || wlayout.getVisibility() == View.VISIBLE && ("").equals(w)) {
                    CustomToast.show(getApplicationContext(), "请选择商品信息");
                } else {
                    addCarts();
                }

                break;
            case R.id.goods_cart_pay:
                if (clayout.getVisibility() == View.VISIBLE && ("").equals(c) || slayout.getVisibility() == View.VISIBLE && ("").equals(s) || llayout.getVisibility() == View.VISIBLE && ("").equals(l) || wlayout.getVisibility() == View.VISIBLE && ("").equals(w)) {
                    CustomToast.show(getApplicationContext(), "请选择商品信息");
                } else {
                    // payBtn's label comes from initDatas. The buy-now label goes straight to
                    // payNow(false); the reservation label first forces the quantity to 1, then
                    // calls payNow(true).
                    if (payBtn.getText().equals("立即购买")) {
                        payNow(false);
                    } else if (payBtn.getText().equals("预约体验")) {
                        // Reservations are limited to one item, so the quantity and its display
                        // are reset and the user is told before the request.
                        if (1 != number) {
                            number = 1;
                            numtv.setText(String.valueOf(number));
                            reduceImg.setImageResource(R.drawable.unablecarts);
                            CustomToast.show(getApplicationContext(), "每人仅可预约1件商品");
                        }
                        payNow(true);
                    }
                }
                break;
            // Confirm-add runs the same required-choice check before the cart request.
            case R.id.ensure_add_btn:
                if (clayout.getVisibility() == View.VISIBLE && ("").equals(c) || slayout.getVisibility() == View.VISIBLE && ("").equals(s) || llayout.getVisibility() == View.VISIBLE && ("").equals(l) || wlayout.getVisibility() == View.VISIBLE && ("").equals(w)) {
                    CustomToast.show(getApplicationContext(), "请选择商品信息");
                } else {
                    addCarts();
                }
                break;
            case R.id.ensure_pay_btn:
                if (clayout.getVisibility() == View.VISIBLE && ("").equals(c) || slayout.getVisibility() == View.VISIBLE && ("").equals(s) || llayout.getVisibility() == View.VISIBLE && ("").equals(l) || wlayout.getVisibility() == View.VISIBLE && ("").equals(w)) {
                    CustomToast.show(getApplicationContext(), "请选择商品信息");
                } else {
                    // Confirm-buy always buys, whatever the labels say.
                    payNow(false);
                }
                break;
            case R.id.ensure_reservation_btn:
                if (clayout.getVisibility() == View.VISIBLE && ("").equals(c) || slayout.getVisibility() == View.VISIBLE && ("").equals(s) || llayout.getVisibility() == View.VISIBLE && ("").equals(l) || wlayout.getVisibility() == View.VISIBLE && ("").equals(w)) {
                    CustomToast.show(getApplicationContext(), "请选择商品信息");
                } else {
                    // Same one-item rule as the reservation path of goods_cart_pay.
                    if (1 != number) {
                        number = 1;
                        numtv.setText(String.valueOf(number));
                        reduceImg.setImageResource(R.drawable.unablecarts);
                        CustomToast.show(getApplicationContext(), "每人仅可预约1件商品");
                    }
                    payNow(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询规格对于的价格
     */
    private void queryPrice(String sku1, String sku2, String sku3) {
        // sku1 to sku3 follow the same order as the cart and buy params for the product type.
        // Callers pass them that way, for example size, color and empty for ptypeId 1 to 4.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sku1", sku1);
        params.addBodyParameter("sku2", sku2);
        params.addBodyParameter("sku3", sku3);
        params.addBodyParameter("productNo", productNo);
        params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
        // The handle is kept so onDestroy can cancel it; each new query replaces it.
        priceRequest = httpUtils.send(HttpMethod.POST, "http://www.shop.example/product/queryDetailSku", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty reply falls back to the product's base price for both price labels.
                if (TextUtils.isEmpty(responseInfo.result)) {
                    goodsPrice.setText("\uffe5" + String.format("%.2f", goods.getDetail().getPrice()));
                    shop_price.setText("\uffe5" + String.format("%.2f", goods.getDetail().getPrice()));
                } else {
                    try {
                        // Otherwise the price field of the price object replaces both the popup
                        // and the page price. Malformed JSON is only printed, and the labels keep
                        // their previous text.
                        JSONObject priceObject = new JSONObject(responseInfo.result).getJSONObject("price");
                        goodsPrice.setText("\uffe5" + String.format("%.2f", priceObject.getDouble("price")));
                        shop_price.setText("\uffe5" + String.format("%.2f", priceObject.getDouble("price")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }
        });
    }

    /**
     * Posts the current choices and quantity to the cart endpoint with the session cookie, then
     * acts on the addCart code of the reply.
     */
    private void addCarts() {
        addCartRequest = httpUtils.send(HttpMethod.POST, "https://www.shop.example/cart/addCart", getCartParams(), new RequestCallBack<String>() {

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
                // A null parse result leaves the screen unchanged.
                AddCartLogin login = com.alibaba.fastjson.JSONObject.parseObject(arg0.result, AddCartLogin.class);
                if (login != null) {
                    // Handled codes: please-login opens the login screen; add-success closes the
                    // popup and raises the badge; stock-less and stock-null show the stock toast;
                    // too-many shows the 50-item cart limit. Any other code is ignored.
                    if (login.getAddCart().equals("please-login")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    } else if (login.getAddCart().equals("add-success")) {
                        CustomToast.show(getApplicationContext(), "添加购物袋成功");
                        if (pwindow != null) {
                            if (pwindow.isShowing()) {
                                pwindow.dismiss();
                            }
                        }
                        // Adds the quantity just sent to the cart badge.
                        callback(number);
                    } else if (login.getAddCart().equals("stock-less")) {
                        CustomToast.show(getApplicationContext(), "库存不足");
                    } else if (login.getAddCart().equals("too-many")) {
                        CustomToast.show(getApplicationContext(), "购物袋商品数量累计不可超过50件");
                    } else if (login.getAddCart().equals("stock-null")) {
                        CustomToast.show(getApplicationContext(), "库存不足");
                    }
                }
            }
        });
    }

    /**
     * Adds number to the badge count shown in textView. Up to 99 uses the normal background, above
     * that the wide one. Then it broadcasts and stores the new total. Example: badge 98 plus 3
     * gives 101 and the wide background. The badge text must be numeric, or parseInt throws.
     */
    public void callback(int number) {
        textView.setText("" + (Integer.parseInt(textView.getText().toString()) + number) + "");
        if (Integer.parseInt(textView.getText().toString()) <= 99) {
            cartLayout.setBackgroundResource(R.drawable.aftercart);
        } else {
            cartLayout.setBackgroundResource(R.drawable.cartsbig);
        }
        // Local broadcast in this process, carrying the new total in the number extra, so other
        // screens can update their cart counts.
        Intent intent = new Intent("android.intent.shopper.number");
        intent.putExtra("number", Integer.parseInt(textView.getText().toString()));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // commit writes synchronously. The stored value is what sharedPreferences reads back on
        // the next resume.
        editor.putInt("goodsnumber", Integer.parseInt(textView.getText().toString()));
        editor.commit();
    }

    /**
     * Builds the cart request body. For ptypeId 5 with acceId 1, jewelry id 4 sends length,
     * weight, size and jewelry id 6 sends length, color, size. acceId 2 sends only color as sku2.
     * ptypeId 1 to 4 send size, then color. Any other ptypeId sends no sku fields.
     */
    private RequestParams getCartParams() {
        RequestParams params = new RequestParams();
        // The cookie is added whenever sessionId is non-null, which after onResume includes an
        // empty id.
        if (sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
        params.addBodyParameter("clothingId", String.valueOf(clothingId));
        params.addBodyParameter("productNo", productNo);
        if (ptypeId == 5) {
            // Branches on the acceId field from the launch extras, while getBuyParams uses the
            // accessory id of the parsed product.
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
            } else if (acceId == 2) {
                params.addBodyParameter("sku1", "");
                params.addBodyParameter("sku2", c);
                params.addBodyParameter("sku3", "");
            }
        } else if (ptypeId == 1 || ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
            params.addBodyParameter("sku1", s);
            params.addBodyParameter("sku2", c);
            params.addBodyParameter("sku3", "");
        }

        // quantity is the popup count; accessoryId is sent only with a non-zero acceId, as in
        // initDatas.
        params.addBodyParameter("quantity", String.valueOf(number));
        if (acceId != 0) {
            params.addBodyParameter("accessoryId", String.valueOf(acceId));
        }
        return params;
    }

    /**
     * Reads JSESSIONID from the usrInfo preferences. A missing key gives an empty string, so
     * sessionId is non-null after the first resume.
     */
    private void sharedPreferencesID() {
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Runs after onCreate and on every return, for example from the login screen, so the session
     * id and favorite state are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The session id must be read first, because stateRedHeart builds its cookie from it.
        sharedPreferencesID();
        stateRedHeart();
    }

    private RequestParams getCollectParams() {
        RequestParams params = new RequestParams();
        // Unlike the cart and buy builders, this one skips the cookie for an empty id.
        if (!("").equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("productId", String.valueOf(productId));
        return params;
    }

    /**
     * 判断商品是否被收藏
     */
    private void stateRedHeart() {
        // Asks the server whether this product is collected, then updates the heart and the cart
        // badge from the validateCollect code.
        collectStateRequest = httpUtils.send(HttpMethod.POST, "https://www.shop.example/pcollect/validateCollect", getCollectParams(), new RequestCallBack<String>() {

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
                // The heart becomes visible only once a reply has arrived.
                collectImg.setVisibility(View.VISIBLE);
                String resultCode = arg0.result;
                try {
                    String stateCode = new JSONObject(resultCode).getString("validateCollect");
                    // A logged-in reply shows the stored cart total. collect-exist marks the heart
                    // collected, and any other code marks it uncollected.
                    if (!stateCode.equals("please-login")) {
                        sharedPreferences();
                        if (stateCode.equals("collect-exist")) {
                            // The icon follows the scroll position, as in the scroll listener.
                            collectImg.setFocusable(true);
                            if (srolldistance >= top) {
                                collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectdown));
                            } else {
                                collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collecttop));
                            }
                        } else {
                            collectImg.setFocusable(false);
                            // The uncollected state here always uses the light icon, whatever the
                            // scroll position.
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull2));
                        }
                    } else if (stateCode.equals("please-login")) {
                        // Logged out: the badge is hidden and the cart icon switches to its
                        // logged-out background.
                        textView.setVisibility(View.GONE);
                        cartLayout.setBackgroundResource(R.drawable.login_cart);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the badge with the stored total. 0 uses the empty-cart background, 1 to 99 the normal
     * one, and above 99 the wide one.
     */
    private void sharedPreferences() {
        textView.setVisibility(View.VISIBLE);
        if (sp != null) {
            goodsnumber = sp.getInt("goodsnumber", 0);
            if (goodsnumber == 0) {
                cartLayout.setBackgroundResource(R.drawable.beforecart);
            } else {
                if (goodsnumber <= 99) {
                    cartLayout.setBackgroundResource(R.drawable.aftercart);
                } else {
                    cartLayout.setBackgroundResource(R.drawable.cartsbig);
                }
            }
            textView.setText(String.valueOf(goodsnumber));
        }
    }

    /**
     * 收藏
     */
    private void collectGoods() {
        // Sends the collect request; the productCollect code of the reply sets the heart flag, the
        // icon and the toast.
        collectRequest = httpUtils.send(HttpMethod.POST, "https://www.shop.example/pcollect/productCollect", getCollectParams(), new RequestCallBack<String>() {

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
                String resultCode = arg0.result;
                try {
                    String collectCode = new JSONObject(resultCode).getString("productCollect");
                    // please-login opens the login screen and leaves the heart as it was.
                    if (collectCode.equals("please-login")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    } else if (collectCode.equals("collect-success")) {
                        // collect-success and collect-exist both mark the heart collected; only
                        // collect-fails clears it.
                        collectImg.setFocusable(true);
                        if (srolldistance >= top) {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectdown));
                        } else {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collecttop));
                        }
                        CustomToast.show(getApplicationContext(), "收藏成功");
                    } else if (collectCode.equals("collect-fails")) {
                        collectImg.setFocusable(false);
                        if (srolldistance >= top) {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull));
                        } else {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull2));
                        }
                        CustomToast.show(getApplicationContext(), "收藏失败");
                    } else if (collectCode.equals("collect-exist")) {
                        collectImg.setFocusable(true);
                        if (srolldistance >= top) {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectdown));
                        } else {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collecttop));
                        }
                        CustomToast.show(getApplicationContext(), "此商品已被收藏");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Sends the cancel request. cancel-success clears the collected flag, cancel-fails sets it
        // again, and please-login opens the login screen.
        cancelCollectRequest = httpUtils.send(HttpMethod.POST, "https://www.shop.example/pcollect/cancelProductCollect", getCollectParams(), new RequestCallBack<String>() {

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
                String resultCode = arg0.result;
                try {
                    String collectCode = new JSONObject(resultCode).getString("cancelProductCollect");
                    if (collectCode.equals("please-login")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    } else if (collectCode.equals("cancel-success")) {
                        collectImg.setFocusable(false);
                        if (srolldistance >= top) {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull));
                        } else {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectnull2));
                        }
                        CustomToast.show(getApplicationContext(), "取消收藏成功");
                    } else if (collectCode.equals("cancel-fails")) {
                        collectImg.setFocusable(true);
                        if (srolldistance >= top) {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collectdown));
                        } else {
                            collectImg.setImageDrawable(getResources().getDrawable(R.drawable.collecttop));
                        }
                        CustomToast.show(getApplicationContext(), "取消收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 立即支付
     */
    private void payNow(final Boolean reservation) {
        // reservation is passed on to the order screen; the request body comes from getBuyParams.
        buyNowRequest = httpUtils.send(HttpMethod.POST, "https://www.shop.example/immedbuy/queryImmediateBuy", getBuyParams(), new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Replies are matched as whole JSON strings, so any other text, including extra
                // whitespace, leaves the screen unchanged.
                if (responseInfo.result.equals("{\"ImmediateBuy\":\"please-login\"}")) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else if (responseInfo.result.equals("{\"ImmediateBuy\":\"success\"}")) {
                    Intent intent = new Intent(getApplicationContext(), OrderEnsureActivity.class);
                    // flag tells the order screen whether this is a reservation; now carries 1 for
                    // a reservation and the chosen quantity otherwise.
                    intent.putExtra("flag", reservation);
                    if (reservation) {
                        intent.putExtra("now", 1);
                    } else {
                        intent.putExtra("now", number);
                    }
                    startActivity(intent);
                    pwindow.dismiss();
                } else if (responseInfo.result.equals("{\"ImmediateBuy\":\"stock-null\"}") || responseInfo.result.equals("{\"ImmediateBuy\":\"stock-less\"}")) {
                    CustomToast.show(getApplicationContext(), "库存不足");
                }
            }

        });
    }

    /**
     * Same fields and sku order as getCartParams, but the ptypeId 5 branch reads the accessory id
     * of the loaded product, so goods must be non-null here.
     */
    private RequestParams getBuyParams() {
        RequestParams params = new RequestParams();
        if (sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("ptypeId", String.valueOf(ptypeId));
        params.addBodyParameter("clothingId", String.valueOf(clothingId));
        params.addBodyParameter("productNo", productNo);
        if (ptypeId == 5) {
            if (goods.getDetail().getAccessoryId() == 1) {
                if (goods.getDetail().getJewelryId() == 4) {
                    params.addBodyParameter("sku1", l);
                    params.addBodyParameter("sku2", w);
                    params.addBodyParameter("sku3", s);
                } else if (goods.getDetail().getJewelryId() == 6) {
                    params.addBodyParameter("sku1", l);
                    params.addBodyParameter("sku2", c);
                    params.addBodyParameter("sku3", s);
                }
            } else if (goods.getDetail().getAccessoryId() == 2) {
                params.addBodyParameter("sku1", "");
                params.addBodyParameter("sku2", c);
                params.addBodyParameter("sku3", "");
            }
        } else if (ptypeId == 1 || ptypeId == 2 || ptypeId == 3 || ptypeId == 4) {
            params.addBodyParameter("sku1", s);
            params.addBodyParameter("sku2", c);
            params.addBodyParameter("sku3", "");
        }

        params.addBodyParameter("quantity", String.valueOf(number));
        if (acceId != 0) {
            params.addBodyParameter("accessoryId", String.valueOf(acceId));
        }
        return params;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar's measured height is known only after layout. It is read again each time the
        // window regains focus.
        if (hasFocus) {
            top = topLayout.getMeasuredHeight();
        }
    }

    /**
     * ISlideCallback entry points that open or close the detail page, with or without animation as
     * asked.
     */
    @Override
    public void openDetails(boolean smooth) {
        mSlideDetailsLayout.smoothOpen(smooth);
    }

    @Override
    public void closeDetails(boolean smooth) {
        mSlideDetailsLayout.smoothClose(smooth);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail page and sets mStatus by hand. Only when the page is
        // closed does the activity finish, with RESULT_OK.
        if (slideDetailsLayout.mStatus == SlideDetailsLayout.Status.OPEN) {
            slideDetailsLayout.smoothClose(true);
            slideDetailsLayout.mStatus = SlideDetailsLayout.Status.CLOSE;
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Loads evaluations for productNo and fills the count, the static datas list and a two-row
     * preview. Then it attaches the second-page fragment, ending the loading started in onCreate.
     */
    private void loadEvaluteDatas() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("productNo", productNo);
        evaluateRequest = httpUtils.send(HttpMethod.POST, "http://www.shop.example/evaluate/queryEvaluate", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Requires evaluateInfo.allEvaluate and evaluateCount.allNum. If either is
                    // missing, the catch skips the view setup, but the dialog is still closed
                    // below.
                    JSONArray jsonArray = jsonObject.getJSONObject("evaluateInfo").getJSONArray("allEvaluate");
                    List<AllEvalute> lists = com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(), AllEvalute.class);
                    int evaluateCount = jsonObject.getJSONObject("evaluateCount").getInt("allNum");
                    // datas is cleared before the count check, so a product with no evaluations
                    // leaves it empty.
                    if (!datas.isEmpty()) {
                        datas.clear();
                    }
                    // allNum decides visibility. With a positive count but an empty list, the
                    // header shows while the list view is hidden.
                    if (evaluateCount > 0) {
                        evaluteTv.setText("商品评价(" + evaluateCount + ")");
                        commentLayout.setVisibility(View.VISIBLE);
                        if (lists.isEmpty()) {
                            lv.setVisibility(View.GONE);
                        } else {
                            // Reversal puts the last server entries first. Example: for A, B, C,
                            // datas becomes C, B, A and the preview shows C and B.
                            Collections.reverse(lists);
                            datas.addAll(lists);
                            lv.setVisibility(View.VISIBLE);
                            List<AllEvalute> shownLists = new ArrayList<AllEvalute>();
                            if (lists.size() == 1) {
                                shownLists.add(lists.get(0));
                            } else if (lists.size() >= 2) {
                                shownLists.add(lists.get(0));
                                shownLists.add(lists.get(1));
                            }
                            lv.setAdapter(new MyEvaluteTwoAdapter(getApplicationContext(), shownLists, bitmapUtils));
                        }
                    } else {
                        evaluteTv.setText("商品评价(暂无评价)");
                        commentLayout.setVisibility(View.GONE);
                    }
                    // commitAllowingStateLoss lets the replace go through even if the reply
                    // arrives after the state was saved. The content becomes visible only once the
                    // fragment is in place.
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction()
                            .replace(R.id.goods_details_behind, new GoodsdetailsSenFragment())
                            .commitAllowingStateLoss();
                    contentLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try, so the dialog closes even when parsing fails.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // On failure the fragment is not attached and the content visibility is left
            // unchanged, but the dialog still closes.
            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 规格1组合 PopupWindow
     */
    private void showColorSizeChoice() {
        // Branches are tried in order, and at most one runs. Both chosen: summary plus a query
        // with size, color and empty. One missing while its row is visible: a prompt naming that
        // key. One chosen while the other row is hidden: a query with just that value. Neither
        // chosen with both rows visible: a prompt built from the label texts, which already end
        // with a colon.
        if (!(("").equals(s)) && !(("").equals(c))) {
            goodsInfo.setText("已选：" + c + "," + s);
            pupwindowinfo.setText("已选：" + c + "," + s);
            queryPrice(s, c, "");
        } else if (("").equals(s) && !(("").equals(c)) && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getSize().getKey());
        } else if (!(("").equals(s)) && ("").equals(c) && clayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getColor().getKey());
            pupwindowinfo.setText("请选择：" + goods.getColor().getKey());
        } else if (slayout.getVisibility() == View.GONE && !(("").equals(c))) {
            goodsInfo.setText("已选：" + c);
            pupwindowinfo.setText("已选：" + c);
            queryPrice("", c, "");
        } else if (clayout.getVisibility() == View.GONE && !(("").equals(s))) {
            goodsInfo.setText("已选：" + s);
            pupwindowinfo.setText("已选：" + s);
            queryPrice(s, "", "");
        } else if (("").equals(c) && ("").equals(s) && clayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + cTextView.getText() + "," + sTextView.getText());
            pupwindowinfo.setText("请选择：" + cTextView.getText() + "," + sTextView.getText());
        }
    }

    /**
     * 规格2
     */
    private void showLengthWeightSizeChoice() {
        // The query order is length, weight, size, matching sku1 to sku3 for jewelry id 4, while
        // the summary lists size first. All three chosen queries at once. Missing choices whose
        // rows are visible produce a prompt. Choices whose missing partners' rows are hidden query
        // with empty strings in those slots.
        if (!(("").equals(l)) && !(("").equals(w)) && !(("").equals(s))) {
            goodsInfo.setText("已选：" + s + "," + l + "," + w);
            pupwindowinfo.setText("已选：" + s + "," + l + "," + w);
            queryPrice(l, w, s);
        } else if (("").equals(l) && ("").equals(w) && !("").equals(s) && llayout.getVisibility() == View.VISIBLE && wlayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getWeight().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getWeight().getKey());
        } else if (("").equals(l) && !("").equals(w) && ("").equals(s) && llayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getSize().getKey());
        } else if (!("").equals(l) && ("").equals(w) && ("").equals(s) && wlayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getWeight().getKey() + "," + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getWeight().getKey() + "," + goods.getSize().getKey());
        } else if (!("").equals(l) && !("").equals(w) && ("").equals(s) && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getSize().getKey());
        } else if (!("").equals(l) && ("").equals(w) && !("").equals(s) && wlayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getWeight().getKey());
            pupwindowinfo.setText("请选择：" + goods.getWeight().getKey());
        } else if (("").equals(l) && !("").equals(w) && !("").equals(s) && llayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey());
        } else if (!("").equals(l) && ("").equals(w) && ("").equals(s) && wlayout.getVisibility() == View.GONE && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + l);
            pupwindowinfo.setText("已选：" + l);
            queryPrice(l, "", "");
        } else if (("").equals(l) && !("").equals(w) && ("").equals(s) && llayout.getVisibility() == View.GONE && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + w);
            pupwindowinfo.setText("已选：" + w);
            queryPrice("", w, "");
        } else if (("").equals(l) && ("").equals(w) && !("").equals(s) && llayout.getVisibility() == View.GONE && wlayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + s);
            pupwindowinfo.setText("已选：" + s);
            queryPrice("", "", s);
        } else if (!("").equals(l) && !("").equals(w) && ("").equals(s) && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + l + "," + w);
            pupwindowinfo.setText("已选：" + l + "," + w);
            queryPrice(l, w, "");
        } else if (!("").equals(l) && ("").equals(w) && !("").equals(s) && wlayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + l + "," + s);
            pupwindowinfo.setText("已选：" + l + "," + s);
            queryPrice(l, "", s);
        } else if (("").equals(l) && !("").equals(w) && ("").equals(s) && llayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + s + "," + w);
            pupwindowinfo.setText("已选：" + s + "," + w);
            queryPrice("", w, s);
        } else if (("").equals(l) && ("").equals(w) && ("").equals(s) && llayout.getVisibility() == View.VISIBLE && wlayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getWeight().getKey() + "," + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getWeight().getKey() + "," + goods.getSize().getKey());
        }
    }

    /**
     * 规格3
     */
    private void showColorSizeLengthChoice() {
        // Same scheme for jewelry id 6, with the query order length, color, size to match its sku
        // fields; the summary lists color, size, length.
        if (!(("").equals(l)) && !(("").equals(c)) && !(("").equals(s))) {
            goodsInfo.setText("已选：" + c + "," + s + "," + l);
            pupwindowinfo.setText("已选：" + c + "," + s + "," + l);
            queryPrice(l, c, s);
        } else if (("").equals(l) && ("").equals(c) && !("").equals(s) && llayout.getVisibility() == View.VISIBLE && clayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getColor().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getColor().getKey());
        } else if (("").equals(l) && !("").equals(c) && ("").equals(s) && llayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey() + "," + goods.getSize().getKey());
        } else if (!("").equals(l) && ("").equals(c) && ("").equals(s) && clayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getColor().getKey() + "," + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getColor().getKey() + "," + goods.getSize().getKey());
        } else if (!("").equals(l) && !("").equals(c) && ("").equals(s) && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getSize().getKey());
            pupwindowinfo.setText("请选择：" + goods.getSize().getKey());
        } else if (!("").equals(l) && ("").equals(c) && !("").equals(s) && clayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getColor().getKey());
            pupwindowinfo.setText("请选择：" + goods.getColor().getKey());
        } else if (("").equals(l) && !("").equals(c) && !("").equals(s) && llayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getLength().getKey());
            pupwindowinfo.setText("请选择：" + goods.getLength().getKey());
        } else if (!("").equals(l) && !("").equals(c) && ("").equals(s) && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + c + "," + l);
            pupwindowinfo.setText("已选：" + c + "," + l);
            queryPrice(l, c, "");
        } else if (!("").equals(l) && ("").equals(c) && !("").equals(s) && clayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + s + "," + l);
            pupwindowinfo.setText("已选：" + s + "," + l);
            queryPrice(l, "", s);
        } else if (("").equals(l) && !("").equals(c) && !("").equals(s) && llayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + c + "," + s);
            pupwindowinfo.setText("已选：" + c + "," + s);
            queryPrice("", c, s);
        } else if (!("").equals(l) && ("").equals(c) && ("").equals(s) && clayout.getVisibility() == View.GONE && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + l);
            pupwindowinfo.setText("已选：" + l);
            queryPrice(l, "", "");
        } else if (("").equals(l) && !("").equals(c) && ("").equals(s) && llayout.getVisibility() == View.GONE && slayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + c);
            pupwindowinfo.setText("已选：" + c);
            queryPrice("", c, "");
        } else if (("").equals(l) && ("").equals(c) && !("").equals(s) && llayout.getVisibility() == View.GONE && clayout.getVisibility() == View.GONE) {
            goodsInfo.setText("已选：" + s);
            pupwindowinfo.setText("已选：" + s);
            queryPrice("", "", s);
        } else if (("").equals(l) && ("").equals(c) && ("").equals(s) && llayout.getVisibility() == View.VISIBLE && clayout.getVisibility() == View.VISIBLE && slayout.getVisibility() == View.VISIBLE) {
            goodsInfo.setText("请选择：" + goods.getColor().getKey() + "," + goods.getSize().getKey() + "," + goods.getLength().getKey());
            pupwindowinfo.setText("请选择：" + goods.getColor().getKey() + "," + goods.getSize().getKey() + "," + goods.getLength().getKey());
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels each pending request and drops its handle. A cancelled Retrofit call still
        // reaches onFailure, which shows nothing while the activity is finishing.
        super.onDestroy();
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (evaluateRequest != null) {
            evaluateRequest.cancel();
            evaluateRequest = null;
        }
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
        if (collectStateRequest != null) {
            collectStateRequest.cancel();
            collectStateRequest = null;
        }
        if (collectRequest != null) {
            collectRequest.cancel();
            collectRequest = null;
        }
        if (cancelCollectRequest != null) {
            cancelCollectRequest.cancel();
            cancelCollectRequest = null;
        }
        if (buyNowRequest != null) {
            buyNowRequest.cancel();
            buyNowRequest = null;
        }
        if (addCartRequest != null) {
            addCartRequest.cancel();
            addCartRequest = null;
        }
    }

}
